/*
 * Wraps its first child with two text bars that sit just outside its top and bottom edges and
 * reveals them by scrolling the whole view. onInterceptTouchEvent watches a drag until pickPull
 * chooses a direction, and then onTouchEvent takes over the gesture. mDownY, mPull and mRefreshing
 * are shared by both handlers.
 */
package com.evrotix.pull;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds one scrollable view. Pulled down at its top past the header height it calls
 * OnHeaderRefreshListener; pulled up at its bottom past the footer height it calls
 * OnFooterRefreshListener. The bar stays shown until onHeaderRefreshComplete/onFooterRefreshComplete.
 */
public class PullToRefreshView extends FrameLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private final int mBarHeight;
	private final int mTouchSlop;
	private View mContent;
	private TextView mHeader;
	private TextView mFooter;
	private float mDownY;
	private int mPull; // 1: 下拉头部, -1: 上拉底部, 0: 无
	private boolean mRefreshing;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp in pixels; both bars use this height, and it is also the release distance that
		// starts a refresh.
		mBarHeight = (int) (50 * getResources().getDisplayMetrics().density);
		// Vertical movement below this many pixels picks no direction, so taps and small jitters
		// still reach the child.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Only the first child counts as the content; with no child this is null and canPull turns
		// pulling off.
		mContent = getChildAt(0);
		// 头部在顶边之上，底部在底边之下，拉动时滚入视野
		mHeader = bar("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight, Gravity.TOP);
		lp.topMargin = -mBarHeight;
		addView(mHeader, lp);
		mFooter = bar("上拉加载更多");
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, mBarHeight, Gravity.BOTTOM);
		lp.bottomMargin = -mBarHeight;
		addView(mFooter, lp);
	}

	private TextView bar(String text) {
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setText(text);
		return tv;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mHeaderListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mFooterListener = listener;
	}

	/**
	 * Until this or onFooterRefreshComplete runs, mRefreshing stays true and both touch handlers
	 * return false, so no new pull can start.
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		mHeader.setText("下拉刷新");
		scrollTo(0, 0);
	}

	public void onFooterRefreshComplete() {
		mRefreshing = false;
		mFooter.setText("上拉加载更多");
		scrollTo(0, 0);
	}

	private boolean canPull() {
		return !mRefreshing && mContent != null;
	}

	private void pickPull(float dy) {
		// A downward drag counts as a header pull only when the content is already at its top and
		// a header listener is set, so ACTION_UP never calls a null listener.
		if (dy > mTouchSlop && mHeaderListener != null && !mContent.canScrollVertically(-1)) {
			mPull = 1;
		} else if (dy < -mTouchSlop && mFooterListener != null && !mContent.canScrollVertically(1)) {
			mPull = -1;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0) {
				pickPull(ev.getY() - mDownY);
			}
			break;
		}
		// Once a direction is picked, returning true takes the rest of the gesture from the child,
		// which gets a cancel event.
		return mPull != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canPull()) {
			return false;
		}
		float dy = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPull = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPull == 0) {
				pickPull(dy);
			}
			// Example: at density 3 the bar is 150 px, so the release text appears once the finger
			// is 300 px past mDownY; moving back beyond the start gives zero, not a reverse
			// scroll.
			int distance = (int) Math.max(0, mPull * dy / 2); // 拉动距离减半，有阻力感
			if (mPull == 1) {
				scrollTo(0, -distance);
				mHeader.setText(distance >= mBarHeight ? "松开刷新" : "下拉刷新");
			} else if (mPull == -1) {
				scrollTo(0, distance);
				mFooter.setText(distance >= mBarHeight ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The direction is copied before the reset so that the next gesture starts fresh,
			// whichever branch runs.
			int pull = mPull;
			mPull = 0;
			// A release at least one bar height out parks the view with the header fully shown and
			// calls the listener; anything shorter springs back to zero.
			if (pull == 1 && -getScrollY() >= mBarHeight) {
				mRefreshing = true;
				scrollTo(0, -mBarHeight);
				mHeader.setText("正在刷新...");
				mHeaderListener.onHeaderRefresh(this);
			} else if (pull == -1 && getScrollY() >= mBarHeight) {
				mRefreshing = true;
				scrollTo(0, mBarHeight);
				mFooter.setText("正在加载...");
				mFooterListener.onFooterRefresh(this);
			} else {
				scrollTo(0, 0);
			}
			return true;
		}
		return true;
	}
}
