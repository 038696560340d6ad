/*
 * Shows a web page in a full-screen WebView and sends every link the user follows to a new
 * SpecialDetialActivity instead of navigating in place. onCreate inflates the layout and hands the
 * anonymous webViewClient to initView, which configures the WebView and loads the "url" intent
 * extra. When a page finishes loading, the client calls functions on the page's ijmSDK JavaScript
 * object to apply the day or night theme.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrotix.util.Util;

public class SpecialDetialScrollActivity extends Activity {

	private WebView webView;
	/**
	 * Installed by onCreate through initView; it controls both link handling and the post-load
	 * theme calls.
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(SpecialDetialScrollActivity.this,
					SpecialDetialActivity.class);
			// The new activity gets the link plus two flags set to true, so every followed link
			// opens in its own screen with those options on.
			intent.putExtra("url", url);
			intent.putExtra("music_bug", true);
			intent.putExtra("is_share", true);
			startActivity(intent);
			// Returning true means this WebView does not load the link itself, so the page shown
			// here never changes.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The ijmVoid call is skipped only when the launching intent sets "noload_void" to
			// true; a missing extra defaults to false, so the call runs.
			if (!getIntent().getBooleanExtra("noload_void", false)) {
				view.loadUrl("javascript:ijmSDK.ijmVoid()");
			}
			// Runs after every finished page load, so each page gets the theme that Util.isDay()
			// reports at that moment.
			view.loadUrl(Util.isDay() ? "javascript:ijmSDK.ijmDay()"
					: "javascript:ijmSDK.ijmNight()");
		}

	};
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_detial_scroll);
		initView(webViewClient);
	}

	/**
	 * The client comes in as a parameter rather than being read from the field, so the caller
	 * picks which client is installed; onCreate passes the field.
	 */
	protected void initView(WebViewClient webViewClient) {

		webView = (WebView) findViewById(R.id.web_view);
		webView.setWebChromeClient(webChromeClient);
		webView.setWebViewClient(webViewClient);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSavePassword(false);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Loads whatever the intent put under "url"; the page-load callbacks above run after this.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
