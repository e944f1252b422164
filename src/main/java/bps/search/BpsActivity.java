/*
 * Shows a search box and a list of hot keywords read from the local database. Typing a keyword or
 * tapping a list entry opens SearchResultActivity with the keyword in the "KeyWord" extra. When
 * sql.isNeedUpdate() returns 1, a background thread downloads an XML list, parses it with
 * RSSHandler, stores the keywords and the update time, and then posts message 1001. The message is
 * handled on the main thread, which reloads the list from the database.
 */
package bps.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import open.supersearch.R;

public class BpsActivity extends Activity {
	EditText editKeyWord;
	ListView listHotKey;

	private BpsSQLiteHelper sql;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bps);
		sql = BpsSQLiteHelper.getInstance(this);

		editKeyWord = (EditText) findViewById(R.id.EditText01);
		Button btn01 = (Button) findViewById(R.id.Button01);
		btn01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// trim() turns text made only of spaces into an empty string, so search() shows
				// its toast instead of starting a search.
				search(editKeyWord.getText().toString().trim());
			}
		});

		// 热门关键字, 点击即搜索
		listHotKey = (ListView) findViewById(R.id.ListView01);
		listHotKey.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				search((String) listHotKey.getItemAtPosition(position));
			}
		});
		// The stored keywords are shown at once, before any update thread starts, so the list is
		// never blank while a download runs.
		showHotKeys();

		// 每天更新一次热门关键字
		if (sql.isNeedUpdate() == 1) {
			new Thread() {
				@Override
				public void run() {
					updateHotKeys();
				}
			}.start();
		}
	}

	void search(String strKeyWord) {
		// An empty keyword stops here with a toast and starts no activity; GuideActivityTest
		// checks this with "  ".
		if (strKeyWord.length() == 0) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, SearchResultActivity.class);
		intent.putExtra("KeyWord", strKeyWord);
		startActivity(intent);
	}

	void showHotKeys() {
		listHotKey.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, sql.getHotkeys(1, 20)));
	}

	void updateHotKeys() {
		try {
			URL url = new URL("http://config.example/files/hotkey.xml");
			InputStream isrc = url.openStream();
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			RSSHandler handler = new RSSHandler();
			factory.newSAXParser().parse(isrc, handler);
			isrc.close();
			handler.makeHotKeys();
			sql.updateHotkeys(handler.getHotKeys());
			sql.updateTime();
			// updateHotKeys runs on a worker thread, where views must not be touched, so the list
			// reload is handed to msghandler as message 1001.
			msghandler.sendEmptyMessage(1001);
		} catch (Exception e) {
			// 更新失败, 保留已存的关键字
			e.printStackTrace();
		}
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it. This
	 * field is set while the activity is constructed on the main thread, so handleMessage, and
	 * with it showHotKeys, runs there.
	 */
	Handler msghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				showHotKeys();
				break;
			}
		}
	};
}
