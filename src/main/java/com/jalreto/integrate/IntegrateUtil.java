/*
 * Gathers static helpers that an activity calls for ads and store links. addBanner puts a banner
 * AdView into the given group and requests an ad. addInterstitialAd loads an interstitial and
 * shows it as soon as it loads. rateMe and moreGame open market URIs and only print the error when
 * no app can handle them, and showPromoteActivity starts PromoteActivity.
 */
package com.jalreto.integrate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalreto.promote.PromoteActivity;

public class IntegrateUtil {

	public static void showPromoteActivity(Activity activity) {
		Intent intent = new Intent(activity, PromoteActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The view is added before loading, so it fills in place once an ad arrives.
	 */
	public static void addBanner(Activity activity, ViewGroup adLayout) {
		// Create an ad.
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

		// Add the AdView to the view hierarchy.
		adLayout.addView(adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
	}

	/**
	 * Shows the interstitial from onAdLoaded; on failure it only logs, so the caller gets no
	 * signal either way.
	 */
	public static void addInterstitialAd(Activity activity) {
		// Create the interstitial.
		final InterstitialAd interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
		// Show the interstitial as soon as it is loaded.
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.e(this.getClass().getSimpleName(),
						"----------------ad loaded--------------");

				if (interstitial != null) interstitial.show();

				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.e(this.getClass().getSimpleName(),
						"----------------ad faild--------------");

			}
		});
	}

	/**
	 * 强行显示Market, 让用户对你的应用评分
	 */
	public static void rateMe(Activity activity) {
		Uri uri;
		Intent it;

		try {
			// The URI is built from the calling app's own package name.
			uri = Uri.parse("market://details?id=" + activity.getPackageName());
			it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转market查看更多 你开发的软件
	 */
	public static void moreGame(Activity activity) {
		Uri uri;
		Intent it;

		try {
			// Searches the store by publisher rather than by package.
			uri = Uri.parse("market://search?q=pub:\"Example Studio\"");
			it = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

}
