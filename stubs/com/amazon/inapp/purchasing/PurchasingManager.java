// Stand-in for Amazon In-App Purchasing's PurchasingManager: no Amazon store here; requests are dropped.
package com.amazon.inapp.purchasing;

public final class PurchasingManager {

	private PurchasingManager() {
	}

	/** Nothing is bought and no observer is told anything. */
	public static void initiatePurchaseRequest(String sku) {
	}
}
