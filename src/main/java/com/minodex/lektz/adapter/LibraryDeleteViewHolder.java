/*
 * Holds the checkbox, icon and title views of one file-explorer row, so a recycled row can be
 * refilled without looking its views up again. FileExplorerAdapter creates one per inflated row
 * and stores it as the view's tag.
 */
package com.minodex.lektz.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class LibraryDeleteViewHolder {
	private CheckBox checkBox;
	private ImageView img;
	private TextView title;

	/**
	 * With this constructor all three views stay null until their setters are called.
	 */
	public LibraryDeleteViewHolder(){
		
	}
	
	public LibraryDeleteViewHolder(ImageView imageview, TextView textview, CheckBox checkBox) {
		this.checkBox = checkBox;
		this.title = textview;
		this.img = imageview;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}

	public TextView getTextViewtitle() {
		return title;
	}

	public void setTextViewtitle(TextView textView) {
		this.title = textView;
	}

	public ImageView getImageView() {
		return img;
	}

	public void setImageView(ImageView im) {
		this.img = im;
	}
	

}
