// Stand-in for Amazon In-App Purchasing's Offset: only the start of the purchase history.
package com.amazon.inapp.purchasing;

public final class Offset {
	public static final Offset BEGINNING = new Offset();

	private Offset() {
	}
}
