/*
 * Backs a list view of search hits held as maps keyed Name, Size, Res and Url. Callers move a page
 * index with First, Prev, Next and Last, each of which empties the list. They then supply that
 * page's rows with SetListData or AddListData. Each row shows an icon picked from the name's
 * extension, the size, the resource value and a button that starts a download through the external
 * download helper. When the helper app is not installed or too old, the button opens its download
 * page instead.
 */
package bps.search;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xunlei.downloadprovider.thirdpart.XLDownload;

import java.util.ArrayList;
import java.util.HashMap;

import open.supersearch.R;

public class ListItemAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<HashMap<String, Object>> list;
	public static final int pagesize = 20;

	/**
	 * Reports the zero-based page index as one-based, or 0 while the list is empty; for example,
	 * mIndex 2 shows as 3.
	 */
	public int getIndex() {
		if (list.size() == 0)
			return 0;
		else
			return mIndex + 1;
	}

	/**
	 * Applies the same one-based shift to mCount, and returns 0 while the list is empty.
	 */
	public int getTotal() {
		if (list.size() == 0)
			return 0;
		else
			return mCount + 1;
	}

	/**
	 * nPos must lie within the current list, or get throws IndexOutOfBoundsException.
	 */
	public String getName(int nPos) {
		return (String) list.get(nPos).get("Name");
	}

	public String getSize(int nPos) {
		return (String) list.get(nPos).get("Size");
	}

	public String getResource(int nPos) {
		return (String) list.get(nPos).get("Res");
	}

	public String getUrl(int nPos) {
		return (String) list.get(nPos).get("Url");
	}

	public ListItemAdapter(Context context) {
		this.mContext = context;
		list = new ArrayList<HashMap<String, Object>>();
		mIndex = 0;
	}

	public void First() {
		// Each navigation method clears the rows first, so the list stays empty until new data is
		// set.
		list.clear();
		mIndex = 0;
	}

	public void Prev() {
		list.clear();
		// Callers must keep the index from going below 0; no check is made here.
		mIndex--;
	}

	public void Next() {
		list.clear();
		mIndex++;
	}

	public void Last() {
		list.clear();
		mIndex = 9999;
	}

	public void SetListData(ArrayList<HashMap<String, Object>> list) {
		// Keeps the caller's list itself, not a copy, so the caller's later changes show here and
		// AddListData appends into that same list.
		this.list = list;
	}

	public void AddListData(ArrayList<HashMap<String, Object>> list) {
		this.list.addAll(list);
	}

	public int getCount() {
		// The null check covers a null list passed to SetListData.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int arg0) {
		// Returns the position itself rather than the row's map.
		return arg0;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.list_item, null);
		TextView name = (TextView) view.findViewById(R.id.name);
		String strName = (String) list.get(position).get("Name");
		name.setText(strName);

		// take the text after the last '.' as the file extension
		int nPos;
		// Repeatedly drops everything up to the first dot until no dot is left, so only the text
		// after the last dot remains: "a.b.avi" gives "b.avi", then "avi". A name with no dot is
		// taken whole. A name ending in a dot leaves an empty string, which gets the default icon.
		String strExt = strName;
		for (;;) {
			nPos = strName.indexOf('.');
			if (nPos < 0)
				break;
			strExt = strName.substring(nPos + 1);
			strName = strExt;
		}
		ImageView image = (ImageView) view.findViewById(R.id.image);
		// Case is ignored. RM and RMVB share one icon, and any other extension gets the default
		// icon.
		if (strExt.compareToIgnoreCase("AVI") == 0)
			image.setImageResource(R.drawable.avi);
		else if (strExt.compareToIgnoreCase("MP3") == 0)
			image.setImageResource(R.drawable.mp3);
		else if (strExt.compareToIgnoreCase("MP4") == 0)
			image.setImageResource(R.drawable.mp4);
		else if (strExt.compareToIgnoreCase("WMV") == 0)
			image.setImageResource(R.drawable.wmv);
		else if (strExt.compareToIgnoreCase("MKV") == 0)
			image.setImageResource(R.drawable.mkv);
		else if (strExt.compareToIgnoreCase("RM") == 0)
			image.setImageResource(R.drawable.rm);
		else if (strExt.compareToIgnoreCase("RMVB") == 0)
			image.setImageResource(R.drawable.rm);
		else
			image.setImageResource(R.drawable.dat);

		TextView size = (TextView) view.findViewById(R.id.size);
		size.setText((String) list.get(position).get("Size"));
		TextView resource = (TextView) view.findViewById(R.id.resource);
		resource.setText("资源：" + list.get(position).get("Res"));
		ImageView download = (ImageView) view.findViewById(R.id.copy);
		download.setImageResource(R.drawable.xunlei);
		// The listener captures position, so each button downloads the hit in its own row.
		download.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				XLDownload xLDownload = new XLDownload(ListItemAdapter.this.mContext,
						"1012", "01");
				// Same three-way check as the detail screen: helper app not installed, version
				// unsupported, or start the download.
				if (!xLDownload.isAppInstalled()) {
					Toast
							.makeText(ListItemAdapter.this.mContext,
									"无法自动下载，请先安装手雷！",
									Toast.LENGTH_SHORT).show();
					Uri uri = Uri
							.parse("http://m.down.sandai.net/mobile/bussiness/"
									+ "yueyusousuo.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ListItemAdapter.this.mContext.startActivity(intent);
				} else if (!xLDownload.isAppVersionSupported()) {
					Toast.makeText(ListItemAdapter.this.mContext,
							"当前手雷版本不支持自动下载，请先安装最新手雷！",
							Toast.LENGTH_SHORT).show();
					Uri uri = Uri
							.parse("http://m.down.sandai.net/mobile/bussiness/"
									+ "yueyusousuo.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					ListItemAdapter.this.mContext.startActivity(intent);
				} else {
					String strUrl = (String) list.get(position).get("Url");
					String strName = (String) list.get(position).get("Name");
					xLDownload.createDownloadTaskByUrl(strUrl, strName, false);
				}
			}
		});
		return view;
	}

	/**
	 * Zero-based page index moved by the navigation methods.
	 */
	int mIndex;
	int mCount;
}
