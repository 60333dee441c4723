// Stand-in for the Play Store's billing service: answers "not bought" unless a test marks a SKU owned.
// For an item not owned it hands back the intent sender of the store's purchase screen, as the store
// does; it completes no purchase: the purchase screen's answer is the phone's part (a run or test).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlayBillingService extends Service {

	static final int RESULT_OK = 0;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Set<String> owned = ConcurrentHashMap.newKeySet();

	/** Test hook: marks sku as owned (or not) by the user for every later call. */
	public static void setOwnedForTest(String sku, boolean isOwned) {
		if (isOwned) owned.add(sku);
		else owned.remove(sku);
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		/** Owned: ITEM_ALREADY_OWNED. Otherwise RESULT_OK and a BUY_INTENT for the store's purchase screen of sku. */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle b = new Bundle();
			if (owned.contains(sku)) {
				b.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
				return b;
			}
			Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("ITEM_ID", sku).putExtra("ITEM_TYPE", type).putExtra("PACKAGE_NAME", packageName);
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(PlayBillingService.this, 0, purchase,
					PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return b;
		}

		/** RESULT_OK with one entry per owned SKU in each of the three lists. */
		@Override
		public Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			for (String sku : owned) {
				items.add(sku);
				data.add("{\"packageName\":" + JSONObject.quote(packageName)
						+ ",\"productId\":" + JSONObject.quote(sku)
						+ ",\"purchaseState\":0"
						+ ",\"purchaseToken\":" + JSONObject.quote("stand-in." + sku) + "}");
				signatures.add("");
			}
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", RESULT_OK);
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
			return b;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
