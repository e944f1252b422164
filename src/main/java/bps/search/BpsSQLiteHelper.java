/*
 * Owns the app's SQLite database "bps" at version 1 and does all reads and writes on its three
 * tables. CONFIG holds key/value pairs, SEARCH_RESULT holds hits keyed by MD4, and HOT_KEYWORD
 * holds entries keyed by their position. Hits move in and out as maps with the keys Name, Md4,
 * Size, Res and Url, the same keys the search session and list adapter use. One shared instance
 * opens the writable database at construction, and every method uses that handle. isNeedUpdate and
 * updateTime together keep a once-a-day refresh stamp in CONFIG.
 */
package bps.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BpsSQLiteHelper extends SQLiteOpenHelper {
	private static BpsSQLiteHelper mInstance = null;
	ArrayList<ContentValues> m_recvData = new ArrayList<ContentValues>();
	SQLiteDatabase db;

	public static BpsSQLiteHelper getInstance(Context context) {
		// The first caller's context builds the helper; contexts passed on later calls are not
		// used.
		if (mInstance == null)
			mInstance = new BpsSQLiteHelper(context);
		return mInstance;
	}

	public BpsSQLiteHelper(Context context) {
		super(context, "bps", null, 1);
		// Opening the database here makes the platform run onCreate on first use, so the tables
		// exist before any method below runs.
		db = getWritableDatabase();
	}

	// create tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuffer strSql = new StringBuffer();
		strSql.append("CREATE TABLE IF NOT EXISTS ").append("CONFIG").append(
				"(").append("KEY").append(" TEXT PRIMARY KEY,").append("VALUE")
				.append(" TEXT").append(");");
		db.execSQL(strSql.toString());
		strSql = new StringBuffer();
		// MD4 is the primary key, so one hash keeps a single row across all keywords, and a
		// replace under a second keyword moves that row to it. TIME fills itself with the insert
		// time.
		strSql.append("CREATE TABLE IF NOT EXISTS ").append("SEARCH_RESULT")
				.append("(").append("KEYWORD").append(" TEXT,").append("NAME")
				.append(" TEXT,").append("MD4").append(" TEXT PRIMARY KEY,")
				.append("SIZE").append(" TEXT,").append("RESOURCE").append(
						" INTEGER,").append("URL").append(" TEXT,").append(
						"TIME").append(" DATATIME DEFAULT CURRENT_TIMESTAMP")
				.append(");");
		db.execSQL(strSql.toString());
		strSql = new StringBuffer();
		strSql.append("CREATE TABLE IF NOT EXISTS ").append("HOT_KEYWORD")
				.append("(").append("NO").append(" INTEGER PRIMARY KEY,")
				.append("NAME").append(" TEXT,").append("TYPE").append(
						" INTEGER").append(");");
		db.execSQL(strSql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Writes the list as rows numbered from 1 in list order, each with TYPE 1. Replace overwrites
	 * a row with the same number, and stored rows numbered past the new list's size stay.
	 */
	public void updateHotkeys(List<String> vlist) {
		for (int i = 0; i < vlist.size(); i++) {
			String strHotKey = vlist.get(i);
			ContentValues values = new ContentValues();
			values.put("NO", i + 1);
			values.put("NAME", strHotKey);
			values.put("TYPE", 1);

			db.replace("HOT_KEYWORD", null, values);
		}
	}

	public List<String> getHotkeys(int nPage, int nCount) {
		ArrayList<String> vlist = new ArrayList<String>();

		// nPage counts from 1: page 2 with 20 per page gives offset 20, which is rows 21 to 40.
		// Without ORDER BY, the row order is left to SQLite.
		Cursor cursor = db.rawQuery(
				"select * from HOT_KEYWORD limit ? offset ?", new String[] {
						Integer.toString(nCount),
						Integer.toString((nPage - 1) * nCount) });
		while (cursor.moveToNext()) {
			// Column 1 is NAME, given the NO, NAME, TYPE column order.
			String strHotKey = cursor.getString(1);
			vlist.add(strHotKey);
		}
		cursor.close();

		return vlist;
	}

	/**
	 * Single-map form of updateSearchResult. Res must be a decimal integer string, or parseInt
	 * throws NumberFormatException.
	 */
	public void updateKeySearchResult(String keyword,
			HashMap<String, Object> map) {
		ContentValues values = new ContentValues();
		values.put("KEYWORD", keyword);
		values.put("NAME", (String) map.get("Name"));
		values.put("MD4", (String) map.get("Md4"));
		values.put("SIZE", (String) map.get("Size"));
		values.put("RESOURCE", Integer.parseInt((String) map.get("Res")));
		values.put("URL", (String) map.get("Url"));
		db.replace("SEARCH_RESULT", null, values);
	}

	public ArrayList<HashMap<String, Object>> getSearchResult(String strKeyword,
			int nIndex, int nCount) {
		// nIndex is a row offset, not a page number as in getHotkeys.
		Cursor cursor = db.rawQuery(
				"select * from SEARCH_RESULT where KEYWORD=? limit ? offset ?",
				new String[] { strKeyword, Integer.toString(nCount),
						Integer.toString(nIndex) });

		
		ArrayList<HashMap<String, Object>> vlist = new ArrayList<HashMap<String, Object>>();
		while (cursor.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Column 0 is KEYWORD and is skipped. RESOURCE is read back as text through getString.
			map.put("Name", cursor.getString(1));
			map.put("Md4", cursor.getString(2));
			map.put("Size", cursor.getString(3));
			map.put("Res", cursor.getString(4));
			map.put("Url", cursor.getString(5));
			vlist.add(map);
		}
		cursor.close();
		return vlist;
	}

	/**
	 * Returns 0 when no row matches.
	 */
	public long getSearchResultCount(String keyword) {
		Cursor cursor = db.rawQuery(
				"select count(*) from SEARCH_RESULT where KEYWORD=?",
				new String[] { keyword });
		long nCount = 0;
		if (cursor.moveToFirst()) {
			nCount = cursor.getLong(0);
		}
		cursor.close();
		return nCount;
	}

	/**
	 * Writes each map as a row tagged with keyword; an existing MD4 row is replaced rather than
	 * duplicated. An empty list writes nothing.
	 */
	public void updateSearchResult(String keyword,
			ArrayList<HashMap<String, Object>> vlist) {
		for (int i = 0; i < vlist.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("KEYWORD", keyword);
			values.put("NAME", (String) vlist.get(i).get("Name"));
			values.put("MD4", (String) vlist.get(i).get("Md4"));
			values.put("SIZE", (String) vlist.get(i).get("Size"));
			values.put("RESOURCE", Integer.parseInt((String) vlist.get(i).get(
					"Res")));
			values.put("URL", (String) vlist.get(i).get("Url"));
			db.replace("SEARCH_RESULT", null, values);
		}
	}

	/**
	 * Returns 1 when no UpdateTime row is stored or it holds another day than today.
	 */
	public int isNeedUpdate() {
		int nFlag = 1;
		Cursor cursor = db.rawQuery(
				"select VALUE from CONFIG where KEY='UpdateTime'", null);

		// Builds year-month-day with Calendar's zero-based month, so the first of January gives a
		// string ending in -0-1. updateTime builds the same form, so the two strings compare equal
		// on the same day.
		Calendar c = Calendar.getInstance();
		String strCurTime = "";
		strCurTime += c.get(Calendar.YEAR);
		strCurTime += "-";
		strCurTime += c.get(Calendar.MONTH);
		strCurTime += "-";
		strCurTime += c.get(Calendar.DATE);

		if (cursor.moveToFirst()) {
			String strTime = cursor.getString(0);
			// A value stored on any earlier day, or no row at all, leaves the flag at 1.
			if (strTime.equals(strCurTime)) {
				nFlag = 0;
			}
		}
		cursor.close();
		return nFlag;
	}

	public void updateTime() {
		ContentValues values = new ContentValues();
		values.put("KEY", "UpdateTime");

		Calendar c = Calendar.getInstance();
		String strCurTime = "";
		strCurTime += c.get(Calendar.YEAR);
		strCurTime += "-";
		strCurTime += c.get(Calendar.MONTH);
		strCurTime += "-";
		strCurTime += c.get(Calendar.DATE);
		values.put("VALUE", strCurTime);
		// Replaces the single UpdateTime row, so isNeedUpdate returns 0 for the rest of the day.
		db.replace("CONFIG", null, values);
	}
}
