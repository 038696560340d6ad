/*
 * Main screen built around a sliding menu with left, right and center views. It places the
 * left-menu and main-board fragments into their frames in one transaction, and it registers itself
 * and the menu in Global so other code can reach them. It also shows one-time help overlays
 * through setFirstTips, and it quits only on a second back press that comes within two seconds of
 * the first.
 */
package com.evrotix;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evrotix.cc.Global;
import com.evrotix.fragment.LeftMenuFragment;
import com.evrotix.fragment.MainBoardFragment;
import com.evrotix.util.Util;
import com.evlatix.widgets.SlidingMenu;

import java.util.Date;

public class MainActivity extends FragmentActivity {
	// 常量设定
	public static int WHICH_LAYOUT_TAG = 5;

	private MainBoardFragment mainFragment; // 主界面
	private SlidingMenu slidingMenu;
	private LayoutInflater mInflater;
	private LeftMenuFragment menuLeftFragment; // 左菜单栏
	private FragmentTransaction ft;

	/** 默认退出的时间和动作 */
	private Date exitTimeFlag = new Date();

	private boolean exitFirstClk = true;

	ImageView first_tips_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Global.getInstance().setMainActivity(this);

		mInflater = getLayoutInflater();
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		slidingMenu.setLeftView(mInflater.inflate(
				R.layout.menu_left_framelayout, null));
		slidingMenu.setRightView(mInflater.inflate(
				R.layout.menu_right_framelayout, null));

		first_tips_iv = (ImageView) findViewById(R.id.first_tips_iv);
		// Tapping the help overlay hides it again. setFirstTips is the only place that makes it
		// visible.
		first_tips_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				first_tips_iv.setVisibility(View.GONE);
			}
		});

		Global.getInstance().setSlidingMenu(slidingMenu);

		ft = getSupportFragmentManager().beginTransaction();
		menuLeftFragment = new LeftMenuFragment();
		ft.replace(R.id.menu_left_frame, menuLeftFragment);

		// --主界面
		mainFragment = new MainBoardFragment();
		ft.replace(R.id.main_frame, mainFragment);
		// The center layout that holds main_frame is inflated before commit. The transaction is
		// then applied after the layout exists, together with the left-menu replace.
		slidingMenu.setCenterView(mInflater.inflate(R.layout.main_framelayout,
				null));

		ft.commitAllowingStateLoss();

		// 适配低分辨率手机
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Log.d(toString(), "dm.widthPixels:" + dm.widthPixels);
		// Screens narrower than 480 pixels, such as a 320-pixel-wide phone, get an image scale of
		// 2 in Global. Wider screens keep whatever scale Global already holds.
		if (dm.widthPixels < 480) {
			Global.getInstance().setImageScale(2);
		}

	}

	/**
	 * 用户首次进入时显示图片提示
	 * 
	 * @param key
	 */
	public void setFirstTips(String key) {
		// The key is upper-cased, so "news" matches "NEWS". A key with no matching branch leaves
		// backgroundId at 0, and no overlay is shown.
		key = key.toUpperCase();
		if (Util.isFirstTimeStart(this, key)) {
			int backgroundId = 0;
			if (key.equals("ZHUANTI")) {
				backgroundId = R.drawable.help_zhuanti;
			} else if (key.equals("PIC")) {
				backgroundId = R.drawable.help_pic;
			} else if (key.equals("NEWS")) {
				backgroundId = R.drawable.help_news;
			} else if (key.equals("AGENDA")) {
				backgroundId = R.drawable.help_agenda;
			} else if (key.equals("PRODUCT")) {
				backgroundId = R.drawable.help_product;
			} else if (key.equals("USERCENTER")) {
				backgroundId = R.drawable.help_usercenter;
			} else if (key.equals("NEWS_DETAIL")) {
				backgroundId = R.drawable.help_news_detail;
			}
			if (backgroundId > 0) {
				first_tips_iv.setBackgroundResource(backgroundId);
				first_tips_iv.setVisibility(View.VISIBLE);
				// bringToFront puts the overlay above the sliding menu's views so it covers the
				// screen until it is tapped.
				first_tips_iv.bringToFront();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	public void showLeftMenu() {
		slidingMenu.showLeftView();
	}

	public void showRightMenu() {
		slidingMenu.showRightView();
	}

	public void showContent() {
		slidingMenu.showContentView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean state = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Date now = new Date();
			// The first back press, or any press more than 2000 ms after the last prompt, shows
			// the prompt and records the time. Pressing at 0 ms and again at 1500 ms exits;
			// pressing again at 2500 ms shows the prompt again instead.
			if (exitFirstClk || (now.getTime() - exitTimeFlag.getTime() > 2000)) {
				Toast toast = Toast.makeText(getApplicationContext(), "",
						Toast.LENGTH_SHORT);
				toast.setText("再按一次后退键退出程序.");
				toast.show();
				exitTimeFlag = now;
				exitFirstClk = false;
			} else {
				System.exit(0);
			}

		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT)
					.setText("再按一次后退键退出程序.");
		} else {
			state = super.onKeyDown(keyCode, event);
		}
		// Back and Enter are consumed by returning true, and other keys get the default handling.
		return state;
	}

}
