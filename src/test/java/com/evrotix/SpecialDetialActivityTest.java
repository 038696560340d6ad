/*
 * Opens SpecialDetialActivity through page and checks that it loads the given address into its web
 * view and uses the page title as its own. It also hides the progress bar when loading reaches 100
 * and shows the share entry only when the intent asks for it. The web chrome client's callbacks
 * are called directly to play the part of the loading page.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The special page as an article's link opens it (with share) and as a fixed special link does (without). */
@RunWith(RobolectricTestRunner.class)
public class SpecialDetialActivityTest extends AppTest {

	static SpecialDetialActivity page(String url, boolean share) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetialActivity.class).putExtra("url", url);
		// When share is false the extra is left out rather than set to false, so the second page
		// relies on the screen's default.
		if (share)
			intent.putExtra("is_share", true);
		return open(SpecialDetialActivity.class, intent);
	}

	@Test
	public void pageTitleShareAndBack() {
		SpecialDetialActivity a = page("http://h5.newsportal.example/zhuanti/index.php", true);
		WebView web = (WebView) a.findViewById(R.id.web_view);
		assertEquals("http://h5.newsportal.example/zhuanti/index.php", shadowOf(web).getLastLoadedUrl());
		// The title and the progress are delivered to the screen's own chrome client, in the order
		// a page reports them.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "专题汇总");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertTrue(texts(a.getWindow().getDecorView()), texts(a.getWindow().getDecorView()).contains("专题汇总"));
		// Progress 100 hides the progress bar.
		assertEquals(View.GONE, a.findViewById(R.id.progress).getVisibility());
		a.findViewById(R.id.share_txt).performClick(); // the share board (stand-in)
		a.findViewById(R.id.back_layout).performClick();
		assertTrue(a.isFinishing());

		// A page opened without is_share has its share entry hidden.
		a = page("http://h5.newsportal.example/h5/stj/index.php", false);
		assertEquals(View.GONE, a.findViewById(R.id.share_txt).getVisibility());
	}
}
