/*
 * Feeds a ListView from the caller's list: getCount and getItem read itemList directly, and
 * getView fills one row from the BookmarkBean at that position. The list is held by reference, not
 * copied, so changes the caller makes to it show after notifyDataSetChanged.
 */
package com.minodex.lektz.adapter;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.minodex.lektz.bean.BookmarkBean;

import java.util.ArrayList;

/**
 * Lists PDF bookmarks from a list of BookmarkBean items. Each row shows the page number and the
 * time the bookmark was taken.
 */
public class BookmarkAdapter extends BaseAdapter {
	/**
	 * Every element must be a BookmarkBean, because getView casts it and a different type throws
	 * ClassCastException.
	 */
	ArrayList<Object> itemList;
	public Activity context;
	public LayoutInflater inflater;

	public BookmarkAdapter(Activity context, ArrayList<Object> itemList) {
		super();
		this.context = context;
		this.itemList = itemList;
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so findViewById runs only when
		// a new row is inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_bookmark_pdf_item,
					null);

			holder.title = (TextView) convertView
					.findViewById(R.id.bookmarktitle);
			holder.dattime = (TextView) convertView
					.findViewById(R.id.bookmarktime);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		BookmarkBean bean = (BookmarkBean) itemList.get(position);
		// The label is the page string resource, a space and the number, so a bean with page 12
		// shows that word followed by " 12".
		holder.title.setText(context.getResources().getString(R.string.page) + " "
				+ bean.getPagenumber());
		holder.dattime.setText(bean.getDattime());

		return convertView;
	}

	public static class ViewHolder {
		TextView title, dattime;
	}
}
