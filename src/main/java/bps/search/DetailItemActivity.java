/*
 * Shows one search hit's name, size, resource value and address, which arrive in the launching
 * intent under the same keys the search maps use. One button copies the address to the clipboard.
 * The other hands the address and name to the external download helper; when the helper's app is
 * not installed or is too old, it shows a notice and opens a fixed download page instead. The
 * lifecycle overrides report pause and resume to the analytics agent. Two helper methods fetch a
 * URL into a local file and open a file as a package to install.
 */
package bps.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.jalreto.integrate.IntegrateUtil;
import com.umeng.analytics.MobclickAgent;
import com.xunlei.downloadprovider.thirdpart.XLDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import open.supersearch.R;

public class DetailItemActivity extends Activity {

	@Override
	protected void onPause() {
		super.onPause();
	    // Paired with the resume report in onResume.
	    MobclickAgent.onPause(this);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	    MobclickAgent.onResume(this);
	}

	
	public final static String _ID = "_ID";
	public final static String URL = "URL";
	public final static String FILE_NAME = "FILE_NAME";
	public final static String DESTINATION = "DESTINATION";
	public final static String MIMETYPE = "MIMETYPE";
	public final static String TOTAL_BYTES = "TOTAL_BYTES";
	public final static String CURRENT_BYTES = "CURRENT_BYTES";
	public final static String SPEED = "SPEED";
	public final static String TASK_STATE = "TASK_STATE";
	public final static String ERROR_CODE = "ERROR_CODE";
	public final static String DOWNLOAD_TYPE = "DOWNLOAD_TYPE";
	public final static String COOKIES = "COOKIES";
	public final static String CREATE_TIME = "CREATE_TIME";
	public final static String START_TIME = "START_TIME";
	public final static String COMPLETE_TIME = "COMPLETE_TIME";
	public final static int HTTP_DOWNLOAD = 0;
	public final static int BT_DOWNLOAD = 1;
	public final static int EMULE_DOWNLOAD = 4;
	public final static Uri CONTENT_URI = Uri
			.parse("content://com.xunlei.downloadprovider/downloads");
	private AdView adView;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail_item);

		IntegrateUtil.addInterstitialAd(this);

		// strName and strUrl are kept in fields because both click handlers read them later; size
		// and resource are only shown. An absent extra yields null, which setText shows as empty
		// text.
		strName = getIntent().getStringExtra("Name");
		String strSize = getIntent().getStringExtra("Size");
		strUrl = getIntent().getStringExtra("Url");
		String strResource = getIntent().getStringExtra("Res");

		TextView text01 = (TextView) findViewById(R.id.TextView01);
		text01.setText(strName);
		// Scrolling lets long names and addresses be read inside a fixed-size view.
		text01.setMovementMethod(ScrollingMovementMethod.getInstance());
		TextView text02 = (TextView) findViewById(R.id.TextView02);
		text02.setText(strSize);
		TextView text03 = (TextView) findViewById(R.id.TextView03);
		text03.setText(strResource);
		TextView text04 = (TextView) findViewById(R.id.TextView04);
		text04.setText(strUrl);
		text04.setMovementMethod(ScrollingMovementMethod.getInstance());

		Button btn01 = (Button) findViewById(R.id.Button01);
		btn01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Uses the older android.text clipboard manager, which takes plain text.
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				cmb.setText(strUrl);
				Toast.makeText(DetailItemActivity.this, "下载地址已复制到剪切板", Toast.LENGTH_SHORT)
						.show();
			}
		});
		Button btn02 = (Button) findViewById(R.id.Button02);
		btn02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				XLDownload xLDownload = new XLDownload(DetailItemActivity.this,
						"1012", "01");
				// Checks three cases in order: helper app not installed, installed but too old, or
				// ready. Only the last case starts a download; the first two open the same
				// download page through ACTION_VIEW.
				if (!xLDownload.isAppInstalled()) {
					Toast
							.makeText(DetailItemActivity.this,
									"无法自动下载，请先安装手雷！",
									Toast.LENGTH_SHORT).show();
					Uri uri = Uri
							.parse("http://m.down.sandai.net/mobile/bussiness/"
									+ "yueyusousuo.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (!xLDownload.isAppVersionSupported()) {
					Toast.makeText(DetailItemActivity.this,
							"当前手雷版本不支持自动下载，请先安装最新手雷！",
							Toast.LENGTH_SHORT).show();
					Uri uri = Uri
							.parse("http://m.down.sandai.net/mobile/bussiness/"
									+ "yueyusousuo.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else {
					xLDownload.createDownloadTaskByUrl(strUrl, strName, false);
				}
			}
		});
	}

	
	/**
	 * Set in onCreate from the intent and read by both button handlers.
	 */
	public String strName;
	public String strUrl;

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
	/***
	 * Downloads the file at httpUrl and writes it to saveFile
	 * 
	 * @param httpUrl
	 *            address of the file
	 * @param saveFile
	 *            local path to write to
	 */
	protected File downLoadFile(String httpUrl, String saveFile) {
		int numRead;
		double count = 0;
		URL url;
		// The File object is returned whether or not anything was written, so callers must check
		// its contents themselves.
		final File file = new File(saveFile);
		try {
			url = new URL(httpUrl);
			try {
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				// Opening the output stream creates or truncates the target file before the
				// response code is checked, so an error response leaves an empty file.
				FileOutputStream fos = new FileOutputStream(file);
				// Copies in 256-byte chunks until read returns 0 or -1.
				byte buf[] = new byte[256];
				conn.connect();
				// Codes of 400 and above count as failure: a notice is shown and no body is
				// copied.
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(DetailItemActivity.this, "连接超时",
							Toast.LENGTH_SHORT).show();
				} else {
					while (count <= 100 && is != null) {
						numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
			} catch (IOException e) {
				// I/O and malformed-URL failures are only printed, and the method still returns
				// the file.
				e.printStackTrace();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return file;
	}

	
	/***
	 * 打开文件
	 * 
	 * @param strFile
	 *            文件路径
	 */
	private void openFile(String strFile) {
		File file = new File(strFile);
		Log.e("OpenFile", file.getName());
		Intent intent = new Intent();
		// NEW_TASK starts the viewer in a task of its own. The package-archive type sends the path
		// to whatever app handles installs.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
