/*
 * Shows the startup image and loads the saved channel lists into Const. It then opens
 * HomeTabActivity after three seconds, or at once when the image is tapped.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.utils.ImageLoaderUtils;

/**
 * 启动页：显示服务器配置的启动图片几秒（点击跳过），然后和广告页一样读出保存的频道并进入首页
 */
public class StartActivity extends Activity {
	private StartActivity mySelf = this;
	private Handler handler = new Handler();
	/**
	 * The timer and the tap share this, so either path starts home and finishes in the same way.
	 */
	private Runnable goHome = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(mySelf, HomeTabActivity.class));
			mySelf.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		ImageView startImg = (ImageView) findViewById(R.id.start_img);
		ImageLoaderUtils.displayImage(Global.getInstance().getInitImg(), startImg, R.drawable.image_default);
		startImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the pending post first keeps home from being started twice.
				handler.removeCallbacks(goHome);
				goHome.run();
			}
		});

		// 保存的频道，格式 "a|b|c|"
		String show = getSharedPreferences("Shared_show_channels_name", 0).getString("name", null);
		if (show != null)
			Const.TITLES = show.split("\\|");
		String gone = getSharedPreferences("Shared_gone_channels_name", 0).getString("name", null);
		if (gone != null)
			Const.TITLES_GONE = gone.split("\\|");

		handler.postDelayed(goHome, 3000);
	}

	@Override
	protected void onDestroy() {
		// Stops a pending launch once the screen is gone.
		handler.removeCallbacks(goHome);
		super.onDestroy();
	}
}
