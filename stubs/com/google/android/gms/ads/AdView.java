// Stand-in for Google Mobile Ads' AdView: an empty FrameLayout that never loads or shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/** No network: the request is dropped and the view stays empty. */
	public void loadAd(AdRequest request) {
	}
}
