// Stand-in for Amazon In-App Purchasing's BasePurchasingObserver: callbacks that the stand-in never calls.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {

	public BasePurchasingObserver(Context context) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}
}
