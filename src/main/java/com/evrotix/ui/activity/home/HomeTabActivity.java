/*
 * Main screen with four bottom tabs (news, product, video, personal) in a RadioGroup, inside the
 * sliding-menu frame built by BaseMenuActivity. Each tab's fragment is created on first selection;
 * after that it is only hidden and shown. onCreate must call setMenuContent before initView,
 * because the tab views live in that content layout. The static instance lets other code reach
 * this activity, for example to switch the news pager or push a day/night change to the created
 * fragments. It also starts an update check, shows a one-time guide when the menu opens, forwards
 * activity results to Umeng SSO, and exits the process on a second back press within two seconds.
 */
package com.evrotix.ui.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.evrotix.R;
import com.evrotix.cc.ConstPrefer;
import com.evrotix.cc.Global;
import com.evrotix.ui.activity.base.BaseMenuActivity;
import com.evrotix.ui.fragment.NewsFragment;
import com.evrotix.ui.fragment.PersonalFragment;
import com.evrotix.ui.fragment.ProductFragment;
import com.evrotix.ui.fragment.VideoFragment;
import com.evrotix.ui.fragment.dialog.GuideUserDialog;
import com.evrotix.util.Util;
import com.evrotix.utils.PreferenceUtil;
import com.evrotix.utils.UIUtils;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateConfig;

import java.util.Date;

public class HomeTabActivity extends BaseMenuActivity implements RadioGroup.OnCheckedChangeListener{
	/**
	 * 底部Tab栏
	 */
	private RadioGroup tabRadioGroup;
	/**
	 * Set in onCreate and never cleared, so it holds the most recently created activity; it is
	 * null before the first onCreate.
	 */
	private static HomeTabActivity instance;
	/**
	 * 资讯动态
	 */
	public NewsFragment newsFg;
	/**
	 * 视频动态
	 */
	private VideoFragment videoFragment;
	/**
	 * 个人中心
	 */
	private PersonalFragment personalFg;
	/**
	 * 产品中心
	 */
	private ProductFragment productFg;

	protected FragmentManager fragmentManager;
	private View view1,view2,view3,view_line;

	/**
	 * 主控制器
	 */
	public final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds the sliding menu around the tab layout; the lookups in initView depend on it.
		setMenuContent(R.layout.activity_home_tab);
		instance = this;
		
		initView();
		initData();
	}




	private void initView() {
		tabRadioGroup = (RadioGroup)findViewById(R.id.rg_home_tab);
		tabRadioGroup.setOnCheckedChangeListener(this);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		view_line = findViewById(R.id.view_line);
	}

	private void initData() {
		UIUtils.setDayOrNightView(tabRadioGroup, this); //日夜模式动态设置背景颜色
		Global.getInstance().initHomeTabActivityResumeHanlder(this);
		fragmentManager = getSupportFragmentManager();
		// 重建时(旋转屏幕或进程恢复)取回已恢复的各页，不再重复添加
		for (Fragment f : fragmentManager.getFragments()) {
			// Fragments are matched by class, so each tab field takes back its restored instance
			// and setTabSelection only shows or hides it.
			if (f instanceof NewsFragment) newsFg = (NewsFragment) f;
			else if (f instanceof ProductFragment) productFg = (ProductFragment) f;
			else if (f instanceof VideoFragment) videoFragment = (VideoFragment) f;
			else if (f instanceof PersonalFragment) personalFg = (PersonalFragment) f;
		}
		// Always opens the news tab at startup, even after recreation; this also makes newsFg
		// non-null for setCurrentNewsPager.
		setTabSelection(0);

		// A separate private method from the private checkUpdate in BaseMenuActivity, since
		// private methods are not overridden. This one calls UmengUpdateAgent.update, while the
		// menu entry uses the base version with its own listener.
		checkUpdate(); //检测版本更新
		
		bg_dayornight();

	}
	
	//设置日夜模式背景
	private void bg_dayornight() {
		// Night mode hides the three views with INVISIBLE, which keeps their space, but hides
		// view_line with GONE, which also frees its space.
		if (Util.isDay()) {
			view1.setVisibility(View.VISIBLE);
			view2.setVisibility(View.VISIBLE);
			view3.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
		} else {
			view1.setVisibility(View.INVISIBLE);
			view2.setVisibility(View.INVISIBLE);
			view3.setVisibility(View.INVISIBLE);
			view_line.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 版本更新检查
	 * 
	 */
	private void checkUpdate() {
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.update(this);
		UpdateConfig.setDebug(true);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to tab index 0 to 3; any other id does nothing.
		switch(checkedId) {
		case R.id.rbtn_news:
			setTabSelection(0);
			break;
		case R.id.rbtn_product:
			setTabSelection(1);
			break;
		case R.id.rbtn_video:
			setTabSelection(2);
			break;
		case R.id.rbtn_personal:
			setTabSelection(3);
			break;
		}
	}
	public void setTabSelection(int index) {
		// Hides every created fragment, then adds or shows only the chosen one, all in one
		// transaction. For example, choosing 2 for the first time hides the news fragment and adds
		// a new VideoFragment. An index outside 0 to 3 leaves every tab hidden.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case 0:
			if (newsFg == null) {
				// 如果newsFg为空，则创建一个并添加到界面上
				newsFg = new NewsFragment();
				transaction.add(R.id.fragment_container, newsFg);
			} else {
				// 如果newsFg不为空，则直接将它显示出来
				transaction.show(newsFg);
			}
			break;
		case 1:
			if (productFg == null) {
				// 如果productFg为空，则创建一个并添加到界面上
				productFg = new ProductFragment();
				transaction.add(R.id.fragment_container, productFg);
			} else {
				// 如果productFg不为空，则直接将它显示出来
				transaction.show(productFg);
			}
			break;
		case 2:
			if (videoFragment == null) {
				// 如果videoFragment为空，则创建一个并添加到界面上
				videoFragment = new VideoFragment();
				transaction.add(R.id.fragment_container, videoFragment);
			} else {
				// 如果videoFragment不为空，则直接将它显示出来
				transaction.show(videoFragment);
			}
			break;
		case 3:
			if (personalFg == null) {
				// 如果personalFg为空，则创建一个并添加到界面上
				personalFg = new PersonalFragment();
				transaction.add(R.id.fragment_container, personalFg);
			} else {
				// 如果personalFg不为空，则直接将它显示出来
				transaction.show(personalFg);
			}
			break;
		}

		// commit schedules the transaction; it runs later on the main thread, not during this
		// call.
		transaction.commit();
	}
	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (newsFg != null) {
			transaction.hide(newsFg);
		}
		if (productFg != null) {
			transaction.hide(productFg);
		}
		if (videoFragment != null) {
			transaction.hide(videoFragment);
		}
		if (personalFg != null) {
			transaction.hide(personalFg);
		}
	}
	
	public void showMenu() {
		// Opens the menu with animation, because touch opening is turned off in the base class,
		// then shows the guide if it has not been shown yet.
		baseMenu.showMenu(true);
		
		newGuide();
	}

	//new引导
	private void newGuide() {
		// A value of 0, also the default when unset, means the guide has not been shown; storing 1
		// afterwards stops it from appearing again.
		int preLeftMeunFirst = PreferenceUtil.getPreUtils(this).getInt(
				ConstPrefer.Pre_left_menu, 0);
		if (preLeftMeunFirst == 0) {
			// 显示引导框
			Bundle bundle = new Bundle();
			bundle.putInt(GuideUserDialog.GUIDE_USER_IMAGE, 6);
			GuideUserDialog.show(getSupportFragmentManager(), bundle);
			// 更新数值
			PreferenceUtil.getPreUtils(this).put(
					ConstPrefer.Pre_left_menu, 1);
		}
	}
	
	public static HomeTabActivity getInstance() {
		return instance;
	}
	/**
	 * 设置news中显示当前的pager
	 * @param pager
	 */
	public void setCurrentNewsPager(int pager) {
		// Needs newsFg to be non-null; the setTabSelection(0) call in initData ensures this once
		// onCreate has run.
		newsFg.setCurrentPager(pager);
	}
	
	public void switchDayNight(boolean dayOrNight) {
		UIUtils.setDayOrNightView(tabRadioGroup, this); //日夜模式动态设置底部栏背景颜色
		// Only fragments that already exist restyle themselves; tabs not yet opened are skipped.
		if(newsFg != null) {
			newsFg.switchDayNight();
		}
		if(productFg != null) {
			productFg.switchDayNight();
		}
		if(videoFragment != null) {
			videoFragment.switchDayNight();
		}
		bg_dayornight();

	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		/**使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		// With no SSO handler for this request code, nothing more is done with the result.
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Makes the first back press always warn. exitTimeFlag starts at construction time, so without
	 * this flag a press within two seconds of launch would exit at once.
	 */
	private boolean exitFirstClk = true;
	private Date exitTimeFlag = new Date();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 点击后退键
			Date curTime = new Date();
			if (exitFirstClk
					|| ((curTime.getTime() - exitTimeFlag.getTime()) > 2000)) {
				// Warns and restarts the two-second window. For example, presses at 0 ms and 1500
				// ms exit, but presses at 0 ms and 2500 ms warn again.
				UIUtils.showToast(HomeTabActivity.this, "再按一次后退键退出程序.");
				exitTimeFlag = curTime;
				exitFirstClk = false;

			} else {

				// 保存最后一次操作时间！
				UIUtils.saveLastTime(HomeTabActivity.this);
				
				// The last-use time is saved first because System.exit ends the whole process at
				// once.
				System.exit(0);
				
			}
			// Back is consumed in both branches, so the default back handling never finishes this
			// activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
