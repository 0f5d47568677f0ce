/*
 * Adapter over a history list that shows each entry's url as a one-line row. updateData swaps in a
 * new list and refreshes the view. getItemId returns the database id instead of the position.
 */
package vn.talrolor.locker.browser;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.talrolor.locker.R;

public class RecentlyAdapter extends BaseAdapter {
	
	WebActivity activity;
	ArrayList<WebDetail> listHistory;
	
	RecentlyAdapter(WebActivity mActivity,ArrayList<WebDetail> mListHistory){
		activity=mActivity;
		listHistory=mListHistory;
	}
	@Override
	public int getCount() {
		return listHistory.size();
	}

	@Override
	public WebDetail getItem(int position) {
		return listHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call with no reuse of convertView. The cast on the next
		// line requires the layout's root view to be a TextView.
		View v=activity.getLayoutInflater().inflate(R.layout.item_browser_recently, parent,false);
		((TextView)v).setText(getItem(position).getUrl());
		return v;
	}
	
	/**
	 * Replaces the reference outright instead of copying, so later changes to the passed list show
	 * up on the next redraw.
	 */
	public void updateData(ArrayList<WebDetail> listHistory) {
		this.listHistory = listHistory;
		notifyDataSetChanged();
	}

}
