// Stand-in for MuPDF's document view (com.artifex.mupdf): shows one page of its adapter at a
// time; a sideways fling turns the page, a pinch scales it. Subclasses hear of each step
// through the protected hooks.
package com.artifex.mupdf;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public class ReaderView extends ViewGroup implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener
{
	/* The page's zoom, 1 when unzoomed */
	public static float mScale = 1.0f;

	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	private Adapter mAdapter;
	private int mCurrent;
	private View mChild;
	private boolean mSettled;

	public ReaderView(Context context)
	{
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
	}

	public void setAdapter(Adapter adapter)
	{
		mAdapter = adapter;
		removeChild();
	}

	public int getDisplayedViewIndex()
	{
		return mCurrent;
	}

	/** Shows page i (0-based), kept within the adapter's pages. */
	public void setDisplayedViewIndex(int i)
	{
		mCurrent = Math.max(0, Math.min(i, mAdapter.getCount() - 1));
		onMoveToChild(mCurrent);
		removeChild();
	}

	/** Runs onChildSetup again on the page shown, e.g. after the search result changed. */
	public void resetupChildren()
	{
		if (mChild != null)
			onChildSetup(mCurrent, mChild);
	}

	/** Called on each page view made, with its index. */
	protected void onChildSetup(int i, View v)
	{
	}

	/** Called when page i becomes the displayed one. */
	protected void onMoveToChild(int i)
	{
	}

	/** Called once the page view shown is laid out and stays. */
	protected void onSettle(View v)
	{
	}

	/** Called when a settled page view goes. */
	protected void onUnsettle(View v)
	{
	}

	private void removeChild()
	{
		if (mChild != null && mSettled)
			onUnsettle(mChild);
		mChild = null;
		mSettled = false;
		mScale = 1.0f;
		removeAllViewsInLayout();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (mChild == null && mAdapter != null && mCurrent < mAdapter.getCount())
		{
			final View child = mAdapter.getView(mCurrent, null, this);
			mChild = child;
			addViewInLayout(child, 0, generateDefaultLayoutParams(), true);
			onChildSetup(mCurrent, child);
			post(new Runnable()
			{
				public void run()
				{
					if (child == mChild && !mSettled)
					{
						mSettled = true;
						onSettle(child);
					}
				}
			});
		}
		if (mChild != null)
		{
			mChild.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
			mChild.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	public void onShowPress(MotionEvent e)
	{
	}

	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return true;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	/** An unzoomed, mostly sideways fling turns the page: right to left to the next one. */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (mAdapter != null && mScale <= 1.0f && Math.abs(velocityX) > Math.abs(velocityY))
		{
			int i = mCurrent + (velocityX < 0 ? 1 : -1);
			if (i >= 0 && i < mAdapter.getCount())
				setDisplayedViewIndex(i);
		}
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		return true;
	}

	public boolean onScale(ScaleGestureDetector detector)
	{
		mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), 1.0f), 5.0f);
		if (mChild != null)
		{
			mChild.setScaleX(mScale);
			mChild.setScaleY(mScale);
		}
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
	}
}
