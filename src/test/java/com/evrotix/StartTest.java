/*
 * Tests the launch path from LoadingActivity through AdActivity to HomeTabActivity, with the
 * server up and with it down. The static home method walks the same path and returns once the
 * first headline shows, so other tests can start from a loaded home screen. A saved login in the
 * "evrotix_login" preferences is expected to show up as the user's name in the left menu. The
 * @After step clears Global's login fields, so no test starts logged in.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrotix.cc.Global;
import com.evrotix.ui.activity.AdActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	/** The app started as from the launcher, carried on to the home screen, its news shown. */
	public static HomeTabActivity home() {
		// setup takes the splash through create, start and resume, the steps that make it move on.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// The ad screen is taken first, in the order the app starts the two screens.
		next(AdActivity.class);
		final HomeTabActivity home = next(HomeTabActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// This headline comes from the news list, so the wait ends only after home has
				// loaded its data.
				return texts(home.getWindow().getDecorView()).contains("地铁三号线首周客流超百万");
			}
		});
		return home;
	}

	/** Logged out again, as after a logout, and the server up. */
	@After
	public void logout() {
		Global g = Global.getInstance();
		g.setUserid(0);
		g.setUsername("");
		g.setEncryption("");
	}

	@Test
	public void splashAdThenHomeWithNewsAndTheSavedLogin() {
		// commit writes the preferences before it returns, so the splash started below already
		// finds the saved login.
		RuntimeEnvironment.getApplication().getSharedPreferences("evrotix_login", Context.MODE_PRIVATE).edit()
				.putString("loginname", "zhangsan").putString("password", "123456").putInt("logintype", 1).commit();
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AdActivity ad = next(AdActivity.class);
		assertTrue(texts(ad.getWindow().getDecorView()), texts(ad.getWindow().getDecorView()).contains("跳过广告"));
		// performClick returns true only when a listener handled the click; here the click starts
		// home at once.
		assertTrue(ad.findViewById(R.id.ad_img).performClick()); // goes on at once
		Intent i = shadowOf(ad).getNextStartedActivity();
		assertEquals(HomeTabActivity.class.getName(), i.getComponent().getClassName());
		HomeTabActivity home = open(HomeTabActivity.class, i);
		// Runs queued work for 3000 ms so that home can load its tabs, its news and the restored
		// login.
		run(3000);
		String texts = texts(home.getWindow().getDecorView());
		assertTrue(texts, texts.contains("新闻|图展|专题") && texts.contains("地铁三号线首周客流超百万"));
		// the login restored from the prefs: the left menu names the user
		assertEquals("张三", ((TextView) home.findViewById(R.id.user_name)).getText().toString());
	}

	@Test
	public void serverDownStillGoesHome() {
		StubServer.setDown(true);
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AdActivity ad = next(AdActivity.class);
		// With the server down the app still reaches home and shows the tab bar, and the ad screen
		// is closed.
		HomeTabActivity home = next(HomeTabActivity.class);
		assertEquals(View.VISIBLE, home.findViewById(R.id.rg_home_tab).getVisibility());
		assertTrue(ad.isFinishing());
	}
}
