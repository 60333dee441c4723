/*
 * Broadcast receiver that loads the saved options and, only when autostart is on in the full
 * version, opens MainActivity with "VaiInBAckground" set to true.
 */
package com.RenraVia.SafeSmsLite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StartService extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		Opzioni.caricaConfigurazioni(context);
		if (Opzioni.isAutostart() && Opzioni.isfullVersion()){
			Intent i = new Intent(context, MainActivity.class);
			// A receiver's context has no activity task, so the new-task flag is needed to start
			// an activity from it.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle mBundle = new Bundle();
			mBundle.putBoolean("VaiInBAckground", true);
			i.putExtras(mBundle);
			context.startActivity(i);
		}
	}
}
