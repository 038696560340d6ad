/*
 * Builds a left sliding menu around a subclass's content layout and handles that menu's entries:
 * login or personal page, favourites, cache clearing, feedback, update check, day/night toggle and
 * settings. A subclass calls setMenuContent after super.onCreate. initBaseMenu then wraps the
 * given layout in a SlidingMenu, binds the menu views, and applies the day/night styling and login
 * state, and every other method expects those views to be bound. The day/night choice is kept in
 * the shared DiskCache under Const.NIGHT_KEY, and each toggle is also reported to Global through
 * sendHomeTabActivityResume.
 */
package com.evrotix.ui.activity.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.BasicActivity;
import com.evrotix.CollectActivity;
import com.evrotix.LoginActivity;
import com.evrotix.R;
import com.evrotix.SettingActivity;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.ui.activity.FeedbackQuestionActivity;
import com.evrotix.util.DeleteFile;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;
import com.evrotix.utils.ImageLoaderUtils;
import com.evrotix.utils.UIUtils;
import com.evrotix.widget.slidingmenu.SlidingMenu;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class BaseMenuActivity extends FragmentActivity implements View.OnClickListener {

	private LinearLayout  linearMenuLeft; // 左菜单
	private ImageView imgUserLogin; // 用户头像登录
	private TextView userName;

	private ImageView leftMenuDay;
	private TextView txtCollect;
	private TextView txtCleanCache;
	private TextView txtQuestion;
	private TextView txtVersionUpdate;
	private TextView txtDay;
	private TextView txtSettings;
	
	/**
	 * Null until setMenuContent runs; it is public so subclasses can open the menu from code.
	 */
	public SlidingMenu baseMenu; // 左菜单
	
	/**
	 * Singleton cache that dayOrNightAction reads and writes to keep the day/night flag.
	 */
	DiskCache dc = DiskCache.getInstance();
	/**
	 * Holds the value dayOrNightAction last read from the cache; nothing else reads it.
	 */
	private String night = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Base layout set before a subclass calls setMenuContent, which attaches the SlidingMenu
		// to this activity.
		setContentView(R.layout.activity_menu);
	}

	/**
	 * 设置SlidingMenu上的展示内容
	 * 
	 * @param resId
	 */
	public void setMenuContent(int resId) {
		// Call once, after super.onCreate and before any menu view is used; a second call would
		// build another SlidingMenu.
		initBaseMenu(resId);
	}

	/**
	 * 初始化SlidingMenu
	 * 
	 */
	private void initBaseMenu(int layoutResID) {
		baseMenu = new SlidingMenu(this);
		baseMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// This later call replaces the FULLSCREEN mode set just above, so swipes on the content
		// don't open the menu and it must be opened from code, as HomeTabActivity.showMenu does.
		baseMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		baseMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		baseMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		baseMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 菜单后方偏移量按屏幕宽度（px）计算
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		baseMenu.setFadeDegree(0.35f);
		// Overrides the resource offset set above with a quarter of the screen width: on a 1080 px
		// wide screen, 1080 * 50 / 200 = 270 px.
		baseMenu.setBehindOffset(dm.widthPixels* 50 / 200);
		baseMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		baseMenu.setMode(SlidingMenu.LEFT);

		// Both layouts must be set before initBaseMenuLeft, whose findViewById calls look up views
		// inside them.
		baseMenu.setContent(layoutResID);
		baseMenu.setMenu(R.layout.slidingmenu_menu_left);

		// Views are bound first because initBaseMenuContent styles them and fills in the login
		// header.
		initBaseMenuLeft();
		initBaseMenuContent(); // 数据处理填充
	}

	/**
	 * 初始化基类的左菜单
	 * 
	 */
	private void initBaseMenuLeft() {
		linearMenuLeft = (LinearLayout) findViewById(R.id.linear_menu_left);
		imgUserLogin = (ImageView) findViewById(R.id.img_user_login);
		userName = (TextView) findViewById(R.id.user_name);
		
		// Each entry, and the avatar below, goes to onClick, which dispatches by view id.
		findViewById(R.id.leftmenu_collect).setOnClickListener(this); //收藏
		findViewById(R.id.leftmenu_clean_cache).setOnClickListener(this); //清楚缓存
		findViewById(R.id.leftmenu_offline).setOnClickListener(this); //手机必备
		findViewById(R.id.leftmenu_question).setOnClickListener(this); //问题反馈
		findViewById(R.id.leftmenu_version_update).setOnClickListener(this); //版本更新
		findViewById(R.id.relative_day).setOnClickListener(this); //夜间模式
		findViewById(R.id.relative_settings).setOnClickListener(this); //设置
		
		leftMenuDay = (ImageView) findViewById(R.id.leftmenu_day);
		txtCollect = (TextView) findViewById(R.id.txt_collect);
		txtCleanCache = (TextView) findViewById(R.id.txt_clean_cache);
		txtQuestion = (TextView) findViewById(R.id.txt_question);
		txtVersionUpdate = (TextView) findViewById(R.id.txt_version_update);
		txtDay = (TextView) findViewById(R.id.txt_day);
		txtSettings = (TextView) findViewById(R.id.txt_settings);
		
		imgUserLogin.setOnClickListener(this);

	}

	/**
	 * 初始化基类的SlidingMenu数据
	 * 
	 */
	private void initBaseMenuContent() {
		UIUtils.setDayOrNightView(linearMenuLeft, this);
		Global.getInstance().initLeftMenuResumeHanlder(this);	
		dayOrNightTxtColor();
		isLogin();
	}
	
	/**
	 * Shows the logged-out header only when the encryption value is non-null and empty and the
	 * username is empty. Any other combination, including a null encryption value, shows the
	 * stored username instead.
	 */
	private void isLogin() {
		// 判断是否登陆了（同 PersonalFragment）
		if (Global.getInstance().getEncryption() != null
				&& Global.getInstance().getEncryption().equals("")
				&& Global.getInstance().getUsername().equals("")) {
			userName.setText("立即登录");
			imgUserLogin.setImageResource(R.drawable.icon_user_no_login);
		} else {
			userName.setText(Global.getInstance().getUsername());
			// The avatar is loaded only for a non-empty image URL; otherwise imgUserLogin keeps
			// the image it already had.
			if (Global.getInstance().getUserimg() != null
					&& !Global.getInstance().getUserimg().equals("")) {
				ImageLoaderUtils.displayImageCorner(Global.getInstance()
						.getUserimg(), imgUserLogin, R.drawable.image_default, 200);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_user_login:
			// Same test as isLogin but without the username check: a non-null empty encryption
			// value opens LoginActivity, and anything else, including null, opens BasicActivity.
			if (Global.getInstance().getEncryption() != null && Global.getInstance().getEncryption().equals("")) {
				Intent intent = new Intent(BaseMenuActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				//进入个人中心
				Intent intent = new Intent(BaseMenuActivity.this, BasicActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.leftmenu_collect:
			Intent intent = new Intent(BaseMenuActivity.this, CollectActivity.class);
			startActivity(intent);
			break;
		case R.id.leftmenu_clean_cache:
			cleanCacheAction();
			break;
		case R.id.leftmenu_offline:
			break;
		case R.id.leftmenu_question:
			startActivity(new Intent(this, FeedbackQuestionActivity.class));
			break;
		case R.id.leftmenu_version_update:
			checkUpdate();
			break;
		case R.id.relative_day:
			dayOrNightAction();
			break;
		case R.id.relative_settings:
			Intent settings = new Intent(BaseMenuActivity.this, SettingActivity.class);
			startActivity(settings);
			break;
		}
		
	}
	
	/**
	 * 版本更新检查
	 * 
	 */
	private void checkUpdate() {
		// Manual check from the menu. It allows any network, turns off the automatic popup and
		// installs a listener so this class handles the result. The listener is set before
		// forceUpdate starts the request.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
			    // Status 0 opens the update dialog and 1 shows an up-to-date toast; any other
			    // status is ignored with no feedback.
			    switch (updateStatus) {
			    case 0: // has update
			        UmengUpdateAgent.showUpdateDialog(BaseMenuActivity.this, updateInfo);
			        break;
			    case 1: // has no update
			    	UIUtils.showToast(BaseMenuActivity.this, "已经是最新版本");
			        break;
			    default:
			    	break;
			    }
			}
		});
		UmengUpdateAgent.forceUpdate(this);
	}

	/**
	 * 清除缓存的操作
	 * 
	 */
	private void cleanCacheAction() {
		// Nothing is deleted until the user confirms; the negative button has no listener and only
		// closes the dialog.
		new AlertDialog.Builder(this)
			.setTitle("确认")
			.setMessage("确定要清除缓存吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					UIUtils.showToast(BaseMenuActivity.this, "正在清理缓存，请稍等...");
					try {   
						// Deletes the whole directory returned by Util.getCacheDir and toasts the
						// boolean result. An exception is only logged, so in that case the user
						// sees no result toast.
						File file = new File(Util.getCacheDir());  
						if (DeleteFile.DeleteFile(file)) {
							UIUtils.showToast(BaseMenuActivity.this, "清理缓存成功！");
							Util.getCacheDir();
						} else {
							UIUtils.showToast(BaseMenuActivity.this, "清理缓存失败！");
						}
					} catch (Exception e) {
						Log.e(toString(), "清理缓存失败", e);
					}
				}
			}).setNegativeButton("取消", null).show();
	}
	/**
	 * 登陆成功后的处理
	 */
	public void loginSuccess() {
		// Public hook so login code can refresh the menu header; it needs setMenuContent to have
		// bound the views.
		isLogin();
	}
	/**
	 * 日夜模式的操作
	 * 
	 */
	private void dayOrNightAction() {
		// A missing key counts as day, so the first toggle stores "night". After that, "day" flips
		// to "night" and any other stored value flips to "day".
		if (dc.get(Const.NIGHT_KEY) == null) { //硬盘中为空
			dc.store(Const.NIGHT_KEY, "night");
		} else { //硬盘中已保存正在使用的
			night = (String) dc.get(Const.NIGHT_KEY);
			if (night.equals("day")) {
				//日间模式
				dc.store(Const.NIGHT_KEY, "night");
			} else {
				//夜间模式
				dc.store(Const.NIGHT_KEY, "day");
			}
		}
	    

		// The new mode is stored before this call and before the menu is restyled below.
		Global.getInstance().sendHomeTabActivityResume(0);
		UIUtils.setDayOrNightView(linearMenuLeft, this);
		dayOrNightTxtColor();
	}
	
	
	private void dayOrNightTxtColor() {
		
		// Day picks icon_menu_night_day and black text, night picks icon_menu_night_moon and white
		// text. Each label is set one by one, so a new menu label needs its own line here.
		leftMenuDay.setImageResource(Util.isDay() ? R.drawable.icon_menu_night_day: R.drawable.icon_menu_night_moon);
		txtCollect.setTextColor(Util.isDay()? getResources().getColor(R.color.black): getResources().getColor(R.color.white));
		txtCleanCache.setTextColor(Util.isDay()? getResources().getColor(R.color.black): getResources().getColor(R.color.white));
		txtQuestion.setTextColor(Util.isDay()? getResources().getColor(R.color.black): getResources().getColor(R.color.white));
		txtVersionUpdate.setTextColor(Util.isDay()? getResources().getColor(R.color.black): getResources().getColor(R.color.white));
		txtDay.setTextColor(Util.isDay()? getResources().getColor(R.color.black): getResources().getColor(R.color.white));
		txtSettings.setTextColor(Util.isDay()? getResources().getColor(R.color.black): getResources().getColor(R.color.white));
	}
}
