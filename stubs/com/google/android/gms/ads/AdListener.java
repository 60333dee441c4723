// Stand-in for Google Mobile Ads' AdListener: the stand-in AdView calls onAdOpened when the banner is tapped.
package com.google.android.gms.ads;

public abstract class AdListener {

	/** The user tapped the banner and the ad opened. */
	public void onAdOpened() {
	}
}
