package bps.search;

import static bps.search.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.xunlei.downloadprovider.thirdpart.XLDownload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import open.supersearch.R;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {
	/**
	 * This is the page the app opens when Xunlei is not installed or its version is too low.
	 */
	static final String DOWNLOAD_PAGE = "http://m.down.sandai.net/mobile/bussiness/yueyusousuo.apk";
	/**
	 * The expected eD2k link for the trailer holds its name, byte count and MD4. Its 10498677
	 * bytes / 1048576 = 10.012, which is shown as "10.01 MB".
	 */
	static final String TRAILER_URL = "ed2k://|file|Big Buck Bunny Trailer.mp4|10498677|2C3D4E5F60718293A4B5C6D7E8F90112|/";

	@Before
	public void setUp() throws Exception {
		StandIns.start();
	}

	/**
	 * setup() runs create, start and resume, so the search begins exactly as it does when the
	 * activity is opened from the app.
	 */
	static ActivityController<SearchResultActivity> search(String keyword) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		return Robolectric.buildActivity(SearchResultActivity.class, intent.putExtra("KeyWord", keyword)).setup();
	}

	/**
	 * Registers a package with Robolectric's package manager, so that XLDownload's getPackageInfo
	 * finds it with this versionCode.
	 */
	static void installXunlei(int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = XLDownload.PACKAGE_NAME;
		info.versionCode = versionCode;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void searchListsTheServersMatchesAndOpensDetail() throws Exception {
		ActivityController<SearchResultActivity> controller = search("bunny");
		SearchResultActivity activity = controller.get();
		final ListView list = (ListView) activity.findViewById(R.id.ListView01);
		// Waits up to ten seconds, running the main looper, until both matches are listed and the
		// status line has text.
		assertTrue(waitFor(() -> list.getCount() == 2 && activity.tvStatus.getText().length() > 0, 10000));
		assertEquals("bunny", ((TextView) activity.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("共搜索到 2 条记录", activity.tvStatus.getText().toString());
		assertEquals("Big Buck Bunny 1080p.mkv", activity.adapter.getName(0));
		assertEquals("691.52 MB", activity.adapter.getSize(0));
		assertEquals("57", activity.adapter.getResource(0));

		// Row 1 is the trailer. The intent for the detail screen carries the row's name, formatted
		// size, source count and link as extras.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailItemActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Big Buck Bunny Trailer.mp4", detail.getStringExtra("Name"));
		assertEquals("10.01 MB", detail.getStringExtra("Size"));
		assertEquals("23", detail.getStringExtra("Res"));
		assertEquals(TRAILER_URL, detail.getStringExtra("Url"));

		// This is the image view in the activity's own layout, which finishes the screen;
		// destroy() then tears the controller down.
		activity.findViewById(R.id.image).performClick();
		assertTrue(activity.isFinishing());
		controller.destroy();
	}

	@Test
	public void resultsShowTwentyRowsAndMoreAtTheEnd() throws Exception {
		// Stores 25 results under "page" before the search starts. The list first shows 20 of
		// them, and scrolling to row 19 loads the remaining 5.
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 25; i++) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("Md4", "MD4" + i);
			row.put("Name", "page" + i);
			row.put("Res", "1");
			rows.add(row);
		}
		BpsSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).updateSearchResult("page", rows);
		ActivityController<SearchResultActivity> controller = search("page");
		final ListView list = (ListView) controller.get().findViewById(R.id.ListView01);
		assertTrue(waitFor(() -> list.getCount() == 20, 5000));
		list.setSelection(19);
		assertTrue(waitFor(() -> list.getLastVisiblePosition() == 19, 5000));
		// The idle scroll state is fired by hand on the list's listener. Only setSelection has
		// run, so no real scroll has taken place.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> list.getCount() == 25, 5000));
		controller.destroy();
	}

	@Test
	public void sharedSearchStoresUnderTheLatestKeyword() {
		// Two getInstance calls with different keywords. A result added afterwards must be stored
		// under "sintel", the latest keyword, and must be counted in nRecordCount.
		BpsCoreSearch.getInstance(RuntimeEnvironment.getApplication(), "bunny");
		BpsCoreSearch search = BpsCoreSearch.getInstance(RuntimeEnvironment.getApplication(), "sintel");
		search.searchResult("MD4S", "Sintel.mkv", "1 MB", 1, "ed2k://|file|Sintel.mkv|1048576|MD4S|/");
		assertEquals(1, BpsSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).getSearchResultCount("sintel"));
		assertEquals(1, search.nRecordCount);
	}

	@Test
	public void searchWithoutMatchListsNoRow() throws Exception {
		ActivityController<SearchResultActivity> controller = search("bunny sintel");
		final ListView list = (ListView) controller.get().findViewById(R.id.ListView01);
		assertFalse(waitFor(() -> list.getCount() > 0, 1500));
		controller.destroy();
	}

	@Test
	public void rowShowsTypeSizeSourcesAndHandsLinkToXunlei() throws Exception {
		ActivityController<SearchResultActivity> controller = search("TRAILER bunny");
		SearchResultActivity activity = controller.get();
		assertTrue(waitFor(() -> activity.adapter.getCount() == 1, 10000));
		View row = activity.adapter.getView(0, null, null);
		ImageView icon = (ImageView) row.findViewById(R.id.image);
		// A name that ends in .mp4 must give the row the mp4 icon.
		assertEquals(R.drawable.mp4, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals("10.01 MB", ((TextView) row.findViewById(R.id.size)).getText().toString());
		assertEquals("资源：23", ((TextView) row.findViewById(R.id.resource)).getText().toString());

		// With no Xunlei package installed, the copy button shows a toast and opens the download
		// page instead of creating a task.
		row.findViewById(R.id.copy).performClick();
		assertEquals("无法自动下载，请先安装手雷！", ShadowToast.getTextOfLatestToast());
		assertEquals(DOWNLOAD_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());

		// A version equal to MIN_VERSION_CODE is accepted, because the stub compares with >=. The
		// task intent targets Xunlei's package and carries the eD2k link as its data.
		installXunlei(XLDownload.MIN_VERSION_CODE);
		row.findViewById(R.id.copy).performClick();
		Intent task = shadowOf(activity).getNextStartedActivity();
		assertEquals(XLDownload.PACKAGE_NAME, task.getPackage());
		assertEquals(TRAILER_URL, task.getDataString());
		controller.destroy();
	}

	@Test
	public void detailCopiesLinkAndSendsOldXunleiToDownloadPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailItemActivity.class)
				.putExtra("Name", "Big Buck Bunny Trailer.mp4").putExtra("Size", "10.01 MB")
				.putExtra("Res", "23").putExtra("Url", TRAILER_URL);
		Activity detail = Robolectric.buildActivity(DetailItemActivity.class, intent).setup().get();
		assertEquals("10.01 MB", ((TextView) detail.findViewById(R.id.TextView02)).getText().toString());

		// Button01 copies the Url extra to the clipboard and confirms this with a toast.
		detail.findViewById(R.id.Button01).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(TRAILER_URL, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("下载地址已复制到剪切板", ShadowToast.getTextOfLatestToast());

		// A version one below the minimum counts as installed but unsupported, which gives a
		// different toast and the same download page.
		installXunlei(XLDownload.MIN_VERSION_CODE - 1);
		detail.findViewById(R.id.Button02).performClick();
		assertEquals("当前手雷版本不支持自动下载，请先安装最新手雷！", ShadowToast.getTextOfLatestToast());
		assertEquals(DOWNLOAD_PAGE, shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
