/*
 * Forwards every scroll change to one optional listener, after the WebView has handled it.
 */
package com.evrotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A WebView that reports its scrolling to a WebViewScrollInterface. */
public class MMWebView extends WebView {
	private WebViewScrollInterface mScrollListener;

	public MMWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Replaces any earlier listener; null stops the reports.
	 */
	public void setOnCustomScroolChangeListener(WebViewScrollInterface listener) {
		mScrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollListener != null) {
			mScrollListener.onSChanged(l, t, oldl, oldt);
		}
	}
}
