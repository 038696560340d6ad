/*
 * Shows a splash advertisement with a countdown before moving on to the home tabs. onCreate wires
 * the views, then initData sets up sharing, restores channel title lists from preferences into
 * Const, shows the bitmap that LoadingActivity prepared and starts a one-second timer. Each tick
 * decrements countDown on the UI thread; when it reaches 1 the shared bitmap is recycled and
 * cleared and HomeTabActivity opens. Tapping the image, or leaving and returning, also goes home.
 * Opening the share board stops the timer and its dismissal restarts it, and back presses are
 * ignored.
 */
package com.evrotix.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.LoadingActivity;
import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.entity.AdEntity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.DiskCache;
import com.evrotix.util.ImageUtil;
import com.evrotix.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AdActivity extends Activity implements View.OnClickListener{
    
	/**
	 * The first tick, one second after start, shows 4; the fourth tick brings it to 1, which
	 * triggers the jump home after about four seconds.
	 */
	private int countDown = 5;
    private TextView look_details;
    private ImageView imgAd;
    private AdEntity data;
    private TextView txtCountDown;
    private Timer timer = null;
    private TimerTask timerTask = null;
    
    
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		initView();
		initData();
	}
	
    private void initView(){
    	imgAd = (ImageView) findViewById(R.id.ad_img);
    	txtCountDown = (TextView) findViewById(R.id.txt_count_down);
    	look_details = (TextView) findViewById(R.id.look_details);
    	look_details.setVisibility(View.GONE);
    	findViewById(R.id.look_details).setOnClickListener(this);
    	findViewById(R.id.img_share).setOnClickListener(this);
    	imgAd.setOnClickListener(this);
    }

	private void initData() {
		UIUtils.initSharePlatforms(this, mController);
		getChannels();
		requestData();
		startTimer();
		mController.setShareBoardListener(new SocializeListeners.UMShareBoardListener() {

            @Override
            public void onShow() {

            }

            @Override
            public void onDismiss() {
                startTimer();
            }
        });
	}
	
	private void getChannels() {
		getShowChannel();
		getGoneChannel();
	}
	
	private void getShowChannel() {
		SharedPreferences sp = getSharedPreferences("Shared_show_channels_name", MODE_PRIVATE);
		String showChannels = sp.getString("name", null);
		if (null != showChannels) {
			// The stored value is pipe-separated, and | is escaped because split takes a regex;
			// "A|B|C" becomes three titles. With no stored value, Const.TITLES keeps whatever it
			// held before.
			Const.TITLES = showChannels.split("\\|");
		}
	}

	private void getGoneChannel() {
		SharedPreferences sp = getSharedPreferences("Shared_gone_channels_name", MODE_PRIVATE);
		String goneChannels = sp.getString("name", null);
		if (null != goneChannels) {
			// Same parsing as the shown channels; a missing preference leaves Const.TITLES_GONE
			// unchanged.
			Const.TITLES_GONE = goneChannels.split("\\|");
		}
	}

	private void requestData() {
		// Reads the static bitmap loaded by LoadingActivity; if it is null, the image view keeps
		// its layout default.
		if (LoadingActivity.bitmap != null) {
			Log.i(toString(), "adactivity-->获取到bitmap-->"+ LoadingActivity.bitmap.toString());
			imgAd.setImageBitmap(LoadingActivity.bitmap);
		} else {
			System.out.println("adactivity-->获取到bitmap为空-->");
		}
	}

	/**
	 * Tries the disk cache first; on a miss or a read error it loads through ImageLoader, stores
	 * the result in the cache, then shows it.
	 */
	private void loadImageFromCache(String imgUrl) {
		final DiskCache cache = DiskCache.getInstance();
		Bitmap bitmap=null;
		try {
			bitmap = ImageUtil.GetLocalOrNetBitmap(cache.getInputStream(imgUrl));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (bitmap != null) {
			imgAd.setImageBitmap(bitmap);
		} else {
			ImageLoader.getInstance().displayImage(imgUrl, imgAd, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					cache.store(imgUrl, loadedImage);
					imgAd.setImageBitmap(loadedImage);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ad_img:
			// Stopping first ensures that no pending tick can start HomeTabActivity a second time.
			stopTimer();
			startActivity(new Intent(this, HomeTabActivity.class));
			finish();
			break;
		// 分享时倒计时暂停，关闭分享面板后继续
		case R.id.img_share:
			stopTimer();
			mController.openShare(this, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * stopTimer nulls both fields, so the next call builds a fresh Timer and TimerTask; a
	 * cancelled Timer accepts no new tasks.
	 */
	private void startTimer(){
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new TimerTask() {

				public void run() {
					// TimerTask runs on the timer's own thread, so view updates and navigation are
					// posted to the UI thread.
					runOnUiThread(new Runnable() {

						@SuppressWarnings("deprecation")
						@Override
						public void run() {
							countDown--;
							txtCountDown.setText("跳过广告 "+countDown);
							if (countDown == 1) {
								// Cancelled before navigating so no later tick runs after finish.
								timer.cancel();
								if (null!=LoadingActivity.bitmap)
								{
									if (!LoadingActivity.bitmap.isRecycled())
									{
										// The shared bitmap is freed once the ad ends, and the
										// static is nulled so nothing else draws the recycled
										// pixels.
										LoadingActivity.bitmap.recycle();
									}
									LoadingActivity.bitmap = null;
									System.gc();
								}
								startActivity(new Intent(AdActivity.this, HomeTabActivity.class));
								finish();
							}
						}
					});
				}

			};
		}

		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 1000, 1000);
	}

	private void stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Also halts the countdown whenever the activity is hidden, for example behind another
		// screen.
		stopTimer();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning after being stopped skips the rest of the ad and goes straight home.
		startActivity(new Intent(this, HomeTabActivity.class));
		finish();
	}
	
	@Override
	public void onBackPressed() {
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		// Only request codes for which the share service holds an SSO handler are forwarded.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
}
