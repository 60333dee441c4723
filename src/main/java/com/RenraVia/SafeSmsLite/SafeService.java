/*
 * Bound service that can put itself in the foreground with a persistent notification whose icon
 * and text follow Opzioni settings. Clients bind, get the instance through MyBinder.getService,
 * then call vaiInForeground and terminaForeground. onStartCommand only returns START_NOT_STICKY,
 * so the service is not restarted after its process is killed.
 */
package com.RenraVia.SafeSmsLite;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

public class SafeService extends Service {

	    // Binder given to clients
	    private final IBinder mBinder = new MyBinder();
	    
	    void vaiInForeground() {
	    	// A hidden notification uses the empty icon. Otherwise the Android icon takes
	    	// precedence over the empty one, and the app's own icon is used when neither is
	    	// chosen.
	    	int icon = !Opzioni.mostraNotificaAndroid() ? R.drawable.empty : (Opzioni.usaIconaAndroid() ? R.drawable.ic_android_l : (Opzioni.usaIconaVuota() ? R.drawable.empty : R.drawable.ic_icona_mini));
	    	CharSequence tickerText = getString(R.string._app_name);
	    	CharSequence contentTitle = getString(R.string.attenzione);
	    	CharSequence contentText = getString(R.string.safePhone);
	    	if (!Opzioni.mostraNotificaAndroid()){
	    		tickerText = "";
	    		contentTitle = "";
	    		contentText = "";
	    	}
	    	Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

	    	// On API 14 and above, the non-clickable setting attaches no intent; on older versions
	    	// the notification always opens MainActivity.
	    	if (!Opzioni.notificaCliccabile() && Build.VERSION.SDK_INT >= 14){
	    		notification.setLatestEventInfo(this, contentTitle, contentText, null);
	    	}else{
	    		Intent notificationIntent = new Intent(this, MainActivity.class);
		    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		    	notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);
	    	}

	    	
	    	// The fixed id 1234 identifies this notification, and stopForeground(true) in
	    	// terminaForeground removes it again.
	    	startForeground(1234, notification);
	    }
	    
	    void terminaForeground() {
	    	stopForeground(true);
	    }

	    /**
	     * Class used for the client Binder.
	     */
	    public class MyBinder extends Binder {
	    	SafeService getService() {
	            // Return this instance so clients can call its methods
	            return SafeService.this;
	        }
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        return START_NOT_STICKY;
	    }

	    @Override
	    public IBinder onBind(Intent arg0) {
	        return mBinder;
	    }
	    

	}
