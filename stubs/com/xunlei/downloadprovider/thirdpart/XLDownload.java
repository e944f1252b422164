// Stand-in for the Xunlei download app's SDK: asks PackageManager whether that app is installed and
// new enough, and hands a download task to it by an ACTION_VIEW intent set to its package.
package com.xunlei.downloadprovider.thirdpart;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

public class XLDownload {
	public static final String PACKAGE_NAME = "com.xunlei.downloadprovider";
	public static final int MIN_VERSION_CODE = 100;

	private Context context;

	public XLDownload(Context context, String partnerId, String productId) {
		this.context = context;
	}

	private PackageInfo getPackageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public boolean isAppInstalled() {
		return getPackageInfo() != null;
	}

	public boolean isAppVersionSupported() {
		PackageInfo info = getPackageInfo();
		return info != null && info.versionCode >= MIN_VERSION_CODE;
	}

	public void createDownloadTaskByUrl(String url, String name, boolean silent) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setPackage(PACKAGE_NAME);
		intent.putExtra("name", name);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
