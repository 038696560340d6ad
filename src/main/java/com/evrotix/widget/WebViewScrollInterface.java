package com.evrotix.widget;

/** Told by MMWebView each time its content scrolls. */
public interface WebViewScrollInterface {
	void onSChanged(int l, int t, int oldl, int oldt);
}
