// Stand-in for the Tapjoy SDK's TapjoyOffersNotifier: receives the answer to showOffers.
package com.tapjoy;

public interface TapjoyOffersNotifier {
	void getOffersResponse();

	void getOffersResponseFailed(String error);
}
