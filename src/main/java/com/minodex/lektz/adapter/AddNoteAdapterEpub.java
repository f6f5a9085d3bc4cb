/*
 * Supplies rows for the list of notes made in an EPUB, reusing the PDF bookmark row layout, and
 * every element must be a NotesBean. The first line shows the note text, cut to its first 18
 * characters plus ".." once it is longer than 20. The second line shows the note's chapter name,
 * or the localized no-title string when that name is empty. Recycled rows keep their text views in
 * a ViewHolder set as the view's tag.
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

import com.minodex.lektz.bean.NotesBean;

import java.util.ArrayList;

public class AddNoteAdapterEpub extends BaseAdapter {
	ArrayList<Object> itemList;
	public Activity context;
	public LayoutInflater inflater;

	public AddNoteAdapterEpub(Activity context, ArrayList<Object> itemList) {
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
		// Inflation and lookups happen only for a fresh row; a recycled view brings its holder
		// back through getTag.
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

		NotesBean bean = (NotesBean) itemList.get(position);

		// A 30-character note shows as 18 characters followed by "..".
		if (bean.getNoted_text().length() > 20) {
			holder.title.setText(bean.getNoted_text().substring(0, 18) + "..");
		} else {
			holder.title.setText(bean.getNoted_text());
		}

		// An empty chapter name falls back to the noTitle resource rather than leaving the line
		// blank.
		if (bean.getChaptername().length() > 0) {
			holder.dattime.setText(bean.getChaptername());
		} else {
			holder.dattime.setText(context.getResources().getString(
					R.string.noTitle));
		}

		return convertView;
	}

	public static class ViewHolder {
		TextView title, dattime;
	}
}
