/*
 * Splash screen that runs startup work in a background task and moves to the next screen only
 * after two separate paths both report completion. LoadTask.doInBackground starts an asynchronous
 * ad request, sets up push notifications, creates the database manager, loads server config into
 * Global and restores a saved login. The ad path sets GetBitmapFinish, either after its image
 * thread finishes or at once when there is no ad or the request fails. onPostExecute sets
 * InitDataFinish after a one-second delay, or after the user answers the update dialog. Each path
 * calls startNextActivity, and only the call that finds both flags set opens the next screen; a
 * ten-second timer shows a slow-network toast if config loading has not finished by then.
 */
package com.evrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.application.APP;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.entity.AdEntity;
import com.evrotix.http.HttpUrl;
import com.evrotix.service.DownloadService;
import com.evrotix.ui.activity.AdActivity;
import com.evrotix.util.BitmapUtil;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.UIUtils;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends Activity {

	/*
	 * 微信登录参数
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 微信开发平台APP_ID
	/**
	 * Kept in a static field so the registered WeChat API object can be reached without a
	 * reference to this activity; it is recreated and registered on every onCreate.
	 */
	public static IWXAPI api;// 微信登录api对象

	LoadingActivity mySelf = this;
	ImageView loadingImageView, mainBg;
	AnimationDrawable loadingAnimation;// 加载动画
	/**
	 * Holds the first ad image fetched by loadImageFromCache; it is static so it stays reachable
	 * after this activity finishes.
	 */
	public static Bitmap bitmap = null;
	private Timer timer = null;
	private TimerTask timerTask = null;
	/**
	 * 图片读取完成标识
	 */
	private boolean GetBitmapFinish = false;

	/**
	 * 数据加载完成标识
	 */
	private boolean InitDataFinish = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		loadingImageView = (ImageView) findViewById(R.id.loading_image_view);
		mainBg = (ImageView) findViewById(R.id.main_bg);
		loadingAnimation = (AnimationDrawable) loadingImageView.getBackground();

		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);

		/**
		 * 复制LOGO图片到本地
		 */
		DiskCache dc = DiskCache.getInstance();
		String logoName = "EVROTIX_ICON.JPG";
		// The logo asset is copied into the disk cache only when the cache does not already hold
		// it. A failed copy is just logged, so startup continues without it.
		if (!dc.exists(logoName)) {
			InputStream is;
			try {
				is = getAssets().open("logo.png");
				dc.store(logoName, is);
			} catch (Exception e) {
				Log.e(toString(), e.toString());
			}
		}

		// 初始化执行负责数据
		LoadTask load = new LoadTask();
		// The startup task runs first, and the slow-network timer is armed right after it, so the
		// ten-second limit counts from the start of loading.
		load.execute(0);
		NetSlowTips();
		Util.initImageLoader(this, "evrotix");
	}

	private void NetSlowTips() {
		// A one-shot timer fires after 10000 ms and hops to the UI thread to show the toast. The
		// toast appears only when InitDataFinish is still false, so it is skipped once
		// onPostExecute's delayed runnable has run.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!InitDataFinish) {
							UIUtils.showToast(LoadingActivity.this,
									"网络好像出了点小问题~");
						}
					}
				});
			}
		};

		// 设定指定的时间time,此处为10000毫秒
		timer.schedule(timerTask, 10000);
	}

	/**
	 * Cancels both the timer and its task and nulls them, so calling this twice is harmless;
	 * onDestroy uses it so the toast cannot fire after the activity is gone.
	 */
	private void stopTimer() {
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
	protected void onResume() {
		super.onResume();
		// 延迟执行循环播放动画
		new Timer(false).schedule(new AnimationTimer(loadingAnimation), 100);
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		loadingAnimation.stop();
	}

	/**
	 * One-shot task that starts the given animation and then cancels itself, so the timer never
	 * runs it again.
	 */
	private static class AnimationTimer extends TimerTask {
		AnimationDrawable animation;

		public AnimationTimer(AnimationDrawable animation) {
			this.animation = animation;
		}

		@Override
		public void run() {
			animation.start();
			this.cancel();
		}
	}

	/**
	 * 初始化消息推送服务
	 */
	private void initPushService() {
		// 设置是否开启debug,发布时取消debug(logcat的输出)
		JPushInterface.setDebugMode(true);

		// 初始化
		JPushInterface.init(getApplicationContext());

		// 设置通知栏样式
		setStyleBasic();
		// Logs the push registration ID twice, once with the activity as context and once with the
		// application instance.
		System.out.println("-->极光设备号-->"
				+ JPushInterface.getRegistrationID(mySelf));

		System.out.println("-->极光设备号2-->"
				+ JPushInterface.getRegistrationID(APP.getInstance()));
	}

	/**
	 * 设置别名
	 * 
	 * @param alias
	 */
	private void setAlias(String alias) {
		System.out.println("设置别名-->" + alias);
		// When the callback reports response code 6002, the same alias is set again with no
		// callback, so the retry happens at most once.
		JPushInterface.setAlias(mySelf, alias, new TagAliasCallback() {

			@Override
			public void gotResult(int responseCode, String alias,
					Set<String> tags) {
				if (responseCode == 6002) {
					JPushInterface.setAlias(mySelf, alias, null);
				}
			}
		});
	}

	/**
	 * 设置消息栏样式
	 */
	private void setStyleBasic() {
		// Registers the notification style under builder ID 1, using the launcher icon,
		// auto-dismiss on tap and the default sound.
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.ic_launcher;// 指定状态栏的图标
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL; // 设置为自动消失
		builder.notificationDefaults = Notification.DEFAULT_SOUND; // 设置为铃音
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	/**
	 * 初始化数据库
	 */
	private void initDB() {
		Global g = Global.getInstance();
		g.setDBManger(new DBManager(mySelf));
	}

	/**
	 * 修改版本号，加载图片
	 */
	public void initLoad() {
		// Runs synchronously on the LoadTask background thread. It copies only the config keys
		// that are present into Global, and only when the response result is "1".
		OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
		parser.setKey("", "config");
		LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();

		Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
				.syncRequest("http://api.example/NewEvroTix/News_init.do", jl_params, parser);
		if (serviceMap.get("result").equals("1")) {// 请求成功
			Map<String, Object> resultMap = (Map<String, Object>) serviceMap
					.get("config");
			if (resultMap != null) {
				// -- 初始化图片
				if (resultMap.containsKey("init_img")) {
					// The image URL is switched from its "_s" form to its "_b" form: for example
					// "a_s.jpg" becomes "a_b.jpg". String.replace changes every occurrence.
					Global.getInstance().setInitImg(
							resultMap.get("init_img").toString()
									.replace("_s", "_b"));
				}

				// 修改版本号
				if (resultMap.containsKey("version")) {
					Global.getInstance().setServerVersion(
							resultMap.get("version").toString());
				}

				// 修改新客户端下载地址
				if (resultMap.containsKey("apkurl")) {
					Global.getInstance().setNewApkUrl(
							resultMap.get("apkurl").toString());
				}
				// Show type is switched on for any non-empty value, including "0". Nothing here
				// ever sets it back to false.
				if (resultMap.containsKey("isshowtype")
						&& !resultMap.get("isshowtype").toString().equals("")) {
					Global.getInstance().setShowType(true);
				}
				if (resultMap.containsKey("superstarurl")) {
					Global.getInstance().setSuperstarurl(
							resultMap.get("superstarurl").toString());
				}
			}
		}
	}

	/**
	 * 登录操作
	 */
	private void login() {
		// Restores a saved session from the same preferences file that a successful login writes
		// back to. Nothing is sent when the name, password and type all still hold their defaults.
		SharedPreferences spf = getSharedPreferences("evrotix_login",
				Context.MODE_APPEND);
		String loginname = spf.getString("loginname", "");
		String password = spf.getString("password", "");
		int loginType = spf.getInt("logintype", 0);
		Log.i("-->", "登录类型-->" + loginType);

		if (!loginname.equals("") || !password.equals("") || loginType != 0) {
			// Type 1 posts the stored login name and password. On result "1" it copies the user
			// details into Global and saves the login name back in lower case, so the next start
			// sends the lowercased form.
			if (loginType == 1) {// 一般登录
				OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
				parser.setKey("", "details");
				LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
				jl_params.put("password", password);
				jl_params.put("loginname", loginname);

				Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
						.syncRequest("https://api.example/NewEvroTix/User_login.do",
								jl_params, parser);
				if (serviceMap.get("result").equals("1")) {
					Map<String, Object> map = (Map<String, Object>) serviceMap
							.get("details");

					Global g = Global.getInstance();
					g.setUserid(Integer.parseInt(map.get("id").toString()));
					g.setUsername(map.get("username").toString());
					g.setLoginname(map.get("loginname").toString());
					g.setDepartname(map.get("departname").toString());
					g.setEncryption(map.get("encryption").toString());
					g.setUserimg(map.get("userimg").toString());
					g.setPhone(map.get("phone").toString());
					g.setMail(map.get("mail").toString());
					g.setScore(map.get("score").toString());

					SharedPreferences.Editor edit = spf.edit();
					edit.putString("loginname", loginname.toLowerCase());
					edit.putString("password", password);
					edit.commit();

					setAlias(loginname.toLowerCase());
				}
			} else if (loginType == 3 || loginType == 2) {
				// QQ或微博登录

				OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
				parser.setKey("", "details");
				LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
				jl_params.put("token", loginname);
				if (loginType == 3) {
					jl_params.put("type", "qq");
				} else {
					jl_params.put("type", "weibo");
				}

				Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
						.syncRequest("http://api.example/NewEvroTix/User_unionLogin.do",
								jl_params, parser);
				Log.d(toString(), "..................qq weibo serviceMap = "
						+ serviceMap);
				if (serviceMap.get("result").equals("1")) {
					Map<String, Object> map = (Map<String, Object>) serviceMap
							.get("details");

					Global g = Global.getInstance();
					g.setUserid(Integer.parseInt(map.get("id").toString()));
					g.setUsername(map.get("username").toString());
					g.setLoginname(map.get("loginname").toString());
					g.setDepartname(map.get("departname").toString());
					g.setEncryption(map.get("encryption").toString());
					g.setUserimg(map.get("userimg").toString());
					g.setPhone(map.get("phone").toString());
					g.setMail(map.get("mail").toString());
					g.setScore(map.get("score").toString());
					Log.d(toString(), "..................weibo getUserimg = "
							+ g.getUserimg());

					setAlias(loginname.toLowerCase());
				}

			} else if (loginType == 4) {
				Log.i("-->", "微信登录");
				SharedPreferences sharedPreferences = mySelf
						.getSharedPreferences("evrotix_login",
								Context.MODE_APPEND);
				String wx_username = sharedPreferences.getString("name", "");
				String wx_headimgurl = sharedPreferences.getString("headimgurl",
						"");
				String login_name = sharedPreferences
						.getString("loginname", "");
				String email = sharedPreferences.getString("email", "");
				String phone = sharedPreferences.getString("phone", "");
				Global g = Global.getInstance();
				g.setUsername(wx_username);
				g.setUserimg(wx_headimgurl);
				g.setLoginname(login_name);
				g.setMail(email);
				g.setPhone(phone);
				System.out.println("login_name-->" + login_name);
				System.out.println("email-->" + email);
				System.out.println("phone-->" + phone);
				System.out.println("wx_username-->" + wx_username);
				System.out.println("wx_headimgurl-->" + wx_headimgurl);
				setAlias(phone);
			}

		}
	}

	/**
	 * 请求广告
	 */
	private void requestAdData() {
		Log.i(toString(), "-->获取广告数据");
		// The request is asynchronous, so doInBackground goes on to its other steps at once. Every
		// outcome ends by setting GetBitmapFinish and calling startNextActivity.
		OkHttpClientManager.getAsyn(HttpUrl.getAdUrl(),
				new OkHttpClientManager.ResultCallback<AdEntity>() {
					@Override
					public void onError(Request request, Exception e) {
						// 没有广告也进入下一页
						GetBitmapFinish = true;
						startNextActivity();
					}

					@Override
					public void onResponse(AdEntity response) {
						Log.i(toString(), "-->完成获取广告数据");
						// An empty error string means success. A non-empty error is shown as a
						// toast and then handled like a missing ad, so startup is never blocked on
						// the ad.
						if (response.getError().equals("")) {
							// 没有广告图也进入下一页
							if (response.getGuides().isEmpty()) {
								onError(null, null);
							} else {
								// Only the first guide's image is loaded. Any later guides are
								// ignored here.
								loadImageFromCache(response.getGuides().get(0)
										.getImageUrl());
							}
						} else {
							UIUtils.showToast(LoadingActivity.this,
									response.getError());
							onError(null, null);
						}
					}
				});
	}

	/**
	 * 读取用户中心引导页面图片
	 */
	private void loadImageFromCache(final String imgUrl) {
		try {
			Log.i(toString(), "imgUrl-->" + imgUrl);
			// The bitmap is fetched on a separate thread, and GetBitmapFinish is set only after
			// the fetch returns, so the next screen opens with the static bitmap already assigned.
			new Thread() {
				@Override
				public void run() {
					bitmap = BitmapUtil.getBitmap(imgUrl);
					GetBitmapFinish = true;
					Log.i(toString(),
							"Loading-->读取bitmap-->" + bitmap);
					Log.i("-->", "-->图片初始化完成");

					startNextActivity();
				}
			}.start();
		} catch (Exception e) {
			Log.i(toString(), "exception-->" + e.getCause().toString());
			e.printStackTrace();
		}
	}

	class LoadTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Only requestAdData runs asynchronously; the later steps run one after another on
			// this thread. initDB comes before initLoad and login, so the database manager exists
			// before any later startup step runs.
			requestAdData(); // 请求广告数据
			initPushService(); // 初始化消息推送服务
			initDB(); // 初始化数据库
			initLoad(); // 初始化执行负责数据
			login(); // 登录

			return "执行完毕";
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i("-->", "-->初始化数据完成");
			// A server version that is null, "0" or "V4.1" counts as current and continues
			// startup. Any other value, such as "V4.2", opens the update dialog instead.
			if (Global.getInstance().getServerVersion() == null
					|| Global.getInstance().getServerVersion().equals("0")
					|| Global.getInstance().getServerVersion().equals("V4.1")) {
				if (result.equals("执行完毕")) {
					// The one-second delay holds the splash on screen before InitDataFinish is
					// set. Once it is set, whichever of the two paths finishes last opens the next
					// screen.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// 如果已完成数据加载成功，则进入主界面
							InitDataFinish = true;
							startNextActivity();
						}
					}, 1000);
				} else {
					Toast toast = Toast.makeText(
							mySelf.getApplicationContext(), result,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {// 有新版
				showUpServiceDialog();
			}
		}

		/**
		 * 是否进行升级
		 */
		private void showUpServiceDialog() {
			AlertDialog.Builder builder = new AlertDialog.Builder(mySelf);
			// The dialog cannot be dismissed without choosing, so one of the two buttons always
			// sets InitDataFinish and lets startup go on.
			builder.setCancelable(false);
			builder.setTitle("提示");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {// -- 升级
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.i("-->", "-->开始下载新版本");
							// 开启服务，用于更新apk
							Intent intent = new Intent();
							intent.setClass(LoadingActivity.this,
									DownloadService.class);
							// The download service is started and the app still moves to the next
							// screen, so the update runs in the background.
							mySelf.startService(intent);
							InitDataFinish = true;
							startNextActivity();
						}

					});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							InitDataFinish = true;
							startNextActivity();
						}
					});
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("有最新版的客户端，是否现在就更新？");
			builder.show();
		}
	}

	private void startNextActivity() {
		// Clearing GetBitmapFinish before posting means that any later call finds the condition
		// false, so the next screen is opened only once.
		if (InitDataFinish && GetBitmapFinish) {
			GetBitmapFinish = false;

			mySelf.runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = null;
					// A non-empty startup image URL from the config sends the user to
					// StartActivity; an empty one sends the user to AdActivity.
					if (!Global.getInstance().getInitImg().equals("")) {//进入启动页面
						Log.d(toString(), "进入示例启动页面。。。");
						intent = new Intent(getApplication(),
								StartActivity.class);
					} else {//进入新闻页面
						Log.d(toString(), "进入示例新闻页面。。。");
						intent = new Intent(getApplication(),
								AdActivity.class);
					}
					startActivity(intent);
					LoadingActivity.this.finish();
				}
			});
		}
	}
}
