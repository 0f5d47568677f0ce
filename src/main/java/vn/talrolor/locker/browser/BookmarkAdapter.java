package vn.talrolor.locker.browser;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of BookmarkActivity: each bookmark's title over its address.
 */
public class BookmarkAdapter extends BaseAdapter {

	Activity activity;
	ArrayList<WebDetail> listBookmark;

	BookmarkAdapter(Activity mActivity, ArrayList<WebDetail> mListBookmark) {
		activity = mActivity;
		listBookmark = mListBookmark;
	}

	@Override
	public int getCount() {
		return listBookmark.size();
	}

	@Override
	public WebDetail getItem(int position) {
		return listBookmark.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		((TextView) v.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
		((TextView) v.findViewById(android.R.id.text2)).setText(getItem(position).getUrl());
		return v;
	}
}
