/*
 * Shows the files and folders of the file manager as rows with an icon, a name and a checkbox.
 * Ticking a checkbox flips the row's FileExplorerBean checked flag and keeps the hosting
 * FileManagerActivity's list of added book paths in step: the path is added once when checked and
 * removed when unchecked. The context therefore must be a FileManagerActivity. Row views are
 * recycled, and their views travel in a LibraryDeleteViewHolder stored as the row's tag.
 */
package com.minodex.lektz.adapter;

import minodex.lektz.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.minodex.lektz.activity.FileManagerActivity;
import com.minodex.lektz.bean.FileExplorerBean;
import com.minodex.lektz.util.AELUtil;

import java.util.ArrayList;

public class FileExplorerAdapter extends ArrayAdapter<FileExplorerBean> {

	/** The m context. */
	Context mContext;
	/**
	 * One inflater, created from the constructor's context, serves every row.
	 */
	private LayoutInflater inflater;

	/** Preferences for common objects. */
	SharedPreferences prefs_Common;

	/** arabic locale enable or not. */
	boolean arabic;

	/** The Fileexplorerviewholder. */
	LibraryDeleteViewHolder viewholder;
	
	/**
	 * Instantiates a new file explorer adapter.
	 * 
	 * @param context
	 *            context
	 * @param fileList
	 *            file list
	 * @param resLayout
	 *            the res layout
	 */
	public FileExplorerAdapter(Context context,
			ArrayList<FileExplorerBean> fileList, int resLayout) {
		// The file list goes to ArrayAdapter, which supplies the count and getItem for each
		// position.
		super(context, resLayout, fileList);

		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The bean for this position is captured as final so the click listener below acts on this
		// row's item.
		final FileExplorerBean item = getItem(position);

		ImageView img;
		TextView title;
		CheckBox checkBox;

		if (convertView == null) {
			// Preferences are read only when a new row is inflated; the language check compares
			// the stored "lang" value, which defaults to "en", with "ar".
			prefs_Common = AELUtil.getSharedPrefrenceInstance(mContext);
			arabic = prefs_Common.getString("lang", "en").equals("ar");

			convertView = inflater.inflate(R.layout.view_file_row, null);
			img = (ImageView) convertView.findViewById(R.id.imgViewLogo);
			title = (TextView) convertView.findViewById(R.id.txtViewTitle);

			checkBox = (CheckBox) convertView.findViewById(R.id.CheckBox01);

			// The new holder is kept in the tag so the else branch and the click listener can
			// reach this row's views later.
			convertView.setTag(new LibraryDeleteViewHolder(img, title, checkBox));

		} else {

			// The shared viewholder field is overwritten on each recycled bind, so it may point at
			// any row.
			viewholder = (LibraryDeleteViewHolder) convertView.getTag();
			checkBox = viewholder.getCheckBox();
			title = viewholder.getTextViewtitle();

			img = viewholder.getImageView();
		}

		// The row view is captured so the listener can read this row's own holder instead of
		// trusting the shared field.
		final View view = convertView;

		// The checkbox shows the bean's stored state, so a recycled row never keeps the tick of
		// the item it showed before.
		checkBox.setTag(item);
		checkBox.setChecked(item.isChecked());

		// A new listener replaces the old one on every bind, so a click always acts on the item
		// now shown.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item.toggleChecked();
				// The holder is reloaded from this row's view because the shared field may have
				// been set by another row since.
				viewholder = (LibraryDeleteViewHolder) view.getTag();
				viewholder.getCheckBox().setChecked(item.isChecked());

				if (viewholder.getCheckBox().isChecked()) {

					// The contains check keeps each path in the list only once, even after
					// repeated ticks.
					if (!((FileManagerActivity) mContext).getArrayAddedbook()
							.contains(item.getFilePath())) {

						((FileManagerActivity) mContext).getArrayAddedbook().add(
								item.getFilePath());
					}

				} else {

					if (((FileManagerActivity) mContext).getArrayAddedbook()
							.contains(item.getFilePath())) {

						((FileManagerActivity) mContext).getArrayAddedbook()
								.remove(item.getFilePath());

					}
				}

			}
		});

		title.setText(item.getFilename());

		// Type names match case-insensitively; a type other than epub, pdf or folder sets no
		// image.
		if ("epub".equalsIgnoreCase(item.getFiletype())) {
			img.setImageResource(R.drawable.epub_icon);
		} else if ("pdf".equalsIgnoreCase(item.getFiletype())) {
			img.setImageResource(R.drawable.pdf_icon);
		} else if ("folder".equalsIgnoreCase(item.getFiletype())) {
			img.setImageResource(R.drawable.folder_icon);
		}

		return convertView;

	}
}
