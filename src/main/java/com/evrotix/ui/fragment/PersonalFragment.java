/*
 * Drives a side menu panel. It shows the login state and avatar; opens the login, profile,
 * collection, feedback and settings screens; checks for app updates through the Umeng update
 * agent; clears the disk cache after confirmation; and toggles day and night modes. prepareCreate
 * sets the layout, initView looks up views and attaches this listener, and initData depends on
 * those views when it applies the theme and login state. onResume and loginSuccess re-run the
 * login check. The day/night choice is stored in DiskCache under Const.NIGHT_KEY, while colours
 * follow Util.isDay().
 */
package com.evrotix.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.BasicActivity;
import com.evrotix.CollectActivity;
import com.evrotix.LoginActivity;
import com.evrotix.R;
import com.evrotix.SettingActivity;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.ui.activity.FeedbackQuestionActivity;
import com.evrotix.ui.fragment.base.BaseFragment;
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

public class PersonalFragment extends BaseFragment implements View.OnClickListener {
	private LinearLayout linearMenuLeft;
	private RelativeLayout rl_bg;
	private ImageView imgUserLogin;
	private TextView userName;
	private ImageView leftMenuDay;
	private TextView txtCollect;
	private TextView txtCleanCache;
	private TextView txtQuestion;
	private TextView txtVersionUpdate;
	private TextView txtDay;
	private TextView txtSettings;
	/**
	 * Divider views that bg_dayornight shows in day mode and hides in night mode.
	 */
	private View view1,view3,view4,view5;

	DiskCache dc = DiskCache.getInstance();
	/**
	 * Holds the last mode string read from the cache in dayOrNightAction.
	 */
	private String night = "";
	
	public SlidingMenu baseMenu;

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_personal);
	}

	@Override
	protected void initView() {
		linearMenuLeft = (LinearLayout) findViewById(R.id.linear_menu_left);
		imgUserLogin = (ImageView) findViewById(R.id.img_user_login);
		userName = (TextView) findViewById(R.id.user_name);
		rl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
		view1 = findViewById(R.id.view1);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		view5 = findViewById(R.id.view5);

		// Every clickable row shares this fragment as its listener; onClick picks the action from
		// the view id.
		userName.setOnClickListener(this);
		findViewById(R.id.leftmenu_collect).setOnClickListener(this);
		findViewById(R.id.leftmenu_clean_cache).setOnClickListener(this);
		findViewById(R.id.leftmenu_offline).setOnClickListener(this);
		findViewById(R.id.leftmenu_question).setOnClickListener(this);
		findViewById(R.id.leftmenu_version_update).setOnClickListener(this);
		findViewById(R.id.relative_day).setOnClickListener(this);
		findViewById(R.id.relative_settings).setOnClickListener(this);
		leftMenuDay = (ImageView) findViewById(R.id.leftmenu_day);
		txtCollect = (TextView) findViewById(R.id.txt_collect);
		txtCleanCache = (TextView) findViewById(R.id.txt_clean_cache);
		txtQuestion = (TextView) findViewById(R.id.txt_question);
		txtVersionUpdate = (TextView) findViewById(R.id.txt_version_update);
		txtDay = (TextView) findViewById(R.id.txt_day);
		txtSettings = (TextView) findViewById(R.id.txt_settings);
		imgUserLogin.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		UIUtils.setDayOrNightView(linearMenuLeft,getActivity());
		dayOrNightTxtColor();
		isLogin();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断用户是否已经登陆
		isLogin();
	}

	/**
	 * Shows the 立即登录 prompt with the default avatar only when the encryption value is non-null and
	 * empty and the username is empty. Otherwise it shows the stored username and, if an avatar
	 * URL is present, loads it with rounded corners; an empty avatar URL leaves the current image
	 * as it is.
	 */
	private void isLogin() {
		// 判断是否登陆了
		Log.i("-->", "当前用户名-->" + Global.getInstance().getUsername());
		if (Global.getInstance().getEncryption() != null
				&& Global.getInstance().getEncryption().equals("")
				&& Global.getInstance().getUsername().equals("")) {
			userName.setVisibility(View.VISIBLE);
			userName.setText("立即登录");
			imgUserLogin.setImageResource(R.drawable.icon_user_no_login);
		} else {
			userName.setVisibility(View.VISIBLE);
			userName.setText(Global.getInstance().getUsername());
			if (Global.getInstance().getUserimg() != null
					&& !Global.getInstance().getUserimg().equals("")) {
				ImageLoaderUtils.displayImageCorner(Global.getInstance()
						.getUserimg(), imgUserLogin, R.drawable.image_default, 200);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_user_login:
		case R.id.user_name:
			Log.i("-->", "点击头像");
			// && binds tighter than ||, so this reads (A && B && C) || C, which is true exactly
			// when the username is empty. An empty username opens LoginActivity; any other value
			// opens BasicActivity.
			if (Global.getInstance().getEncryption() != null
					&& Global.getInstance().getEncryption().equals("")
					&& Global.getInstance().getUsername().equals("")
					|| Global.getInstance().getUsername().equals("")) {
				Log.i("-->", "进入登录界面");
				// 登录
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			} else {
				Log.i("-->", "进入个人界面");
				// 个人界面
				Intent intent = new Intent(getActivity(), BasicActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.leftmenu_collect:
			// 收藏
			Intent intent = new Intent(getActivity(), CollectActivity.class);
			startActivity(intent);
			break;
		case R.id.leftmenu_clean_cache:
			// 清除缓存
			cleanCacheAction();
			break;
		case R.id.leftmenu_offline:
			// 离线下载，无操作
			break;
		case R.id.leftmenu_question:
			// 问题反馈
			startActivity(new Intent(getActivity(), FeedbackQuestionActivity.class));
			break;
		case R.id.leftmenu_version_update:
			// 版本更新
			checkUpdate();
			break;
		case R.id.relative_day:
			// 昼夜模式更换
			dayOrNightAction();
			break;
		case R.id.relative_settings:
			// 设置
			Intent intent2 = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent2);
			break;
		}
	}

	/**
	 * 检查更新
	 */
	private void checkUpdate() {
		// Resets the agent, allows checks on any network and turns off its own popup, so the
		// listener decides what to show; forceUpdate at the end starts the check with these
		// settings.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(),
							updateInfo);
					break;
				case 1: // has no update
					UIUtils.showToast(getActivity(), "已经是最新版本");
					break;
				// Any other status is ignored, so no message appears for it.
				default:
					break;
				}
			}
		});
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	/**
	 * 清除缓存
	 */
	private void cleanCacheAction() {
		// Nothing is deleted until the positive button is pressed; the negative button only closes
		// the dialog.
		new AlertDialog.Builder(getActivity())
				.setTitle("确认")
				.setMessage("确定要清除缓存吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								UIUtils.showToast(getActivity(), "正在清理缓存，请稍等...");
								try {
									File file = new File(Util.getCacheDir());
									// DeleteFile's boolean result picks the success or failure
									// toast; after a successful delete, Util.getCacheDir() is
									// called again.
									if (DeleteFile.DeleteFile(file)) {
										UIUtils.showToast(getActivity(),
												"清理缓存成功！");
										Util.getCacheDir();
									} else {
										UIUtils.showToast(getActivity(),
												"清理缓存失败！");
									}
								} catch (Exception e) {
									// An exception skips both result toasts and is only logged,
									// tagged with the activity's string form.
									Log.e(getActivity().toString(), "清理缓存失败", e);
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/*
	 * 登录
	 */
	public void loginSuccess() {
		// Refreshes the name and avatar from Global after a login.
		isLogin();
	}

	/**
	 * 白天和夜晚切换
	 */
	private void dayOrNightAction() {
		// Toggle rule: no stored value becomes night, day becomes night, and any other stored
		// value becomes day.
		if (dc.get(Const.NIGHT_KEY) == null) {
			dc.store(Const.NIGHT_KEY, "night");
		} else {
			night = (String) dc.get(Const.NIGHT_KEY);
			if (night.equals("day"))
				dc.store(Const.NIGHT_KEY, "night");
			else
				dc.store(Const.NIGHT_KEY, "day");
		}
		// 通知主界面更新UI
		Global.getInstance().sendHomeTabActivityResume(0);
		// The panel background and text colours are reapplied at once, so this menu matches the
		// new mode without waiting for a resume.
		UIUtils.setDayOrNightView(linearMenuLeft,getActivity());
		dayOrNightTxtColor();
	}

	/**
	 * 更新左侧边栏字体颜色
	 */
	private void dayOrNightTxtColor() {
		// Util.isDay() is queried for each view. Day mode gets the sun icon and black text, and
		// any other mode gets the moon icon and white text; bg_dayornight then updates the header
		// background and dividers.
		leftMenuDay
				.setImageResource(Util.isDay() ? R.drawable.icon_menu_night_day
						: R.drawable.icon_menu_night_moon);
		txtCollect.setTextColor(Util.isDay() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		txtCleanCache.setTextColor(Util.isDay() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		txtQuestion.setTextColor(Util.isDay() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		txtVersionUpdate.setTextColor(Util.isDay() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		txtDay.setTextColor(Util.isDay() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		txtSettings.setTextColor(Util.isDay() ? getResources().getColor(R.color.black) : getResources().getColor(R.color.white));
		
		bg_dayornight();
	}

	/**
	 * 切换日夜模式左侧边栏的背景以及分隔条
	 */
	private void bg_dayornight() {
		if (Util.isDay()) {
			rl_bg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_left_title_bg));
			view1.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			view4.setVisibility(View.VISIBLE);
			view5.setVisibility(View.VISIBLE);
		} else {
			rl_bg.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.menu_left_title_bg_night));
			// INVISIBLE hides the dividers but keeps their space, so the rows do not shift between
			// modes.
			view1.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view4.setVisibility(View.INVISIBLE);
			view5.setVisibility(View.INVISIBLE);
		}
	}

}
