/*
 * Tests the settings screen and the screens it opens: about, help, the font-size dialog and the
 * password change. The chosen size is expected both in DiskCache and in the HTML that the article
 * screen loads into its web view. @Config installs ActivityManagerOfThePhone for every test in the
 * class, so SettingActivity's request for the configuration gets a value. The @After step removes
 * the stored font size, so the next test sees the default "中" again.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManagerNative;
import android.app.IActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotix.cc.Const;
import com.evrotix.util.DiskCache;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingActivityTest.ActivityManagerOfThePhone.class)
public class SettingActivityTest extends UserTest {

	/** The system's activity manager, which SettingActivity asks for the configuration (Robolectric's answers null). */
	@Implements(value = ActivityManagerNative.class, isInAndroidSdk = false)
	public static class ActivityManagerOfThePhone {
		@Implementation
		protected static IActivityManager getDefault() {
			// A dynamic proxy implements the whole interface with one handler; only
			// getConfiguration gets a value, and every other method gets null.
			return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
					new Class<?>[] { IActivityManager.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method m, Object[] args) {
							// The copy gives the caller its own Configuration object, separate
							// from the one held by the app's resources.
							return m.getName().equals("getConfiguration")
									? new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()) : null;
						}
					});
		}
	}

	@After
	public void defaultFontSize() {
		DiskCache.getInstance().invalidate(Const.FONT_SIZE_KEY);
	}

	@Test
	public void aboutHelpFontSizeForTheArticleAndPassword() {
		SettingActivity setting = open(SettingActivity.class, null);
		TextView size = (TextView) setting.findViewById(R.id.font_size_tv);
		assertEquals("中", size.getText().toString());

		setting.findViewById(R.id.about).performClick();
		AboutActivity about = next(AboutActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains("版本：4.1"));

		// help: a tap turns the page; back closes it without opening home
		setting.findViewById(R.id.night).performClick();
		HelpActivity help = next(HelpActivity.class);
		ViewPager pager = (ViewPager) help.findViewById(R.id.help_pager);
		assertEquals(0, pager.getCurrentItem());
		pager.getChildAt(0).performClick();
		assertEquals(1, pager.getCurrentItem());
		help.onBackPressed();
		assertTrue(help.isFinishing());
		// The application's queue of started screens is empty, so closing help started nothing,
		// home included.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		setting.findViewById(R.id.font_size).performClick();
		// The dialog's font_da choice sets "大" on the label and in DiskCache at the same time, as
		// the next two checks show.
		ShadowDialog.getLatestDialog().findViewById(R.id.font_da).performClick();
		assertEquals("大", size.getText().toString());
		assertEquals("大", DiskCache.getInstance().get(Const.FONT_SIZE_KEY));
		// The article with id 4 is opened after the change, so the page it builds has to use the
		// stored size.
		final NewsDetailActivity article = open(NewsDetailActivity.class,
				new Intent().putExtra("id", 4).putExtra("createDt", (String) null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) article.findViewById(R.id.web_view))
						.getLastLoadDataWithBaseURL();
				// The polling ends only when the last HTML loaded into the web view carries the
				// CSS rule for the large size.
				return page != null && page.data.contains("font-size:22px");
			}
		});

		setting.findViewById(R.id.update_pwd_layout).performClick();
		// started returns the last screen started and empties the queue behind it.
		assertEquals(UpdatePwdActivity.class.getName(), started());
	}
}
