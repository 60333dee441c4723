// Stand-in for the Play Store's billing service: answers "not bought" unless a test marks a SKU owned.
package com.android.vending.billing;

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
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Set<String> owned = ConcurrentHashMap.newKeySet();

	/** Test hook: marks sku as owned (or not) by the user for every later call. */
	public static void setOwnedForTest(String sku, boolean isOwned) {
		if (isOwned) owned.add(sku);
		else owned.remove(sku);
	}

	private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

		/** Owned: ITEM_ALREADY_OWNED. Otherwise BILLING_UNAVAILABLE; never a BUY_INTENT. */
		@Override
		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
				String developerPayload) {
			Bundle b = new Bundle();
			b.putInt("RESPONSE_CODE", owned.contains(sku) ? RESULT_ITEM_ALREADY_OWNED
					: RESULT_BILLING_UNAVAILABLE);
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
