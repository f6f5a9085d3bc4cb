/*
 * Supplies rows for a list of notes, where every element of the list must be a NotesBean or the
 * cast in getView fails. Each row shows the note text, shortened when it runs past 20 characters,
 * above the localized page label and the note's page number. The list is kept by reference, so
 * getCount and getItem always read the caller's current contents. Row views are recycled, and the
 * looked-up text views travel in each view's tag as a ViewHolder.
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

public class AddNoteAdapter extends BaseAdapter {
	ArrayList<Object> itemList;
	public Activity context;
	public LayoutInflater inflater;

	public AddNoteAdapter(Activity context, ArrayList<Object> itemList) {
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
		// Every row reports id 0, so callers cannot tell rows apart by id.
		return 0;
	}

	@SuppressLint({ "InflateParams", "ViewHolder" })
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered; the holder stored in the
		// tag spares the findViewById calls on reuse.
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

		NotesBean bean = (NotesBean)itemList.get(position);
		
		// Texts over 20 characters show their first 18 plus "..", so a 25-character note becomes
		// 20 characters; a note of exactly 20 characters is shown whole.
		if(bean.getNoted_text().length() > 20) {
			holder.title.setText(bean.getNoted_text().substring(0, 18) + "..");
		}else {
			holder.title.setText(bean.getNoted_text());
		}
		holder.dattime.setText(context.getResources().getString(R.string.page) + " " +
     bean.getPagenumber());

		return convertView;
	}

	public static class ViewHolder {
		TextView title, dattime;
	}
}
