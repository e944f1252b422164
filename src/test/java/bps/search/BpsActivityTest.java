package bps.search;

import static bps.search.StandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalreto.integrate.GuideActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import open.supersearch.R;

@RunWith(RobolectricTestRunner.class)
public class BpsActivityTest {
	/**
	 * These are the keywords the feed should yield, in the order the list must show them.
	 */
	static final List<String> FEED = Arrays.asList("Big Buck Bunny", "Sintel", "Elephants Dream");
	BpsSQLiteHelper sql;

	@Before
	public void setUp() throws Exception {
		StandIns.start();
		// StandIns.start() has just cleared the helper singleton, so this is a fresh helper over
		// this test's database.
		sql = BpsSQLiteHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	GuideActivity guide;

	ListView startHotKeyList() {
		guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// BpsActivity runs as a child activity that GuideActivity embeds under the id
		// "BpsActivity", so its views are reached through the LocalActivityManager.
		return (ListView) guide.getLocalActivityManager().getActivity("BpsActivity").findViewById(R.id.ListView01);
	}

	static List<String> shown(ListView list) {
		List<String> keys = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			keys.add((String) adapter.getItem(i));
		return keys;
	}

	@Test
	public void hotKeywordsAreFetchedShownAndSearched() throws Exception {
		final ListView list = startHotKeyList();
		// only the first link of each table row counts, and a link outside a row does not
		assertTrue(waitFor(() -> shown(list).equals(FEED), 5000));
		// A successful fetch stores a new update time, after which the helper reports that no
		// update is needed.
		assertEquals(0, sql.isNeedUpdate());

		// Position 1 holds "Sintel". A child activity's startActivity goes through its parent, so
		// the started intent is recorded on guide.
		shadowOf(list).performItemClick(1);
		assertEquals("Sintel", shadowOf(guide).getNextStartedActivity().getStringExtra("KeyWord"));
	}

	@Test
	public void hotKeywordsAreFetchedOnlyOnceADay() throws Exception {
		sql.updateHotkeys(Arrays.asList("stored"));
		sql.updateTime();
		final ListView today = startHotKeyList();
		// The list must still show only "stored" after a full second; any fetch would have
		// replaced it with FEED.
		assertFalse(waitFor(() -> !shown(today).equals(Arrays.asList("stored")), 1000));

		// An old time is written straight into the CONFIG table, so the next start sees an update
		// as due and fetches the feed.
		sql.db.execSQL("replace into CONFIG values('UpdateTime', ?)", new Object[] { "2000-0-1" });
		final ListView earlier = startHotKeyList();
		assertTrue(waitFor(() -> shown(earlier).equals(FEED), 5000));
	}
}
