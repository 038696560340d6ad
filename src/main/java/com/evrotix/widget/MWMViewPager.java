/*
 * Lets the parent view take over a touch gesture when the drag is mostly vertical, or pulls past
 * the first or last page, and otherwise keeps the horizontal drag for paging. The touch-down
 * position is stored in two fields. Each later move is measured against that stored point.
 */
package com.evrotix.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that lets its parent intercept touch events when the user drags
 * vertically, or drags past the first or last page; otherwise it keeps the
 * horizontal drag for itself.
 */
public class MWMViewPager extends ViewPager
{
	public MWMViewPager(Context context)
	{
		super(context);
	}

	public MWMViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Set only on ACTION_DOWN, so dx and dy are the total travel since the finger went down, not
	 * the step since the last move.
	 */
	private float mLastMotionX;
	private float mLastMotionY;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			final float dx = x - mLastMotionX;
			final float dy = y - mLastMotionY;

			if (Math.abs(dx) < Math.abs(dy))
			{
				getParent().requestDisallowInterceptTouchEvent(false);
				return super.dispatchTouchEvent(ev);
			}
			else if (this.getCurrentItem() == 0 && dx > 0)
			{
				getParent().requestDisallowInterceptTouchEvent(false);
				return super.dispatchTouchEvent(ev);
			}
			else if (this.getCurrentItem() == this.getAdapter().getCount() - 1
					&& dx < 0)
			{
				getParent().requestDisallowInterceptTouchEvent(false);
				return super.dispatchTouchEvent(ev);
			}

			break;

		}

		// Reached on ACTION_DOWN, on horizontal moves inside the page range, and on every other
		// action, all of which block parent interception.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
