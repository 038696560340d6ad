/*
 * Lays out a full-size SlidingView above up to two side panels. The panels are measured and placed
 * at three quarters of the width, the left one flush left and the right one flush right, while the
 * SlidingView covers the whole area. Show and state calls go straight to the SlidingView, which
 * does the moving.
 */
package com.evlatix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The old home: the left and right panels lie behind a SlidingView, which holds the centre view
 * and scrolls aside to show a panel.
 */
public class SlidingMenu extends ViewGroup {
	private final SlidingView mSlidingView;
	private View mLeftView;
	private View mRightView;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSlidingView = new SlidingView(context);
		// Added first; each panel added later goes to index 0, so the SlidingView stays last and
		// is drawn on top of the panels.
		addView(mSlidingView);
	}

	public void setLeftView(View v) {
		mLeftView = putBehind(mLeftView, v);
		mSlidingView.setMenuView(v);
	}

	public void setRightView(View v) {
		mRightView = putBehind(mRightView, v);
		mSlidingView.setDetailView(v);
	}

	/**
	 * Removes the previous panel before adding the new one, so each side holds one child at a
	 * time.
	 */
	private View putBehind(View old, View v) {
		if (old != null) {
			removeView(old);
		}
		addView(v, 0);
		return v;
	}

	public void setCenterView(View v) {
		mSlidingView.setView(v);
	}

	public void showLeftView() {
		mSlidingView.showLeftView();
	}

	public void showRightView() {
		mSlidingView.showRightView();
	}

	public void showContentView() {
		mSlidingView.showContent();
	}

	/** 0: left panel shown, 1: right panel shown, 3: content shown, -1: not moved yet. */
	public int getMenuState() {
		return mSlidingView.getMenuState();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int panel = MeasureSpec.makeMeasureSpec(panelWidth(w), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View c = getChildAt(i);
			// Example: a width of 1080 gives the SlidingView 1080 and each panel 810; all children
			// get the exact height.
			c.measure(c == mSlidingView ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : panel, hs);
		}
	}

	// 面板宽度为屏幕的3/4，打开时仍露出1/4的内容
	private int panelWidth(int w) {
		return w * 3 / 4;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int pw = panelWidth(w);
		if (mLeftView != null) {
			mLeftView.layout(0, 0, pw, h);
		}
		if (mRightView != null) {
			// With w = 1080 and pw = 810, the right panel spans 270 to 1080.
			mRightView.layout(w - pw, 0, w, h);
		}
		mSlidingView.layout(0, 0, w, h);
	}
}
