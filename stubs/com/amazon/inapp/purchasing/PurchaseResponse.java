// Stand-in for Amazon In-App Purchasing's PurchaseResponse: the app reads nothing from it.
package com.amazon.inapp.purchasing;

public final class PurchaseResponse {
}
