/*
 * Connects the app to the Tapjoy SDK and turns its callbacks into Handler messages for the UI.
 * AttivaTapJoy starts the connect call. On success it sets ISENABLED and calls AbilitaTapJoy,
 * which registers the earned-points and view notifiers. When an offer view or event content
 * closes, getTapPoints(tjn) asks for the balance again, and tjn stores it in monetepossedute
 * before forwarding it. All messages go through the shared static tjhandler and are dropped while
 * it is null.
 */
package com.RenraVia.SafeSmsLite;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyAwardPointsNotifier;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoyViewNotifier;

import java.util.Hashtable;

class TapJoyHelper {

    /**
     * Bundle keys: balance messages carry UPDCOINS (currency name) and VALORE (points), text
     * messages carry only TEXT, so a receiver can tell the two apart by which key is present.
     */
    static final String UPDCOINS = "UPDCOINS";
    static final String VALORE = "VALORE";
    static final String TEXT = "TEXT";
    private static final String TAG = "TapJoyHelper";
    /**
     * Receives every message built by inviaToast and inviaNotifica; it must be assigned before
     * callbacks fire, or their results are silently lost.
     */
    public static Handler tjhandler=null;
    public static boolean ISENABLED=false;
    /**
     * Last balance reported to tjn or to a spend response; UseCoinFragment checks purchases
     * against it.
     */
    public static int monetepossedute=0;
    public static Context cnt ;

    public static final TJEventCallback eventCallback = new TJEventCallback() {
        /**
         * Callback for successfully sending the event
         */
        public void sendEventCompleted(TJEvent event, boolean success) {
            System.out.println("Tapjoy event send completed");
        }
 
        /**
         * Callback for error sending event
         */
        public void sendEventFail(TJEvent event, TJError error) {
            System.out.println("There was a problem sending the event" + error.code + ": " +
                error.message);
        }
 
        /**
         * Callback for Tapjoy showing content
         */
        public void contentDidShow(TJEvent event) {
            System.out.println("Tapjoy event content did show");
        }
 
        /**
         * Callback for Tapjoy dismissing content
         */
        public void contentDidDisappear(TJEvent event) {
            System.out.println("Tapjoy event content did disappear. Ricarico i punti");
            // Content may have granted points, so the balance is requested again; the answer
            // arrives asynchronously in tjn.
            TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tjn);
           
        }
 
        /**
         * Callback for handling a requested content action from Tapjoy View Action response
         */
        public void didRequestAction(TJEvent event, TJEventRequest request) {
            System.out.println("Developer should initiate action of type " + request.type +
                " with identifier " + request.identifier + " " + request.quantity);
            
        }
 
        /**
         * Callback for successfully receiving the event content
         */
        public void contentIsReady(TJEvent event, int status) {
            System.out.println("Tapjoy content event is ready");
            // Content is shown as soon as it is ready, with no further check.
            event.showContent();
        }
    };
      
      public static final TapjoyNotifier tjn = new TapjoyNotifier(){

		@Override
		public void getUpdatePointsFailed(String arg0) {
			// A failed query sends 0 with "N/A" as the name, but leaves monetepossedute at its old
			// value.
			inviaNotifica(0, "N/A");
			
		}

		@Override
		public void getUpdatePoints(String currencyName, int pointTotal) {
			// The field is stored before the message is sent, so a receiver that reads
			// monetepossedute while handling it already sees the new total.
			monetepossedute=pointTotal;
			inviaNotifica(pointTotal, currencyName);
			
			
		}};
		
		public static TapjoyAwardPointsNotifier tjapn= new TapjoyAwardPointsNotifier(){

			@Override
			public void getAwardPointsResponseFailed(String arg0) {
				inviaToast("awardTapPoints error: " + arg0);
				
			}

			@Override
			public void getAwardPointsResponse(String currencyName, int pointTotal) {
				// The award total is forwarded to the handler but, unlike tjn, is not stored in
				// monetepossedute.
				inviaNotifica(pointTotal, currencyName);
				
			}};
    
    public static void AttivaTapJoy(Context cntx)
    {
Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
connectFlags.put("enable_logging", "false");

String tapjoyAppID = "YOUR_TAPJOY_APP_ID";

String tapjoyAppIDSecretKey = "YOUR_TAPJOY_SECRET_KEY";

// Connect call to Tapjoy
TapjoyConnect.requestTapjoyConnect(cntx, tapjoyAppID, tapjoyAppIDSecretKey, connectFlags, new TapjoyConnectNotifier()
{
    public void connectSuccess() {
        // Set before AbilitaTapJoy so the flag already reads true while the notifiers are being
        // registered.
        TapJoyHelper.ISENABLED=true;
        TapJoyHelper.AbilitaTapJoy();
        Log.i("TJLog", "The Connect call succeeded ");
    }
public void connectFail() {
        TapJoyHelper.ISENABLED=false;
    Log.i("TJLog", "The connect call failed");
}
});

    }

    /**
     * Relies on getTapjoyConnectInstance, so it is only called from connectSuccess, after a
     * connect has succeeded.
     */
    private static void AbilitaTapJoy()
    {

        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(new TapjoyEarnedPointsNotifier(){
            public void earnedTapPoints(int amount){
               /*
                * amount - Earned Amount of points
                */
              inviaToast("You've just earned " + amount + " Tap Points!");
            }
        });
        TapjoyConnect.getTapjoyConnectInstance().setTapjoyViewNotifier(new TapjoyViewNotifier()
        {
            @Override
            public void viewWillOpen(int i) {
                Log.i(TAG, "viewWillOpen: ");
            }

            @Override
            public void viewWillClose(int i) {
                Log.i(TAG, "viewWillClose: ");
            }

            @Override
            public void viewDidOpen(int i) {
                Log.i(TAG, "viewDidOpen: ");
            }

            @Override
            public void viewDidClose(int i) {
                Log.i(TAG, "viewDidClose: ");
                // Closing an offer view triggers the same balance refresh as contentDidDisappear.
                TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tjn);
            }
        });
    }
    
    private static void inviaToast(String txt)
    {
        if (TapJoyHelper.tjhandler!=null)
        {
			Message tmsg=TapJoyHelper.tjhandler.obtainMessage();
    		Bundle b=new Bundle();
    		b.putString(TapJoyHelper.TEXT,txt);
    		tmsg.setData(b);
			TapJoyHelper.tjhandler.sendMessage(tmsg);
        }
    }

    private static void inviaNotifica(int valore, String nome)
    {
        if (TapJoyHelper.tjhandler!=null)
        {
			// The message is bound to tjhandler, so its Bundle is handled on that handler's thread
			// rather than on the SDK callback's thread.
			Message tmsg=TapJoyHelper.tjhandler.obtainMessage();
    		Bundle b=new Bundle();
    		b.putString(TapJoyHelper.UPDCOINS,nome);
    		b.putInt(TapJoyHelper.VALORE,valore);
    		tmsg.setData(b);
			TapJoyHelper.tjhandler.sendMessage(tmsg);
        }
    }
    
}
