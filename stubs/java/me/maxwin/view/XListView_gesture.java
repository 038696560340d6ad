// Stand-in for XListView_gesture: an XListView that leaves sideways swipes to its rows (the
// favourites rows reveal their delete button on a swipe) and scrolls only on vertical drags.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class XListView_gesture extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private final int slop;
	private float downX, downY;
	private boolean sideways;

	public XListView_gesture(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			sideways = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !sideways) {
			float dx = Math.abs(ev.getX() - downX);
			sideways = dx > slop && dx > Math.abs(ev.getY() - downY);
		}
		return !sideways && super.onInterceptTouchEvent(ev);
	}
}
