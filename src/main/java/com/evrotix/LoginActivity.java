/*
 * Signs a user in to the app and stores the resulting account in the shared `Global` singleton,
 * either with a typed name and password or through Weibo, QQ or WeChat. Each path ends in one of
 * three AsyncTasks that posts to a login endpoint through `HttpUtil.syncRequest`. On a `result` of
 * "1" the task copies the returned `details` map into `Global`, saves credentials plus a
 * `logintype` code to the `evrotix_login` preferences, registers a push alias with JPush and
 * closes the screen. QQ login chains two SDK callbacks before its task starts, and a separate
 * schedule-sync task reports back through `handler`.
 */
package com.evrotix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.db.Programme;
import com.evrotix.receiver.AlarmReceiver;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 * 
 */
public class LoginActivity extends Activity {
	/**
	 * Lets the anonymous listeners and inner tasks reach the activity without qualifying
	 * `LoginActivity.this`.
	 */
	private LoginActivity mySelf = this;
	private LinearLayout back_layout; // 标题栏返回按钮
	private Button loginBtn;
	private ProgressBar loadingPb;
	private EditText loginnametxt; // 用户名
	private EditText loginpwdtxt; // 密码
	private TextView register_txt;	//注册
	private TextView fogetpwd_txt;	//忘记密码
	private String loginname = "";   //用户名
	private String password = "";	//密码
	/**
	 * Set when a password login starts and cleared in either branch of `LoadTask.onPostExecute`,
	 * so repeated taps on the button cannot start a second request while one is running.
	 */
	private boolean islogin = false; // 是否登录
	private RelativeLayout rl_title;
	private ImageView sina_iv,wx_iv,qq_iv;//新浪微博、微信、QQ登录按钮
	private LinearLayout sina_layout,qq_layout,wx_layout;//新浪微博、QQ、微信登录按钮
	/**
	 * Read once in `onResume` to prefill the name field, then reset to "" so the same name is not
	 * written again on the next resume.
	 */
	public static String register_user_name = "";//注册用户名
	/**
	 * Checked in `onResume`; when it is true the screen opens `BasicActivity` and finishes itself,
	 * which is how a WeChat login completed elsewhere leaves this screen.
	 */
	public static boolean needFinish = false;//是否需要关闭此界面
	private ProgressDialog progressDialog; // 进度条
	private AlarmManager alarmManager; // 闹钟管理器
	ProgressDialog dialog = null;
	 private UMSocialService mController = UMServiceFactory
	            .getUMSocialService("com.umeng.login");
	 /*****************  QQ登录 *******************/
	 public static QQAuth mQQAuth;
	 Tencent mTencent = null;
	 private UserInfo mInfo;
	 private TextView mTokenText;
	 /**
	  * The QQ access token is filled by `BaseUiListener.onComplete` and is later sent by
	  * `QQLoadTask` and used as the saved login name and the push alias.
	  */
	 private String qq_openId = "";
	 private String qq_access_token = "";
	 private String qq_nick_name = "";
	 
	 DBManager db = Global.getInstance().getDBManager();	//数据库管理器
	 /**
	  * Each entry must carry the keys `id`, `pid`, `title`, `content`, `push_dt` and `tipsdate`,
	  * because `SyncProgrammeTask` reads all of them with `toString()` or `parseInt`.
	  */
	 private List<Map<String, Object>> listProgramme = new ArrayList<Map<String,Object>>();//当前登录用户名下所有日程
	/**
	 * 第三方登录回调函数
	 */
	Handler mHandler = new Handler() {
		// Receives message 0 from the QQ user-info callback, so the progress dialog and
		// `QQLoadTask` are created on the handler's thread rather than inside the SDK callback.
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The token is only set when the QQ login response contained `access_token`, so an
				// empty value means there is nothing to exchange with the server.
				if(!qq_access_token.equals("")){
					progressDialog = ProgressDialog.show(mySelf, null, "正在获取个人信息，请稍后....");
					QQLoadTask task = new QQLoadTask();
					task.execute(0);
				}
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		rl_title = (RelativeLayout) findViewById(R.id.title);
		mTokenText = (TextView) findViewById(R.id.mTokenText);
		
		back_layout = (LinearLayout) findViewById(R.id.back_layout);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginnametxt = (EditText) findViewById(R.id.login_name);
		loginpwdtxt = (EditText) findViewById(R.id.login_pwd);
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);
		loadingPb.setVisibility(View.GONE);
		bg_dayornight();
		
		register_txt = (TextView)findViewById(R.id.register_txt);
		fogetpwd_txt = (TextView)findViewById(R.id.fogetpwd_txt);
		
		sina_iv = (ImageView) findViewById(R.id.sina_iv);
		qq_iv = (ImageView) findViewById(R.id.qq_iv);
		wx_iv = (ImageView)findViewById(R.id.wx_iv);
		
		sina_layout = (LinearLayout) findViewById(R.id.sina_layout);
		qq_layout = (LinearLayout) findViewById(R.id.qq_layout);
		wx_layout = (LinearLayout) findViewById(R.id.wx_layout);
		
		back_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);	
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a request is running, taps on the button are ignored; inputs are trimmed,
				// so a field holding only spaces counts as empty.
				if (!islogin) {
					loginname = loginnametxt.getText().toString().trim();
					password = loginpwdtxt.getText().toString().trim();
					// The name is checked before the password, so a form with both fields empty
					// shows only the name prompt.
					if (loginname.equals("")) {
						Toast toast = Toast.makeText(mySelf, "请输入邮箱或者中脉账号", Toast.LENGTH_SHORT);
						toast.show();
					} else if (password.equals("")) {
						Toast toast = Toast.makeText(mySelf, "请输入密码", Toast.LENGTH_SHORT);
						toast.show();
					} else {
						// The flag and spinner are set before `execute` so the guard above is
						// already closed when the background work begins.
						islogin = true;
						loadingPb.setVisibility(View.VISIBLE);
						LoadTask loadTask = new LoadTask();
						loadTask.execute(0);
					}
				}
			}
		});

		register_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mySelf, RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}
		});

		fogetpwd_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mySelf, ForgetPwdActivity.class);
				startActivity(intent);
			}
		});
		
		
		sina_iv.setOnClickListener(sinaClick);
		sina_layout.setOnClickListener(sinaClick);
		
		//QQ登录API授权创建
		mQQAuth = QQAuth.createInstance(Const.QQ_APP_ID, getApplicationContext());
		mTencent = Tencent.createInstance(Const.QQ_APP_ID, this);
		
		wx_iv.setOnClickListener(wxClick);
		wx_layout.setOnClickListener(wxClick);
		
		qq_iv.setOnClickListener(qqClick);
		qq_layout.setOnClickListener(qqClick);
	}
	
	/**
	 * 微博登录事件监听器
	 */
	View.OnClickListener sinaClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doOauthVerify();
		}
	};
	/**
	 * 微信登录
	 */
	View.OnClickListener wxClick = new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			// The WeChat request goes through the shared API object owned by `LoadingActivity`;
			// its reply is not handled in this class, and this screen only reacts later through
			// `needFinish` in `onResume`.
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			LoadingActivity.api.sendReq(req);
		}
	};

	/**
	 * QQ登证
	 */
	View.OnClickListener qqClick = new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			qqLogin();
		}
	};
	/**
	 * 授权。如果授权成功，则获取用户信息
	 */
	private void doOauthVerify() {
		mController.doOauthVerify(this, SHARE_MEDIA.SINA,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						// Authorization is treated as successful only when the returned bundle has
						// a non-empty `uid`; errors, cancels and start events do nothing.
						if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
							UIUtils.showToast(mySelf,"授权成功");
							getPlatformInfo();
						} else {
							UIUtils.showToast(mySelf,"授权失败");
						}
					}
					
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}
	/**
	 * 获取授权平台数据开始
	 */
	private void getPlatformInfo() {
		mController.getPlatformInfo(this, SHARE_MEDIA.SINA, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only an HTTP-style status of 200 with a non-null map stores the
						// nickname, token and avatar in `Global` and starts `WeiboLoadTask`, which
						// reads the token back from `Global`.
						if (status == 200 && info != null) {
							Global.getInstance().setSina_user_name((String)info.get("screen_name"));//获取用户昵称
							Global.getInstance().setSina_access_token((String)info.get("access_token"));
							Global.getInstance().setSina_imgage_url((String)info.get("profile_image_url"));
							WeiboLoadTask task = new WeiboLoadTask();
							task.execute(0);
						}
					}
				});
	}
	/**
	 * 获取QQ个人信息
	 */
	public void qqLogin() {
		// With no valid session, the SDK login runs and its success flows through
		// `BaseUiListener.onComplete`, which saves the token, then `doComplete`, which fetches the
		// user profile.
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {

				@Override
				protected void doComplete(JSONObject values) {
					updateUserInfo();
				}

			};
			mQQAuth.login(this, "all", listener);
		} else {
			// With a session already valid, the session is logged out first and then the profile
			// fetch is attempted.
			if (mQQAuth != null) {
				mQQAuth.logout(this);
			}
			updateUserInfo();
		}
	}
	
	/**
	 * 获取QQ登录的个人信息
	 */
	private void updateUserInfo() {
		// The profile is requested only while the session is valid; otherwise nothing happens and
		// no login task starts.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					try {
						// The QQ nickname and avatar are stored in the same `Global` fields the
						// Weibo path uses; a missing key throws `JSONException`, which is caught,
						// so message 0 is still sent.
						JSONObject object=new JSONObject(response.toString());
						Global.getInstance().setSina_user_name((String)object.get("nickname"));//获取用户昵称
						Global.getInstance().setSina_imgage_url((String)object.get("figureurl_qq_2"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onCancel() {

				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);

		}
	}
	/**
	 * Shared callback for the QQ login dialog: it captures `access_token` when present and then
	 * hands the response to `doComplete`, which subclasses override; errors and cancels are
	 * ignored.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
			// The cast assumes the SDK delivers a `JSONObject`; any other type would throw
			// `ClassCastException` here.
			JSONObject json=(JSONObject) response;
			if (json.has("access_token")) {
				try {
					qq_access_token = json.getString("access_token");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			doComplete((JSONObject) response);
		}

		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {

		}

		@Override
		public void onCancel() {
		}
	}
	/**
	 * 判断当前时间段设置标题栏背景
	 */
	private void bg_dayornight() {
		// Chooses the day or night title background from `Util.isDay()` once in `onCreate`; it is
		// not recomputed if the screen stays open across the switch.
		if(Util.isDay()){
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		}else{
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/**新浪*/
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	private void setAlias(String alias) {
		JPushInterface.setAlias(mySelf, alias ,new TagAliasCallback(){
			@Override
			public void gotResult(int responseCode, String alias,
					Set<String> tags) {
				// When the callback reports code 6002, the alias is set again once with no
				// callback, so a repeated 6002 does not loop.
				if( responseCode == 6002 ){
					JPushInterface.setAlias(mySelf, alias, null);
				}
			}
		});
	}
	
	/**
	 * Cancelling only works when the `PendingIntent` matches the one used to set the alarm: same
	 * receiver class, action (the title), type "user" and request code (the id); the `id` extra is
	 * not part of that match.
	 */
	private void cancelAlrm(int id,String title) { // id为这个日程的id，title为日程标题
		Intent intent = new Intent(mySelf, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.setAction(title);	//这个Action和下面的Type共同标明这个Intent，如果不设置如果执行两个相同的setAlaram，那么第二个适配的intent会覆盖前面的intent,导致只有可能最后一个intent会执行。
		intent.setType("user");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mySelf, id, intent, 0);
		alarmManager.cancel(pendingIntent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if(!register_user_name.equals("")){
			loginnametxt.setText(register_user_name);
			register_user_name = "";
		}
		// The started `BasicActivity` replaces this screen, and `finish` keeps the login screen
		// off the back stack.
		if(needFinish){
			Log.i("-->", "微信登录返回");
			startActivity(new Intent(mySelf,
					BasicActivity.class));
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Password login: posts `loginname` and `password`, fills `Global` from `details` on success,
	 * and returns "1" or "0" to `onPostExecute`, with the server's `msg` kept in `tips` for the
	 * failure toast.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		String tips = "";

		@Override
		protected String doInBackground(Integer... params) {
			String result = "0";
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "details");

			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("password", password);
			jl_params.put("loginname", loginname);
			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("https://api.service.example/NewEvroTix/User_login.do", jl_params,
							parser);
			// Any `result` other than "1" counts as failure; a `details` map missing one of the
			// read keys would throw on `toString()` or `parseInt`.
			if (serviceMap.get("result").equals("1")) {
				Map<String, Object> map = (Map<String, Object>) serviceMap
						.get("details");
				Global g = Global.getInstance();
				g.setUserid(Integer.parseInt(map.get("id").toString()));
				g.setUsername(map.get("username").toString());
				g.setLoginname(map.get("loginname").toString());
				g.setDepartname(map.get("departname").toString());
				g.setEncryption(map.get("encryption").toString());
				g.setUserimg(map.get("userimg").toString());//用户头像
				g.setPhone(map.get("phone").toString()); // 用户电话
				g.setMail(map.get("mail").toString()); //用户邮箱
				g.setScore(map.get("score").toString()); // 会员积分
				
				// 登录成功后将登录信息保存到配置文件中
				SharedPreferences spf = getSharedPreferences("evrotix_login",
						MODE_APPEND);
				// The saved `logintype` tells the three login paths apart: 1 for password, 2 for
				// Weibo and 3 for QQ, with name and password fields reused to hold a token and a
				// marker string for the social paths.
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("loginname", loginname.toLowerCase());
				edit.putString("password", password); 
				edit.putInt("logintype", 1);
				edit.commit();
				result = "1";
			} else {
				tips = serviceMap.get("msg").toString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the guard flag and spinner are reset so the user can retry, and the
			// server message is shown.
			if (result.equals("0")) {
				islogin = false;
				loadingPb.setVisibility(View.GONE);
				Toast toast = Toast.makeText(mySelf, tips, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				islogin = false;
				// The push alias is the lower-cased login name, the same value saved to
				// preferences, so the alias and saved login agree regardless of typed case.
				setAlias(loginname.toLowerCase());
				//显示登录成功
				Toast toast = Toast.makeText(mySelf, "登录成功", Toast.LENGTH_SHORT);
				toast.show();
				Global.getInstance().sendRightMenuFragment(0);
				Global.getInstance().sendMainBoardResume();
				MainBoardActivity.isRefreshView = true;
				mySelf.finish();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Weibo login: exchanges the token stored in `Global` by `getPlatformInfo` for an app account
	 * using `type` "weibo"; success saves logintype 2.
	 */
	class WeiboLoadTask extends AsyncTask<Integer, Integer, String> {
		String tips = "";

		@Override
		protected String doInBackground(Integer... params) {
			String result = "0";
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "details");

			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("token", Global.getInstance().getSina_access_token());
			jl_params.put("type", "weibo");
			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("http://api.service.example/NewEvroTix/User_unionLogin.do", jl_params,
							parser);
			Log.d(toString(), "..................weibo result = "+serviceMap.get("result"));
			if (serviceMap.get("result").equals("1")) {
				Map<String, Object> map = (Map<String, Object>) serviceMap
						.get("details");
				Global g = Global.getInstance();
				g.setUserid(Integer.parseInt(map.get("id").toString()));
				g.setUsername(map.get("username").toString());
				g.setLoginname(map.get("loginname").toString());
				g.setDepartname(map.get("departname").toString());
				g.setEncryption(map.get("encryption").toString());
				g.setUserimg(map.get("userimg").toString());//用户头像
				g.setPhone(map.get("phone").toString()); // 用户电话
				g.setMail(map.get("mail").toString()); //用户邮箱
				g.setScore(map.get("score").toString()); // 会员积分
				
				// 登录成功后将登录信息保存到配置文件中
				SharedPreferences spf = getSharedPreferences("evrotix_login",
						MODE_APPEND);
				SharedPreferences.Editor edit = spf.edit();
				// For this path the token itself is stored as the login name and "weibo" as the
				// password.
				edit.putString("loginname", Global.getInstance().getSina_access_token());
				edit.putString("password", "weibo"); 
				edit.putInt("logintype", 2);
				edit.commit();
				result = "1";
			} else {
				tips = serviceMap.get("msg").toString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("0")) {
				Toast toast = Toast.makeText(mySelf, tips, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Unlike the password path, success here refreshes the left menu instead of the
				// right menu and main board, and shows no success toast.
				setAlias(Global.getInstance().getSina_access_token());
				Global.getInstance().sendLeftMenuResume(0);
				mySelf.finish();
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * QQ login: sends the captured QQ token with `type` "qq"; success saves logintype 3 with the
	 * token as login name.
	 */
	class QQLoadTask extends AsyncTask<Integer, Integer, String> {
		String tips = "";

		@Override
		protected String doInBackground(Integer... params) {
			String result = "0";
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "details");

			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("token", qq_access_token);
			jl_params.put("type", "qq");
			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("http://api.service.example/NewEvroTix/User_unionLogin.do", jl_params,
							parser);
			if (serviceMap.get("result").equals("1")) {
				Map<String, Object> map = (Map<String, Object>) serviceMap
						.get("details");
				Global g = Global.getInstance();
				g.setUserid(Integer.parseInt(map.get("id").toString()));
				g.setUsername(map.get("username").toString());
				g.setLoginname(map.get("loginname").toString());
				g.setDepartname(map.get("departname").toString());
				g.setEncryption(map.get("encryption").toString());
				g.setUserimg(map.get("userimg").toString());//用户头像
				g.setPhone(map.get("phone").toString()); // 用户电话
				g.setMail(map.get("mail").toString()); //用户邮箱
				g.setScore(map.get("score").toString()); // 会员积分
				
				// 登录成功后将登录信息保存到配置文件中
				SharedPreferences spf = getSharedPreferences("evrotix_login",
						MODE_APPEND);
				SharedPreferences.Editor edit = spf.edit();
				edit.putString("loginname", qq_access_token);
				edit.putString("password", "qq"); 
				edit.putInt("logintype", 3);
				edit.commit();
				result = "1";
			} else {
				tips = serviceMap.get("msg").toString();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Closes the dialog opened by `mHandler` before either branch, so it is dismissed on
			// both success and failure.
			progressDialog.dismiss();
			if (result.equals("0")) {
				Toast toast = Toast.makeText(mySelf, tips, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				setAlias(qq_access_token);
				Global.getInstance().sendLeftMenuResume(0);
				mySelf.finish();
				super.onPostExecute(result);
			}
		}
	}
	
	
	/**
	 * 捕捉返回事件按钮
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;
		// Back finishes the screen with the reverse slide animation and consumes the key; other
		// keys go to the superclass.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			mySelf.finish();
			overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
			isBack = true;
			break;
			default:
				isBack = super.onKeyUp(keyCode, event);
		}
		return isBack;
	}
	
	
	/**
	 * 同步日程
	 * 
	 */
	class SyncProgrammeTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Sends every schedule in `listProgramme` to the server as pipe-joined fields, and on
		 * success replaces the local schedules with the server's list; it reports the outcome to
		 * `handler` as message 1 or 2.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			String result = "0";
			List<String> listids = new ArrayList<String>();		//本地所有日程ID数组
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期格式化
			String pids = "";
			String title = "";
			String content = "";
			String push_dt = "";
			String remind_dt = "";
			// Each field gets its value plus a trailing "|", so two items titled A and B give
			// "A|B|"; with an empty list every field is sent as "".
			if(listProgramme.size() > 0){
				for (Map map : listProgramme) {			
					listids.add(map.get("id").toString());
					// 取消日程闹钟
					cancelAlrm(Integer.parseInt(map.get("id").toString()),map.get("title").toString());
				
					pids += map.get("pid")+"|";
					title += map.get("title")+"|";
					content += map.get("content")+"|";
					push_dt += map.get("push_dt").toString()+"|";
					
					Calendar cal = Calendar.getInstance();
					try {
						// A `tipsdate` of exactly 30 means minutes and any other value means days:
						// with a push time of 10:00:00, 30 gives 09:30:00, while 2 gives the same
						// time two days earlier.
						int backDay = Integer.parseInt(map.get("tipsdate").toString());
						cal.setTime(sdf.parse(map.get("push_dt").toString()));	
						if(backDay == 30){//提前30分钟
							cal.add(Calendar.MINUTE, -backDay);	
						}else{//天
							cal.add(Calendar.DAY_OF_YEAR, -backDay);
						}
					} catch (ParseException e) {
						Log.e(toString(), e.toString());			
					}
					// If `push_dt` fails to parse, the calendar still holds the current time, so
					// the reminder sent is "now" minus nothing.
					remind_dt += sdf.format(cal.getTime())+"|";//计算出提醒时间
				}
			}
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("item", "");
			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("id", pids);
			jl_params.put("title", title);
			jl_params.put("content", content);
			jl_params.put("push_dt", push_dt);
			jl_params.put("remind_dt", remind_dt);
			jl_params.put("encryption", Global.getInstance().getEncryption());

			Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil
					.syncRequest("http://api.service.example/NewEvroTix/Calendar_syncProgramme.do", jl_params,
							parser);
			// Local data is changed only after the server confirms with "1"; on failure the local
			// rows stay, but their alarms have already been cancelled.
			if (serviceMap.get("result").equals("1")) {
				result = "1";//同步成功
				//删除本地的日程信息
				if(listids.size()>0){
					// The uploaded rows are deleted by local id, then all server-sourced rows for
					// the current user are cleared, so the insert below does not duplicate
					// entries.
					for (String id : listids) {
						db.deleteProgramme(Integer.parseInt(id));
	        		}
				}
				//删除本地服务端的数据（当前登录用户的日程）
				db.deleteServiceProgramme(Global.getInstance().getUserid());
				List<Map<String, Object>> servicelist = (List<Map<String, Object>>) serviceMap.get("list");
				
				//插入服务端的日程到sqllite中
				if(servicelist.size() > 0){
					for (Map map : servicelist) {
						Programme pro = new Programme();
						pro.pid = Integer.parseInt(map.get("id").toString());
						pro.title = map.get("title").toString();
						pro.descs = map.get("desc").toString();
						try {
							pro.pushdt = sdf.parse(map.get("push_dt").toString());		//提醒时间
						} catch (ParseException e) {
							Log.e(toString(), "服务端日程输入插入sqllite异常："+e.getMessage());
						}
						pro.contents = map.get("content").toString();
						pro.state = 0;		//表示上提醒闹钟
						pro.createdt = new Date();
						// `tipsdate` is recomputed from the server's remind and push times, so it
						// returns to the minutes-or-days form used in the upload loop above.
						pro.tipsdate = Util.calculateTipsTime(map.get("remind_dt").toString(),map.get("push_dt").toString());//计算提前多少分钟或者多少天
						pro.userid = Integer.parseInt(map.get("userid").toString());
						pro.issync = 0;			//是否同步过(0同步过，1没同步过)
						pro.newsid = Integer.parseInt(map.get("newsid").toString()); //闹钟与这个ID的日程相关连
						// `type` is optional in the server item and defaults to 0 when absent.
						pro.type = map.containsKey("type") ? Integer.parseInt(map.get("type").toString()) : 0;
						
						db.addProgramme(pro);
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The outcome is posted to `handler` as 2 for failure and 1 for success, and both
			// cases close this screen.
			if (result.equals("0")) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Both cases hide the spinner, dismiss `dialog` and finish the screen; they differ only in the
	 * toast text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadingPb.setVisibility(View.GONE);
				dialog.dismiss();
				mySelf.finish();
				//同步数据成功
				Toast toast = Toast.makeText(mySelf, "数据同步成功",Toast.LENGTH_SHORT);
				toast.show();
				break;
			case 2:
				loadingPb.setVisibility(View.GONE);
				dialog.dismiss();
				mySelf.finish();
				//同步数据失败
				Toast t = Toast.makeText(mySelf,"数据同步失败", Toast.LENGTH_SHORT);
				t.show();
				break;
			}
		}
	};
}
