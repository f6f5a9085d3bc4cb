/*
 * Supplies rows for EPUB bookmarks, where every list element must be a BookmarkBean. Each row has
 * a single line: the localized chapter label, the bookmark's chapter id plus one, a dash and the
 * bookmark's title. Rows are recycled, and the title view is kept in a ViewHolder stored as the
 * view's tag. The list is held by reference, so size and items always come from the caller's
 * current list.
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

public class BookmarkAdapterEpub extends BaseAdapter {
	ArrayList<Object> itemList;
	public Activity context;
	public LayoutInflater inflater;

	public BookmarkAdapterEpub(Activity context, ArrayList<Object> itemList) {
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
		// Every row reports id 0.
		return 0;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Only a missing convertView causes inflation; otherwise the holder is read back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.view_bookmark_epub_item,
					null);

			holder.title = (TextView) convertView
					.findViewById(R.id.bookmarktitle);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final BookmarkBean bean = (BookmarkBean)itemList.get(position);
		// The chapter id is shown plus one, so id 0 appears right after the chapter label as 1;
		// there is no space between the label and the number unless the string resource has one.
		holder.title.setText(context.getResources().getString(R.string.chapter) + (bean.getChapterid()+1) + " - " + bean.getTitlename());
		
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
	}
}
