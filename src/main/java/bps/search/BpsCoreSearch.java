/*
 * Keeps one search session per keyword and stores each hit straight into the SEARCH_RESULT table
 * of the shared SQLite helper. getInstance reuses the instance while the keyword stays the same. A
 * new keyword builds a fresh session whose counter starts from the rows already stored for that
 * keyword. The native declarations are the entry points into native code, and create takes this
 * object itself.
 */
package bps.search;

import android.content.Context;
import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.HashMap;

public class BpsCoreSearch {
	private static BpsCoreSearch mInstance = null;
	long nTickCount = 0;
	public int nRecordCount = 0;
	private BpsSQLiteHelper sql;
	private String keyword;
	ArrayList<HashMap<String, Object>> listResult;
	byte[] lock = new byte[1];
	int n = 0;

	/**
	 * Returns the one shared instance, built anew when the keyword differs from the last call's.
	 */
	public static BpsCoreSearch getInstance(Context context, String keyword) {
		// keyword must not be null, since equals is called on it. A repeated keyword returns the
		// same object with its count intact.
		if (mInstance == null || !keyword.equals(mInstance.keyword))
			mInstance = new BpsCoreSearch(context, keyword);
		return mInstance;
	}

	BpsCoreSearch(Context context, String keyword) {
		this.sql = BpsSQLiteHelper.getInstance(context);
		// Seeds the count with rows already stored for this keyword, so hits saved in earlier
		// sessions are included.
		this.nRecordCount = (int) sql.getSearchResultCount(keyword);
		this.keyword = keyword;
		this.listResult = new ArrayList<HashMap<String, Object>>();
	}

	public void saveResult() {
	}

	// called for each result found by the native search; stores it right away
	public void searchResult(String md4, String name, String size, int res, String url) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Md4", md4);
		map.put("Name", name);
		map.put("Size", size);
		// Res is kept as text here; the helper parses it back to an int before writing.
		map.put("Res", Integer.toString(res));
		map.put("Url", url);
		listResult.add(map);
		nRecordCount++;
		
		// The list holds only this one map when written, and clearing it afterwards makes the next
		// call write only its own hit. A row whose MD4 is already stored is replaced.
		sql.updateSearchResult(keyword, listResult);
		listResult.clear();
	}

	public native long create(BpsCoreSearch objSearch);

	public native void destory(long ret);

	public native void startSearch(String keyword, int nInSearchType);

	public native void initServerList(AssetManager am);
}
