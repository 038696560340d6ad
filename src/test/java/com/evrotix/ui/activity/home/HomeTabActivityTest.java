/*
 * Tests the home screen's bottom tab bar, its recreation, and leaving with a double back press.
 * The tabs are the BaseFragment instances in the support fragment manager, collected by tabs().
 * Switching must show the chosen tab, hide the rest, and reuse the same instances when a tab is
 * chosen again. The exit test installs a SecurityManager that throws on System.exit, which turns
 * the app's exit into a catchable exception, and the finally block puts the previous manager back.
 */
package com.evrotix.ui.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.evrotix.AppTest;
import com.evrotix.R;
import com.evrotix.StartTest;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.utils.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeTabActivityTest extends AppTest {

	@Test
	public void bottomBarSwitchesTabsEachMadeOnce() {
		final HomeTabActivity home = StartTest.home();
		// Each switch waits for a text that its page loads, so it counts as done only when the
		// content shows.
		tab(home, R.id.rbtn_product, "城墙书签");
		List<Fragment> tabs = tabs(home);
		assertTrue(tabs.get(0).isHidden() && !tabs.get(1).isHidden());
		tab(home, R.id.rbtn_video, "三号线开通首日直击");
		tab(home, R.id.rbtn_personal, "清除缓存");
		tab(home, R.id.rbtn_news, "地铁三号线首周客流超百万");
		tab(home, R.id.rbtn_product, "城墙书签");
		List<Fragment> again = tabs(home);
		// After visiting all four tabs there are exactly four page fragments, and the first two
		// are the same objects seen after the first switch.
		assertEquals(4, again.size());
		for (int i = 0; i < 2; i++)
			assertSame(tabs.get(i), again.get(i));
		assertFalse(again.get(1).isHidden());
		assertTrue(again.get(0).isHidden() && again.get(2).isHidden() && again.get(3).isHidden());
	}

	@Test
	public void recreatedHomeShowsEachTabOnce() {
		ActivityController<HomeTabActivity> c = Robolectric.buildActivity(HomeTabActivity.class).setup();
		c.recreate(); // a turn of the phone
		// After recreate, the restored fragments are not joined by new ones: only one page
		// fragment exists.
		assertEquals(1, tabs(c.get()).size());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		HomeTabActivity home = StartTest.home();
		back(home);
		// The first back press only warns with a toast.
		assertEquals("再按一次后退键退出程序.", toast());
		SecurityManager none = System.getSecurityManager();
		// checkPermission is overridden to allow everything, so only checkExit throws, with the
		// exit status in the message.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The second press, right after the first, must exit with status 0. Returning normally
			// fails the test.
			back(home);
			fail("stayed");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(none);
		}
		// Before exiting, the app stores last_exit_time as a 14-character string.
		assertTrue(PreferenceUtil.getPreUtils(home).getString("last_exit_time", "").length() == 14);
	}

	private static void back(HomeTabActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Taps a tab of the bottom bar and waits for its page to show the text. */
	private static void tab(final HomeTabActivity home, int id, final String shows) {
		home.findViewById(id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(home.getWindow().getDecorView()).contains(shows);
			}
		});
	}

	/**
	 * Only BaseFragment instances are kept, so other fragments the manager holds are not counted.
	 */
	private static List<Fragment> tabs(HomeTabActivity home) {
		List<Fragment> l = new ArrayList<Fragment>();
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f instanceof BaseFragment)
				l.add(f);
		return l;
	}
}
