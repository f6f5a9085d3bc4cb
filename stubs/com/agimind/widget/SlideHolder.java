// Stand-in for the SlideHolder sliding-menu layout (com.agimind.widget), outside code:
// the layout's first child is the menu, shown over the content on its side while open.
package com.agimind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SlideHolder extends FrameLayout
{
	private View mMenu;

	public SlideHolder(Context context)
	{
		super(context);
	}

	public SlideHolder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The menu moves to the end of the drawing order, so it lies above the content when shown.
		mMenu = getChildAt(0);
		removeViewAt(0);
		addView(mMenu);
		mMenu.setVisibility(View.GONE);
	}

	/** A negative direction puts the menu on the right side, any other on the left. */
	public void setDirection(int direction)
	{
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mMenu.getLayoutParams();
		params.gravity = (direction < 0 ? Gravity.RIGHT : Gravity.LEFT) | Gravity.FILL_VERTICAL;
		mMenu.setLayoutParams(params);
	}

	public void open()
	{
		// The menu shows at once over the content, where the SlideHolder library slides the
		// content aside with an animation.
		mMenu.setVisibility(View.VISIBLE);
	}

	public void close()
	{
		mMenu.setVisibility(View.GONE);
	}

	public void toggle()
	{
		if (mMenu.getVisibility() == View.VISIBLE)
			close();
		else
			open();
	}
}
