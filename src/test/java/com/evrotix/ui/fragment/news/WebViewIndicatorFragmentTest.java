/*
 * Opens the home screen, taps two web channels in its tab bar and checks what their WebViewClients
 * do, then taps the scan and user buttons. No page really loads under Robolectric, so the test
 * calls each client's page callbacks itself through the WebView shadow. It then reads the outcome
 * from the shadow's last loaded URL or from the intents the app started. started() takes those
 * intents off the application's queue one at a time, so each check reads the intent of the step
 * just before it.
 */
package com.evrotix.ui.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrotix.AppTest;
import com.evrotix.R;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.ZxingActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web channels 炫酷地带 (h5 page hosted through SpecialDetialScrollActivity) and 报道台 (InfoFragment). */
@RunWith(RobolectricTestRunner.class)
public class WebViewIndicatorFragmentTest extends AppTest {

	/** The WebView under v that loaded the url last. */
	static WebView web(View v, String url) {
		// Compares against the URL last loaded into this very view, so a WebView that has since
		// loaded a javascript: URL no longer matches.
		if (v instanceof WebView && url.equals(shadowOf((WebView) v).getLastLoadedUrl()))
			return (WebView) v;
		// A view that is not a ViewGroup runs no turns of the loop and gives null; children are
		// searched depth first, and the first match in child order wins.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (web(((ViewGroup) v).getChildAt(i), url) != null)
				return web(((ViewGroup) v).getChildAt(i), url);
		return null;
	}

	static Intent started() {
		// Robolectric removes the intent it returns and gives null once none is left, so a start
		// that never happened fails at getComponent with a NullPointerException.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void h5PageAndInfoPage() {
		HomeTabActivity home = open(HomeTabActivity.class, null);
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.hsv_content);
		bar.getChildAt(3).performClick();
		run(500);
		WebView h5 = web(home.getWindow().getDecorView(), "http://app.example/page/h5.jsp");
		assertTrue("h5 page not shown", h5 != null && h5.isShown());
		// The page was never really loaded, so its finish is signalled by hand; the client answers
		// by loading a javascript: URL into the same view.
		shadowOf(h5).getWebViewClient().onPageFinished(h5, "http://app.example/page/h5.jsp");
		assertEquals("javascript:ijmSDK.ijmDay()", shadowOf(h5).getLastLoadedUrl());
		shadowOf(h5).getWebViewClient().shouldOverrideUrlLoading(h5, "http://h5.newsportal.example/h5/2015taiwan/");
		Intent link = started();
		assertEquals(SpecialDetialActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://h5.newsportal.example/h5/2015taiwan/", link.getStringExtra("url"));
		// getBooleanExtra falls back to false, so a missing extra fails this check just as one set
		// to false does.
		assertTrue(link.getBooleanExtra("is_share", false) && link.getBooleanExtra("music_bug", false));

		// 报道台
		bar.getChildAt(4).performClick();
		run(500);
		WebView info = web(home.getWindow().getDecorView(), "http://portal.example/pages/baodating.jsp");
		assertTrue("info page not shown", info != null);
		shadowOf(info).getWebViewClient().onPageStarted(info, "http://portal.example/pages/baodating.jsp", null);
		shadowOf(info).getWebViewClient().onPageFinished(info, "http://portal.example/pages/baodating.jsp");
		// The share bar is looked up from the WebView's parent, so it must sit inside that
		// parent's view tree.
		assertTrue("no share bar", ((View) info.getParent()).findViewById(R.id.share_layout).isShown());
		shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "http://i.newsportal.example/EvroTix/newsDetails.aspx?id=12");
		link = started();
		assertEquals(SpecialDetialActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://i.newsportal.example/EvroTix/newsDetails.aspx?id=12", link.getStringExtra("url"));
		assertTrue(link.getBooleanExtra("is_share", false));
		home.findViewById(R.id.linear_scan).performClick();
		assertEquals(ZxingActivity.class.getName(), started().getComponent().getClassName());
		// The text is checked as absent first, so the later check proves it comes from tapping the
		// user button.
		assertFalse(texts(home.getWindow().getDecorView()).contains("清除缓存"));
		home.findViewById(R.id.linear_user).performClick();
		run(1000);
		assertTrue(texts(home.getWindow().getDecorView()).contains("清除缓存"));
	}
}
