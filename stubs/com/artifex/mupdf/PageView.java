// Stand-in for MuPDF's page view (com.artifex.mupdf): page drawing is not rebuilt, so it shows a
// blank page with its number and the current search boxes.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.minodex.lektz.activity.PDFReaderActivity;

public class PageView extends View
{
	private final int mPage;
	private final PointF mSize;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF[] mSearchBoxes;

	/** page is 0-based; size is the page's size in points. */
	public PageView(Context context, int page, PointF size)
	{
		super(context);
		mPage = page;
		mSize = size;
		setBackgroundColor(Color.WHITE);
	}

	/** The page is drawn in full: the PDF screen's page becomes visible again. */
	public void addHq()
	{
		invalidate();
		if (getContext() instanceof PDFReaderActivity)
			PDFReaderActivity.setPDFVisible();
	}

	public void removeHq()
	{
		// No high-quality layer is drawn, so there is none to drop.
	}

	public void setSearchBoxes(RectF[] searchBoxes)
	{
		mSearchBoxes = searchBoxes;
		invalidate();
	}

	public void setLinkHighlighting(boolean highlight)
	{
		// Links are not drawn.
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(24 * getResources().getDisplayMetrics().density);
		canvas.drawText(String.valueOf(mPage + 1), getWidth() / 2f, getHeight() / 2f, mPaint);
		if (mSearchBoxes == null)
			return;
		// Boxes are in page points; the page fills the view.
		float sx = getWidth() / mSize.x;
		float sy = getHeight() / mSize.y;
		mPaint.setColor(0x80FFD700);
		for (RectF r : mSearchBoxes)
			canvas.drawRect(r.left * sx, r.top * sy, r.right * sx, r.bottom * sy, mPaint);
	}
}
