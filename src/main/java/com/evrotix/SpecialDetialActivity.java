/*
 * Shows a web page under a title bar, with optional sharing. onCreate binds the views and sets up
 * the WebView, then calls loadPage, which subclasses override to read their own extras. Both paths
 * end in show, which sets the title, wires the share button and loads the URL. An explicit title
 * stays fixed; otherwise the page's own title fills the bar.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrotix.entity.ProductEntity;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 专题/链接详情：网页加标题栏，可分享。WebUrlActivity 和 VideoDetailActivity 只换了参数。
 */
public class SpecialDetialActivity extends Activity {
	private SpecialDetialActivity mySelf = this;
	private WebView webView;
	private TextView titleTxt;
	private ProgressBar progress;
	/** 页面带背景音乐：离开时暂停 */
	private boolean musicBug;
	/**
	 * Used by the share button; its platforms are set up in show only when sharing is on.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special_detial);
		findViewById(R.id.title).setBackgroundResource(Util.isDay() ? R.drawable.title_bg : R.drawable.title_bg_night);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		progress = (ProgressBar) findViewById(R.id.progress);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});

		webView = (WebView) findViewById(R.id.web_view);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// A wide viewport with overview mode lays the page out at its own width and zooms it out
		// to fit the screen.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// 没有指定标题时用网页标题
				if (titleTxt.getTag() == null)
					titleTxt.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and shows again when the next page starts loading.
				progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
				progress.setProgress(newProgress);
			}
		});
		// Called last, because show needs titleTxt, the share view and webView to be bound
		// already.
		loadPage(getIntent());
	}

	/** extras: url, is_share, music_bug, product_entity（标题和分享内容取自商品） */
	protected void loadPage(Intent intent) {
		musicBug = intent.getBooleanExtra("music_bug", false);
		ProductEntity.Product product = (ProductEntity.Product) intent.getSerializableExtra("product_entity");
		if (product != null) {
			show(intent.getStringExtra("url"), product.getName(), intent.getBooleanExtra("is_share", false),
					product.getDescription(), product.getImageUrl());
		} else {
			show(intent.getStringExtra("url"), null, intent.getBooleanExtra("is_share", false), null, "");
		}
	}

	/** title 为空时显示网页标题；share 为 true 时显示分享按钮 */
	protected void show(final String url, String title, boolean share, final String content, final String imageUrl) {
		// The tag marks an explicit title, and onReceivedTitle leaves the text alone while it is
		// set.
		if (title != null && !title.equals("")) {
			titleTxt.setText(title);
			titleTxt.setTag(title);
		}
		View shareTxt = findViewById(R.id.share_txt);
		shareTxt.setVisibility(share ? View.VISIBLE : View.GONE);
		if (share) {
			UIUtils.initSharePlatforms(this, mController);
			shareTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the title at click time, so a page title that arrived later is shared
					// too.
					String title = titleTxt.getText().toString();
					UIUtils.setShareContent(mySelf, mController, title, content, content, imageUrl, url);
					mController.openShare(mySelf, false);
				}
			});
		}
		webView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history first and leaves the screen only when there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (musicBug)
			webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (musicBug)
			webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
