/*
 * Shows the results of a keyword search and pages them into a list as they arrive. onCreate reads
 * the keyword from the launching Intent and loads the native library "bps". It then creates a
 * BpsCoreSearch, keeps its handle, feeds it the asset server list and starts the search. It also
 * tries to fetch a config file that names a page for the web view, and last starts WorkThread.
 * Every second the worker calls saveResult and posts message 1001, and the main-thread handler
 * then pulls any missing rows from BpsSQLiteHelper into the adapter. Scrolling to the end raises
 * the target row count by one page, and onDestroy stops the worker before destroying the search
 * handle.
 */
package bps.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import open.supersearch.R;

public class SearchResultActivity extends Activity {
	/**
	 * Handle returned by create; it is handed back to destory in onDestroy.
	 */
	long bpsHandle;
	BpsCoreSearch bpsSearch;

	TextView indextotal;

	WebView webAdv;
	ListView list;
	ListItemAdapter adapter;
	WorkThread workthread;
	/**
	 * Stays null unless ShowStatus has run, and the handler writes the record count only when it
	 * is non-null.
	 */
	TextView tvStatus = null; // 状态提示


	private BpsSQLiteHelper sql;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_result);
		sql = BpsSQLiteHelper.getInstance(this);
		
		Intent intentFrom = getIntent();
		// Same keyword drives the header text, the search and every paged SQL query; it is null if
		// the extra is absent.
		strKeyWord = intentFrom.getStringExtra("KeyWord");
		// 点击图标返回
		ImageView image = (ImageView) this.findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView text = (TextView) this.findViewById(R.id.TextView01);
		text.setText(strKeyWord);


		webAdv = (WebView) findViewById(R.id.webview);
		list = (ListView) findViewById(R.id.ListView01);
		adapter = new ListItemAdapter(this);// 创建适配器
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchResultActivity.this, DetailItemActivity.class);
				intent.putExtra("Name", adapter.getName(position));
				intent.putExtra("Url", adapter.getUrl(position));
				intent.putExtra("Size", adapter.getSize(position));
				intent.putExtra("Res", adapter.getResource(position));
				startActivity(intent);
			}
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling has stopped and the last row is on screen; an empty
				// list never triggers paging.
				if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// The target grows by one page, e.g. from 2×pagesize to 3×pagesize; the
					// handler then loads the gap between shown rows and the target.
					nCurIndex += nPageStep;
					// Posted at once so the next page appears without waiting up to a second for
					// the worker's tick.
					sendMessageToHandler(1001, 0);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});


		// Must run before BpsCoreSearch makes any native call.
		System.loadLibrary("bps");
		bpsSearch = new BpsCoreSearch(this, strKeyWord);
		bpsHandle = bpsSearch.create(bpsSearch);
		bpsSearch.initServerList(this.getAssets());
		bpsSearch.startSearch(strKeyWord, 0);

		LinearLayout waInfoLayout = (LinearLayout) findViewById(R.id.webArea);
		
		// Any failure here, including a runtime exception, ends in ShowStatus, so the screen
		// always gets either the web page or the count text.
		try {
			URL url = new URL("http://config.example/files/advurl.cfg");
			URLConnection urlConn = url.openConnection();
			urlConn.connect();
			
			String strUrl = "";
			HttpURLConnection httpConn = (HttpURLConnection) urlConn;
			int httpResponseCode = httpConn.getResponseCode();
			if (httpResponseCode == HttpURLConnection.HTTP_OK) {
				InputStream isrc = urlConn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int data;
				// Copies the body one byte at a time until end of stream.
				while ((data=isrc.read()) != -1) {
					baos.write(data);
				}
				isrc.close();
				// Decodes with the platform default charset.
				String strCfg = baos.toString();
				// Takes the first "url=" after the "[config]" marker, up to the next carriage
				// return or to the end, e.g. "[config]\r\nurl=X\r\n" yields X.
				int nPos = strCfg.indexOf("[config]");
				if (nPos >= 0) {
					int begin = strCfg.indexOf("url=", nPos);
					if (begin > 0) {
						begin += 4;
						int end = strCfg.indexOf("\r", begin);
						if (end > 0)
							strUrl = strCfg.substring(begin, end);
						else 
							strUrl = strCfg.substring(begin);
					}
				}
			}
			httpConn.disconnect();
			
			
			if (strUrl.length() > 0) {
				webAdv.loadUrl("http://" + strUrl);
			} else {
				ShowStatus(waInfoLayout);
			}
		} catch (MalformedURLException e1) {
			ShowStatus(waInfoLayout);
			e1.printStackTrace();
		} catch (IOException e) {
			ShowStatus(waInfoLayout);
			e.printStackTrace();
		} catch (RuntimeException e) { // NetworkOnMainThreadException where the platform forbids it
			ShowStatus(waInfoLayout);
			e.printStackTrace();
		}
		
		// Started last because run calls saveResult on bpsSearch, which must already exist.
		workthread = new WorkThread();
		workthread.begin();
	}

	/**
	 * Replaces the web view with a TextView that takes its layout params, and this assignment
	 * makes the handler start showing the count.
	 */
	void ShowStatus(LinearLayout waInfoLayout) {
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams)webAdv.getLayoutParams(); //取webview当前的布局参数 
		
		webAdv.setVisibility(View.GONE);// 隐藏webview
		tvStatus = new TextView(this);
		tvStatus.setLayoutParams(linearParams);
		tvStatus.setTextSize(20);
		tvStatus.setTextColor(Color.BLACK);
		tvStatus.setGravity(Gravity.CENTER);
		waInfoLayout.addView(tvStatus);
	}
	
	@Override
	protected void onDestroy() {
		// end only clears the flag, so the loop leaves at its next check, up to one second later.
		workthread.end();
		bpsSearch.destory(bpsHandle);
		super.onDestroy();
	}

	/**
	 * Rows shown so far; only ever appended to.
	 */
	private ArrayList<HashMap<String, Object>> vlist = new ArrayList<HashMap<String, Object>>();
	private int nPageStep = ListItemAdapter.pagesize;
	/**
	 * Target row count; starting at one page lets the first handler pass load the first page.
	 */
	private int nCurIndex = nPageStep;
	
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread; the worker posts here
	 * rather than touching views itself.
	 */
	Handler msghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				if (tvStatus != null) { // 顯示搜尋資訊
					int nCount = bpsSearch.nRecordCount;
					String str = "共搜索到 " + nCount + " 条记录";
					tvStatus.setText(str);
				}
				
				int nShowSize = vlist.size();
				// Queries only the missing span: with 15 rows shown and a target of 20 it asks for
				// offset 15, count 5.
				if (nShowSize < nCurIndex) {
					ArrayList<HashMap<String, Object>> vNewlist = sql.getSearchResult(strKeyWord, nShowSize, nCurIndex-nShowSize);
					if (vNewlist.size() > 0) {
						vlist.addAll(vNewlist);
					}
				
					// The adapter is refreshed even when the query returned nothing.
					adapter.SetListData(vlist);
					adapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	};

	String strKeyWord;
	
	void sendMessageToHandler(int what, int arg1) {
		Message message = msghandler.obtainMessage();
		message.what = what;
		message.arg1 = arg1;
		message.sendToTarget();
	}
	
	class WorkThread extends Thread {
		/**
		 * volatile so the flag cleared on the main thread is seen by the loop.
		 */
		volatile boolean bRunning = false;

		public void begin() {
			bRunning = true;
			start();
		}

		public void end() {
			bRunning = false;
		}

		@Override
		public void run() {
			super.run();
			try {
				while (bRunning) {
					bpsSearch.saveResult();
					// Each tick prompts the handler to pick up rows that saveResult has stored.
					sendMessageToHandler(1001, 0);
					sleep(1000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
