/*
 * Shows a web page in a WebView inside a fragment, with header buttons for a side menu, a scanner
 * screen and sharing. initView sets up the WebView and starts the load, and the client callbacks
 * then control what is visible. While a page loads, the page and share button are hidden; when it
 * finishes they reappear, the header takes the page title, and a day or night script function is
 * called. Links tapped in the page open in SpecialDetialActivity instead. initData prepares share
 * platforms and shows a one-time guide dialog, tracked by a preference flag.
 */
package com.evrotix.ui.fragment;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.ZxingActivity;
import com.evrotix.cc.ConstPrefer;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.ui.fragment.dialog.GuideUserDialog;
import com.evrotix.util.Util;
import com.evrotix.utils.PreferenceUtil;
import com.evrotix.utils.UIUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class InfoFragment extends BaseFragment {
	private TextView txtTitleName;
	private WebView webView;
	private LinearLayout shareLayout;
	private ProgressBar progress;
	/**
	 * Built once per fragment instance; setShareContent must fill it before openShare is called.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void prepareCreate(Bundle savedState) {
		setFragmentContentView(R.layout.fragment_info);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		findViewById(R.id.linear_user).setOnClickListener(this);
		findViewById(R.id.linear_scan).setOnClickListener(this);
		txtTitleName = (TextView) findViewById(R.id.txt_title_name);
		webView = (WebView) findViewById(R.id.web_view);
		shareLayout = (LinearLayout) findViewById(R.id.share_layout);
		progress = (ProgressBar) findViewById(R.id.progress);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(true);

		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		webView.loadUrl("http://portal.example/pages/baodating.jsp");

		shareLayout.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 配置需要分享的相关平台
		UIUtils.initSharePlatforms(getActivity(), mController);
		newGuide();
	}

	private void newGuide() {
		// The guide shows only while the stored int is 0, which is also the default when unset;
		// writing 1 afterwards keeps it from showing again until the preference is cleared.
		if (PreferenceUtil.getPreUtils(getActivity()).getInt(ConstPrefer.Pre_baodat, 0) == 0) {
			Bundle args = new Bundle();
			args.putInt(GuideUserDialog.GUIDE_USER_IMAGE, 0);
			GuideUserDialog.show(getChildFragmentManager(), args);
			PreferenceUtil.getPreUtils(getActivity()).put(ConstPrefer.Pre_baodat, 1);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.linear_user:
			((HomeTabActivity) getActivity()).showMenu();
			break;
		case R.id.linear_scan:
			startActivity(new Intent(getActivity(), ZxingActivity.class));
			break;
		case R.id.share_layout:

			// The current page title is passed for the first three text arguments, with an empty
			// string for the fourth.
			UIUtils.setShareContent(getActivity(), mController, txtTitleName.getText().toString(), txtTitleName.getText().toString(),
					txtTitleName.getText().toString(), "", "http://portal.example/pages/baodating.jsp");
			mController.openShare(getActivity(), false);

			break;
		default:
			break;
		}

	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Intent intent = new Intent(getActivity(), SpecialDetialActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("is_share", true);
			startActivity(intent);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Hidden until onPageFinished, so a half-rendered page and the share button are not
			// shown during loading.
			webView.setVisibility(View.GONE);
			shareLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			webView.setVisibility(View.VISIBLE);
			shareLayout.setVisibility(View.VISIBLE);
			txtTitleName.setText(view.getTitle().toString());
			// Runs after every finished load, including reloads from switchDayNight, so the page
			// theme follows Util.isDay().
			if (Util.isDay()) {
				view.loadUrl("javascript:ijmSDK.ijmDay()");
			} else {
				view.loadUrl("javascript:ijmSDK.ijmNight()");
			}

		}
	};

	// webViewProgress
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {

			// For values 0 to 99 the bar is visible and set; for example, 40 shows the bar at 40,
			// and 100 hides it.
			if (newProgress == 100) {
				progress.setVisibility(View.GONE);
			} else {
				if (progress.getVisibility() == View.GONE) {
					progress.setVisibility(View.VISIBLE);
				}
				progress.setProgress(newProgress);
			}

		}
	};

	public void switchDayNight() {
		// Reloading triggers onPageFinished again, which calls the day or night function for the
		// current time.
		webView.reload();
	}

	public void loadJs() {
		// ijmVoid is called first, then the day or night function, the same choice as in
		// onPageFinished.
		webView.loadUrl("javascript:ijmSDK.ijmVoid()");
		if (Util.isDay()) {
			webView.loadUrl("javascript:ijmSDK.ijmDay()");
		} else {
			webView.loadUrl("javascript:ijmSDK.ijmNight()");
		}
	}
}
