// Stand-in for Google Mobile Ads' AdView: there is no ad network here, so a banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This class extends View, whereas the library's AdView is a ViewGroup that holds the loaded ad.
 */
public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}
}
