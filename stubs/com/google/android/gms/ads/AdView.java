// Stand-in for Google Mobile Ads' AdView: an empty FrameLayout that never loads or shows an ad;
// a tap on it tells its AdListener onAdOpened, as a tap on a real banner's ad does.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(final AdListener listener) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onAdOpened();
			}
		});
	}

	/** No network: the request is dropped and the view stays empty. */
	public void loadAd(AdRequest request) {
	}
}
