// Stand-in for MuPDF's page adapter (com.artifex.mupdf): one PageView per page of the core.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter
{
	private final Context mContext;
	private final MuPDFCore mCore;

	public MuPDFPageAdapter(Context context, MuPDFCore core)
	{
		mContext = context;
		mCore = core;
	}

	public int getCount()
	{
		return mCore.countPages();
	}

	public Object getItem(int position)
	{
		return null;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Ignores convertView and builds a new view, unlike MuPDF's adapter, which reuses it.
		return new PageView(mContext, position, mCore.getPageSize(position));
	}
}
