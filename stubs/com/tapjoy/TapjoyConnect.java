// Stand-in for the Tapjoy SDK's TapjoyConnect: no network; holds a points balance that only a test sets.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public final class TapjoyConnect {

	/** Currency name reported with every balance. */
	public static final String CURRENCY_NAME = "Coins";

	private static TapjoyConnect instance;
	private static int points;

	private TapjoyConnect() {
	}

	/** Test hook: sets the balance that getTapPoints reports. */
	public static void setTapPointsForTest(int total) {
		points = total;
	}

	/** Test hook: forgets the connection and sets the balance back to 0. */
	public static void resetForTest() {
		instance = null;
		points = 0;
	}

	/** Always succeeds; the instance exists before connectSuccess is called. */
	public static void requestTapjoyConnect(Context context, String appId, String secretKey,
			Hashtable<String, Object> flags, TapjoyConnectNotifier notifier) {
		if (instance == null) instance = new TapjoyConnect();
		if (notifier != null) notifier.connectSuccess();
	}

	/** Null until requestTapjoyConnect has been called. */
	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	/** Never called back: nothing is earned from offers here. */
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	/** Never called back: no Tapjoy view ever opens here. */
	public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
	}

	public void getTapPoints(TapjoyNotifier notifier) {
		notifier.getUpdatePoints(CURRENCY_NAME, points);
	}

	public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount < 0) {
			notifier.getSpendPointsResponseFailed("Cannot spend a negative amount: " + amount);
			return;
		}
		if (amount > points) {
			notifier.getSpendPointsResponseFailed("Balance too low: " + points + " " + CURRENCY_NAME
					+ ", " + amount + " requested");
			return;
		}
		points -= amount;
		notifier.getSpendPointsResponse(CURRENCY_NAME, points);
	}

	public void awardTapPoints(int amount, TapjoyAwardPointsNotifier notifier) {
		if (amount < 0) {
			notifier.getAwardPointsResponseFailed("Cannot award a negative amount: " + amount);
			return;
		}
		points += amount;
		notifier.getAwardPointsResponse(CURRENCY_NAME, points);
	}

	/** There is no offer wall here, so no view opens and the failure callback is called. */
	public void showOffers(TapjoyOffersNotifier notifier) {
		notifier.getOffersResponseFailed("No offers available (offline Tapjoy stand-in)");
	}
}
