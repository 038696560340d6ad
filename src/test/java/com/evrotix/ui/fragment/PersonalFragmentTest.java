/*
 * Opens the personal tab of the home screen and follows its header from logged out to logged in.
 * It then taps each menu entry and checks the screen that entry starts, the update toast, the
 * day/night switch and cache clearing. The activity is built through a controller so that it can
 * be paused and resumed after the login. An @After step stores day mode again for whatever runs
 * next.
 */
package com.evrotix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.BasicActivity;
import com.evrotix.CollectActivity;
import com.evrotix.LoginActivity;
import com.evrotix.R;
import com.evrotix.SettingActivity;
import com.evrotix.UserTest;
import com.evrotix.cc.Const;
import com.evrotix.ui.activity.FeedbackQuestionActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalFragmentTest extends UserTest {

	@After
	public void day() {
		DiskCache.getInstance().store(Const.NIGHT_KEY, "day");
	}

	/**
	 * Works only for drawables Robolectric created from a resource id, and returns that id.
	 */
	private static int resId(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void headerFollowsTheLoginAndMenuOpensItsScreens() throws Exception {
		ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class).setup();
		HomeTabActivity home = c.get();
		home.findViewById(R.id.rbtn_personal).performClick();
		run(200);
		PersonalFragment personal = null;
		// If no PersonalFragment is attached, personal stays null and the next line fails.
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof PersonalFragment)
				personal = (PersonalFragment) f;
		View tab = personal.getView();
		TextView name = (TextView) tab.findViewById(R.id.user_name);
		final ImageView img = (ImageView) tab.findViewById(R.id.img_user_login);
		assertEquals("立即登录", name.getText().toString());
		assertEquals(R.drawable.icon_user_no_login, resId(img));

		name.performClick();
		next(LoginActivity.class);
		login("zhangsan", "123456");
		// The header shows the login only after this pause and resume.
		c.pause().resume();
		assertEquals("张三", name.getText().toString());
		// the round picture from the user's userimg
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The picture loads in the background. The test therefore polls until the
				// drawable's class name contains Rounded instead of asserting at once.
				return img.getDrawable() != null && img.getDrawable().getClass().getName().contains("Rounded");
			}
		});
		img.performClick();
		assertEquals(BasicActivity.class.getName(), started());

		tab.findViewById(R.id.leftmenu_collect).performClick();
		assertEquals(CollectActivity.class.getName(), started());
		tab.findViewById(R.id.leftmenu_question).performClick();
		assertEquals(FeedbackQuestionActivity.class.getName(), started());
		tab.findViewById(R.id.relative_settings).performClick();
		assertEquals(SettingActivity.class.getName(), started());
		tab.findViewById(R.id.leftmenu_version_update).performClick();
		// The update check ends asynchronously, so the test waits for the toast rather than
		// reading it once.
		waitFor(toastIs("已经是最新版本"));
		tab.findViewById(R.id.relative_day).performClick();
		assertFalse(Util.isDay());
		assertEquals(R.drawable.icon_menu_night_moon, resId((ImageView) tab.findViewById(R.id.leftmenu_day)));
		// a picture in the cache, then 清除缓存
		File cached = new File(Util.getCacheDir(), "picture.jpg");
		// createNewFile returns true only when the file did not exist yet, so the deletion checked
		// below is the work of this click.
		assertTrue(cached.createNewFile());
		tab.findViewById(R.id.leftmenu_clean_cache).performClick();
		confirm("确定要清除缓存吗？");
		assertEquals("清理缓存成功！", toast());
		assertFalse(cached.exists());
	}
}
