// Stand-in for Amazon In-App Purchasing's PurchaseUpdatesResponse: the app reads nothing from it.
package com.amazon.inapp.purchasing;

public final class PurchaseUpdatesResponse {
}
