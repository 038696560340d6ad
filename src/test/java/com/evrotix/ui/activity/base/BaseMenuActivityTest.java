/*
 * Tests the left menu of the home screen: the guide picture on its first opening, login, the
 * screen each item starts, the version check, cache clearing after a confirm dialog, and the
 * switch to night mode. Before each test the left-menu preference is set to 0, so the guide counts
 * as not yet shown. After each test, day mode is stored again. The steps build on one another: the
 * login happens while the menu is open, and the name label read before it must change after it.
 */
package com.evrotix.ui.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.evrotix.BasicActivity;
import com.evrotix.CollectActivity;
import com.evrotix.LoginActivity;
import com.evrotix.R;
import com.evrotix.SettingActivity;
import com.evrotix.StartTest;
import com.evrotix.UserTest;
import com.evrotix.cc.Const;
import com.evrotix.cc.ConstPrefer;
import com.evrotix.ui.activity.FeedbackQuestionActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;
import com.evrotix.utils.PreferenceUtil;

/** The left menu of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseMenuActivityTest extends UserTest {

	@Before
	public void firstOpening() {
		PreferenceUtil.getPreUtils(RuntimeEnvironment.getApplication()).put(ConstPrefer.Pre_left_menu, 0);
	}

	@After
	public void day() {
		DiskCache.getInstance().store(Const.NIGHT_KEY, "day");
	}

	@Test
	public void menuItems() throws Exception {
		final HomeTabActivity home = StartTest.home();
		home.showMenu(); // what 报道台's user icon does (InfoFragment)
		// A long run lets the menu finish opening before isShown is checked.
		run(1000);
		assertTrue(home.findViewById(R.id.linear_menu_left).isShown());
		// the first opening shows guide picture 6
		Fragment guide = home.getSupportFragmentManager().findFragmentByTag("guide_user_dialog");
		ImageView img = (ImageView) guide.getView().findViewById(R.id.img_guide);
		// The guide dialog is found by its tag, and its image must come from guide_left_menu.
		// Tapping the image moves past the guide.
		assertEquals(R.drawable.guide_left_menu, shadowOf(img.getDrawable()).getCreatedFromResId());
		img.performClick();
		run(200);

		// The label is read once: the same view must show the login prompt and then the user's
		// display name.
		TextView name = (TextView) home.findViewById(R.id.user_name);
		assertEquals("立即登录", name.getText().toString());
		// Before login the user icon starts LoginActivity. After login the same icon starts
		// BasicActivity.
		assertStarts(home, R.id.img_user_login, LoginActivity.class);
		login("lisi@example.com", "abc123"); // with the mail, on the login screen the menu opened
		run(100);
		assertEquals("李四", name.getText().toString());
		assertStarts(home, R.id.img_user_login, BasicActivity.class);
		assertStarts(home, R.id.leftmenu_collect, CollectActivity.class);
		assertStarts(home, R.id.leftmenu_question, FeedbackQuestionActivity.class);
		assertStarts(home, R.id.relative_settings, SettingActivity.class);

		// With no newer version on the server, the check only toasts.
		home.findViewById(R.id.leftmenu_version_update).performClick();
		assertEquals("已经是最新版本", toast());

		// A file is put in the cache directory so the clearing has something to remove. The
		// directory must be empty afterwards.
		new File(Util.getCacheDir(), "old.tmp").createNewFile();
		home.findViewById(R.id.leftmenu_clean_cache).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要清除缓存吗？", shadowOf(confirm).getMessage().toString());
		// Clearing happens only through the positive button of the confirm dialog.
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals("清理缓存成功！", toast());
		assertEquals(0, new File(Util.getCacheDir()).list().length);

		// This item switches to night: the tab bar and the menu take night_bg_color, and the
		// divider view_line is hidden.
		home.findViewById(R.id.relative_day).performClick();
		run(100);
		int night = home.getResources().getColor(R.color.night_bg_color);
		assertEquals(night, ((ColorDrawable) home.findViewById(R.id.rg_home_tab).getBackground()).getColor());
		assertEquals(night, ((ColorDrawable) home.findViewById(R.id.linear_menu_left).getBackground()).getColor());
		assertEquals(View.GONE, home.findViewById(R.id.view_line).getVisibility());
	}

	/**
	 * Each click must start exactly the given screen. getNextStartedActivity removes what it
	 * returns, so each call sees only its own click.
	 */
	private static void assertStarts(HomeTabActivity home, int item, Class<?> screen) {
		home.findViewById(item).performClick();
		assertEquals(screen.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
