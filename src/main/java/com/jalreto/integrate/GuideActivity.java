/*
 * Hosts BpsActivity's window inside a vertical LinearLayout and overlays ad banners on it.
 * onCreate embeds the child through changeTab and requests an interstitial. changeTab and
 * changeTabBottom empty the container, start the given class through the LocalActivityManager with
 * its simple name as id, insert its decor view, then add a banner. Two back-key releases within
 * 600 ms finish the group.
 */
package com.jalreto.integrate;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import bps.search.BpsActivity;

public class GuideActivity extends ActivityGroup {
	private LinearLayout mLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLinearLayout = new LinearLayout(this);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);

		setContentView(mLinearLayout);
		changeTab(BpsActivity.class, mLinearLayout);
		
		IntegrateUtil.addInterstitialAd(GuideActivity.this);
	}

	public void changeTab(Class<?> cls, LinearLayout container) {
		container.removeAllViews();

		Intent i = new Intent(this, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// The simple class name is the id, so showing the same class again reuses that id in the
		// manager.
		Window window = getLocalActivityManager().startActivity(cls.getSimpleName(), i);
		View view = window.getDecorView();

		container.addView(view);
		addBanner();
	}

	public void changeTabBottom(Class<?> cls, LinearLayout container) {
		container.removeAllViews();

		Intent i = new Intent(this, cls);
		i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		Window window = getLocalActivityManager().startActivity(cls.getSimpleName(), i);
		View view = window.getDecorView();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Leaves room below the child for the banner: 50 dp becomes 100 px at density 2.0.
		lp.bottomMargin = (int) (50 * getDensity());

		container.addView(view, lp);
		addBanner();
	}

	/**
	 * Each call adds another bottom-centred FrameLayout on top of the content, and none is ever
	 * removed.
	 */
	private void addBanner() {

		FrameLayout mFrameLayout;
		mFrameLayout = new FrameLayout(GuideActivity.this);

		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

		addContentView(mFrameLayout, mLayoutParams);
		IntegrateUtil.addBanner(GuideActivity.this, mFrameLayout);

	}

	private long lasttime;

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_UP)) {
			long currenttime = System.currentTimeMillis();
			// lasttime starts at 0, so the first release gives a huge diff; it is refreshed on
			// every release, so only a second one within 600 ms finishes.
			long diff = currenttime - lasttime;
			lasttime = System.currentTimeMillis();
			if (diff < 600) {
				finish();
				return true;
			}
			if (BuildConfig.DEBUG) {
				Log.e(this.getClass().getSimpleName(),
						"==============dispatchKeyEvent     onback=====================");
			}
		}

		// Other keys and a single back release go on to the normal handling.
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * @description 获取屏幕密度
	 */
	private float getDensity() {
		Resources r = getResources();
		DisplayMetrics dm = r.getDisplayMetrics();
		return dm.density;
	}

}
