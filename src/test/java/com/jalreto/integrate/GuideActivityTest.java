/*
 * Robolectric tests of GuideActivity. It embeds BpsActivity and adds an ad banner as the last
 * child of the content view. It needs two back presses to finish. Its search button opens
 * SearchResultActivity, and its promote screen starts market links.
 */
package com.jalreto.integrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.jalreto.promote.PromoteActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import bps.search.BpsActivity;
import bps.search.SearchResultActivity;
import bps.search.StandIns;
import open.supersearch.R;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
	GuideActivity guide;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
	}

	@Test
	public void startEmbedsSearchScreenAddsBannerAndClosesOnBackTwice() {
		assertTrue(guide.getLocalActivityManager().getActivity("BpsActivity") instanceof BpsActivity);
		ViewGroup content = (ViewGroup) guide.findViewById(android.R.id.content);
		// The banner is the last child added to the content view; inside it is the stub AdView.
		FrameLayout banner = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
		assertTrue(banner.getChildAt(0) instanceof AdView);

		// The same ACTION_UP back event is sent twice. The first press must leave the activity
		// open, and the second must finish it.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		guide.dispatchKeyEvent(back);
		assertFalse(guide.isFinishing());
		guide.dispatchKeyEvent(back);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void searchButtonOpensResultsForKeywordAndNothingForEmpty() {
		Activity bps = guide.getLocalActivityManager().getActivity("BpsActivity");
		EditText edit = (EditText) bps.findViewById(R.id.EditText01);
		// Spaces alone are trimmed to an empty keyword, so no activity is started and the toast
		// asks for a keyword.
		edit.setText("  ");
		bps.findViewById(R.id.Button01).performClick();
		assertNull(shadowOf(guide).getNextStartedActivity());
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		edit.setText("bunny");
		bps.findViewById(R.id.Button01).performClick();
		// The search starts from the embedded BpsActivity, and its startActivity is recorded on
		// the parent guide.
		Intent started = shadowOf(guide).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("bunny", started.getStringExtra("KeyWord"));
	}

	@Test
	public void promoteScreenRatesAndShowsMoreApps() {
		IntegrateUtil.showPromoteActivity(guide);
		Intent started = shadowOf(guide).getNextStartedActivity();
		assertEquals(PromoteActivity.class.getName(), started.getComponent().getClassName());

		PromoteActivity promote = Robolectric.buildActivity(PromoteActivity.class, started).setup().get();
		promote.findViewById(R.id.Button01).performClick();
		// The rating link names the app's own package in a market details URI.
		assertEquals("market://details?id=open.supersearch",
				shadowOf(promote).getNextStartedActivity().getDataString());
		promote.findViewById(R.id.Button02).performClick();
		assertEquals("market://search?q=pub:\"Example Studio\"",
				shadowOf(promote).getNextStartedActivity().getDataString());
	}
}
