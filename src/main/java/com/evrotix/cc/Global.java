/*
 * Process-wide holder, created once when the class loads, for the logged-in user's fields, startup
 * settings, the DBManager, a Context and references to screens of the old main interface. Screens
 * refresh one another through four Handlers. Each init call, or doLeftMenuFragment, builds a
 * Handler on the main looper around the screen passed in and replaces any earlier one. The
 * matching send call queues an empty message that later runs that screen's refresh on the UI
 * thread. Sends made before the matching init are dropped, and none of the handlers reads the
 * message code.
 */
package com.evrotix.cc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evlatix.widgets.SlidingMenu;
import com.evrotix.CollectTypeActivity;
import com.evrotix.MainActivity;
import com.evrotix.MainBoardActivity;
import com.evrotix.data.NewsBinder;
import com.evrotix.db.DBManager;
import com.evrotix.fragment.LeftMenuFragment;
import com.evrotix.ui.activity.base.BaseMenuActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.Util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 全局状态：登录用户、启动配置、数据库，以及页面之间互相刷新的 Handler(都在主线程执行)
 */
public class Global {

	/**
	 * Built by static initialization, which the JVM runs once, so every caller gets the same
	 * object.
	 */
	private static final Global instance = new Global();

	public static Global getInstance() {
		return instance;
	}

	/**
	 * Null until setDBManger is called.
	 */
	private DBManager dbManager;

	// 用户信息，encryption 为 "" 表示未登录
	private int userid;
	/**
	 * Text fields start as empty strings rather than null, so equals checks on them work before
	 * any login.
	 */
	private String username = "";
	private String loginname = "";
	private String departname = "";
	private String phone = "";
	private String mail = "";
	private String score = "";
	private String userimg = "";
	private String encryption = "";
	private String sina_access_token = "";
	private String sina_user_name = "";
	private String sina_imgage_url = "";

	// 启动配置
	private String initImg = "";
	/**
	 * The only text field with no initial value; it stays null until setServerVersion is called.
	 */
	private String serverVersion;
	private String newApkUrl = "";
	private boolean showType;
	private String superstarurl = "";

	private String shareType = "";
	private Context mContext;
	private String weatherCity = "北京";
	/**
	 * Keeps insertion order and ignores duplicates; the field is final and its getter hands out
	 * this same instance.
	 */
	private final Set<String> jPushSet = new LinkedHashSet<String>();

	// 旧版主界面
	private SlidingMenu slidingMenu;
	private MainBoardActivity mainBoardActivity;
	private MainActivity mainActivity;
	private NewsBinder newsBinder;
	private CollectTypeActivity collectTypeActivity;
	private boolean showLeftMenu;
	private boolean showRightMenu;
	private boolean refreshFather;
	private boolean enforceRefreshData;
	/**
	 * Starts at 1; setImageScale is its only writer.
	 */
	private int imageScale = 1;
	private boolean loadingCalendar;

	/**
	 * These stay null until their init method runs, and send checks for that.
	 */
	private Handler homeTabHandler;
	private Handler leftMenuHandler;
	private Handler mainBoardHandler;
	private Handler leftMenuFragmentHandler;

	private Global() {
	}

	/** 首页日夜模式切换后重绘 */
	public void initHomeTabActivityResumeHanlder(final HomeTabActivity activity) {
		// The main looper makes handleMessage run on the UI thread even when the send comes from a
		// background thread.
		homeTabHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Reads the day or night setting when the message is handled, not when it was
				// sent.
				activity.switchDayNight(Util.isDay());
			}
		};
	}

	public void sendHomeTabActivityResume(int what) {
		send(homeTabHandler, what);
	}

	/** 登录状态变化后刷新新版左菜单 */
	public void initLeftMenuResumeHanlder(final BaseMenuActivity activity) {
		leftMenuHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				activity.loginSuccess();
			}
		};
	}

	public void sendLeftMenuResume(int what) {
		send(leftMenuHandler, what);
	}

	/** 旧版主面板重新执行 onResume(登录、保存日程后刷新当前页) */
	public void initMainBoardResumeHanlder(final MainBoardActivity activity) {
		mainBoardHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Calls onResume directly as a plain method, outside the lifecycle, to run its
				// refresh again.
				activity.onResume();
			}
		};
	}

	public void sendMainBoardResume() {
		send(mainBoardHandler, 0);
	}

	/** 旧版左菜单重新加载 */
	public void doLeftMenuFragment(final LeftMenuFragment fragment) {
		leftMenuFragmentHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A later doLeftMenuFragment call replaces this handler, so only the last fragment
				// passed in gets refreshed.
				fragment.refreshView();
			}
		};
	}

	public void sendLeftMenuFragment() {
		send(leftMenuFragmentHandler, 0);
	}

	/** 旧版右菜单(用户中心)：本版本的用户菜单是左菜单，转给它刷新 */
	public void sendRightMenuFragment(int what) {
		// Forwards the code to the left-menu handler, so it refreshes only after
		// initLeftMenuResumeHanlder has run.
		sendLeftMenuResume(what);
	}

	/** 旧版日程页翻月：本版本没有日程页登记，不做任何事 */
	public void sendCalndarTime(int what) {
	}

	private static void send(Handler handler, int what) {
		if (handler != null) {
			// Queues the message and returns at once; each send adds its own message, so two quick
			// sends run the refresh twice.
			handler.sendEmptyMessage(what);
		}
	}

	public DBManager getDBManager() {
		return dbManager;
	}

	public void setDBManger(DBManager dbManager) {
		this.dbManager = dbManager;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLoginname() {
		return loginname;
	}

	public void setLoginname(String loginname) {
		this.loginname = loginname;
	}

	public void setDepartname(String departname) {
		this.departname = departname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUserimg() {
		return userimg;
	}

	public void setUserimg(String userimg) {
		this.userimg = userimg;
	}

	public String getEncryption() {
		return encryption;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public String getSina_access_token() {
		return sina_access_token;
	}

	public void setSina_access_token(String sina_access_token) {
		this.sina_access_token = sina_access_token;
	}

	public void setSina_user_name(String sina_user_name) {
		this.sina_user_name = sina_user_name;
	}

	public void setSina_imgage_url(String sina_imgage_url) {
		this.sina_imgage_url = sina_imgage_url;
	}

	public String getInitImg() {
		return initImg;
	}

	public void setInitImg(String initImg) {
		this.initImg = initImg;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public void setServerVersion(String serverVersion) {
		this.serverVersion = serverVersion;
	}

	public String getNewApkUrl() {
		return newApkUrl;
	}

	public void setNewApkUrl(String newApkUrl) {
		this.newApkUrl = newApkUrl;
	}

	public void setShowType(boolean showType) {
		this.showType = showType;
	}

	public void setSuperstarurl(String superstarurl) {
		this.superstarurl = superstarurl;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
		this.shareType = shareType;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Writes the same field as setmContext, so either setter can be used.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}

	public String getWeatherCity() {
		return weatherCity;
	}

	public void setWeatherCity(String weatherCity) {
		this.weatherCity = weatherCity;
	}

	public Set<String> getJPushSet() {
		// The same instance is returned, so callers change the shared set itself.
		return jPushSet;
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void setSlidingMenu(SlidingMenu slidingMenu) {
		this.slidingMenu = slidingMenu;
	}

	public MainBoardActivity getMainBoardActivity() {
		return mainBoardActivity;
	}

	public void setMainBoardActivity(MainBoardActivity mainBoardActivity) {
		this.mainBoardActivity = mainBoardActivity;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public NewsBinder getNewsBinder() {
		return newsBinder;
	}

	public void setNewsBinder(NewsBinder newsBinder) {
		this.newsBinder = newsBinder;
	}

	public CollectTypeActivity getCollectTypeActivity() {
		return collectTypeActivity;
	}

	public void setCollectTypeActivity(CollectTypeActivity collectTypeActivity) {
		this.collectTypeActivity = collectTypeActivity;
	}

	public boolean isShowLeftMenu() {
		return showLeftMenu;
	}

	public void setShowLeftMenu(boolean showLeftMenu) {
		this.showLeftMenu = showLeftMenu;
	}

	public boolean isShowRightMenu() {
		return showRightMenu;
	}

	public void setShowRightMenu(boolean showRightMenu) {
		this.showRightMenu = showRightMenu;
	}

	public boolean isRefreshFather() {
		return refreshFather;
	}

	public void setRefreshFather(boolean refreshFather) {
		this.refreshFather = refreshFather;
	}

	public void setEnforceRefreshData(boolean enforceRefreshData) {
		this.enforceRefreshData = enforceRefreshData;
	}

	public void setImageScale(int imageScale) {
		this.imageScale = imageScale;
	}

	public void setLoadingCalendar(boolean loadingCalendar) {
		this.loadingCalendar = loadingCalendar;
	}
}
