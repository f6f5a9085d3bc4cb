/*
 * ArrayAdapter shows each string's toString in the layout's TextView, so layoutId must name a
 * layout whose root is a TextView.
 */
package com.minodex.lektz.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The TOC chapter list: one chapter label per row, shown in the row layout's root TextView.
 */
public class ItemsAdapter extends ArrayAdapter<String> {

	public ItemsAdapter(Context context, int layoutId, ArrayList<String> items) {
		super(context, layoutId, items);
	}
}
