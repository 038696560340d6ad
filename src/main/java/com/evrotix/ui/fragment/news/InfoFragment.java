/*
 * Hosts a fixed web page in a WebView with a progress bar and a share bar. Every link tapped
 * inside the page is opened in a separate detail activity instead of in place. When a page
 * finishes, its title is saved and a day or night script runs in it; the saved title then fills
 * the share content when the share bar is tapped. initView configures the WebView and starts the
 * load, and initData prepares the share platforms.
 */
package com.evrotix.ui.fragment.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evrotix.R;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class InfoFragment extends BaseFragment {
	private WebView webView;
	private LinearLayout shareLayout;
	/**
	 * Share controller from the share library, prepared in initData and used in onClick.
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private ProgressBar progress;
	/**
	 * Page title captured in onPageFinished; it stays null until the first page finishes.
	 */
	private String title;

	private WebViewClient webViewClient = new WebViewClient() {

		// 截获页面内的链接,在新页面中打开
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(getActivity(), SpecialDetialActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("is_share", true);
			startActivity(intent);
			// Returning true stops the WebView from loading the URL itself, so this fragment keeps
			// showing its first page.
			return true;
		}

		// The page and the share bar are hidden while loading. onPageFinished makes both
		// visible again.
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}

		public void onPageFinished(WebView view, String url) {
			webView.setVisibility(View.VISIBLE); 
			shareLayout.setVisibility(View.VISIBLE);
			// Kept for the share content built in onClick.
			title = view.getTitle().toString();
			// The mode script is picked from Util.isDay on every finish, so a reload after a
			// day/night switch applies the current mode.
			view.loadUrl(Util.isDay()?"javascript:ijmSDK.ijmDay()":"javascript:ijmSDK.ijmNight()");
		}

	};

	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Activity和Webview根据加载程度决定进度条的进度大小
			if (newProgress == 100) {
				// At 100 the bar is hidden; a later load with a lower value shows it again in the
				// else branch.
				progress.setVisibility(View.GONE);
			} else {
				if (progress.getVisibility() == View.GONE)
					progress.setVisibility(View.VISIBLE);
				progress.setProgress(newProgress);

			}
		}
	};

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_info);
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.web_view);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		// JavaScript must be on for the javascript: URLs run in onPageFinished and loadJs.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays available while the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(true);
		// Both clients are attached before loadUrl so the first load already gets the visibility
		// and progress handling.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl("http://app.example/page/baodating.jsp");
		
		// The fragment itself is the listener; onClick passes the click to the base class and then
		// filters by view id.
		shareLayout.setOnClickListener(this);

	}

	@Override
	protected void initData(Bundle savedInstanceState) {

		UIUtils.initSharePlatforms(getActivity(), mController);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.share_layout) {
			// The saved page title fills three of the share text arguments, and the same fixed
			// page address is the shared target.
			UIUtils.setShareContent(getActivity(), mController, title, title, title,"",
					"http://app.example/page/baodating.jsp");
			mController.openShare(getActivity(), false);
		}
	}

	public void switchDayNight() {
		// Reloading fires onPageFinished again, which runs the script for the current mode.
		webView.reload();
	}

	public void loadJs(){
		// Two scripts are queued to the page in this order: the fixed one first, then the one for
		// the current mode.
		webView.loadUrl("javascript:ijmSDK.ijmVoid()");
		webView.loadUrl(Util.isDay()?"javascript:ijmSDK.ijmDay()":"javascript:ijmSDK.ijmNight()");  
	}
	 
	
}
