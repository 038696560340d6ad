/*
 * Opens articles from the test server with a signed-in token and checks several things: the
 * rendered HTML, praise and favourite taps with their repeat messages, the favourite reaching the
 * server's list, related-news and body-link navigation, and night colours. Two more tests cover a
 * favourite kept locally when the server rejects the token, and share tapped after the load
 * failed. The helpers open an article and wait for its title, read the HTML last loaded into the
 * WebView, tap a view and wait for a toast, and list the server's favourites.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** An article with praise, favourite (synced for a signed-in user), related news, links, font size and night colours. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest extends AppTest {

	@Before
	public void signedIn() {
		Global.getInstance().setDBManger(null); // as at a fresh start: the screen opens its own
		Global.getInstance().setEncryption("tok-lisi");
		// A stored 大 size makes the page render with font-size:22px, as asserted in the first
		// test.
		DiskCache.getInstance().store(Const.FONT_SIZE_KEY, "大");
	}

	@After
	public void signedOut() {
		Global.getInstance().setEncryption("");
		Global.getInstance().setDBManger(null);
		DiskCache.getInstance().invalidate(Const.FONT_SIZE_KEY);
		DiskCache.getInstance().store(Const.NIGHT_KEY, "day");
	}

	static NewsDetailActivity article(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
		intent.putExtra("id", id);
		final NewsDetailActivity a = open(NewsDetailActivity.class, intent);
		// The title text filling in is taken as the sign that the article's data has arrived.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.title_txt)).getText().length() > 0;
			}
		});
		return a;
	}

	static String html(NewsDetailActivity a) {
		return shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
	}

	static void tap(NewsDetailActivity a, int id, final String toast) {
		a.findViewById(id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(toast());
			}
		});
	}

	/** The user's favourites of one type as the server keeps them. */
	public static String favourites(String type) {
		OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
		parser.setKey("item", "");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("limit", "50");
		StringBuilder ids = new StringBuilder();
		// Collects the objid of each listed item whose type matches, each followed by a comma,
		// e.g. "5," when article 5 is the only favourite of that type.
		for (Map<String, String> m : (List<Map<String, String>>) ((Map<String, Object>) HttpUtil.syncRequest(
				"http://app-service.example/NewEvroTix/Collect_query.do", params, parser)).get("list"))
			if (m.get("type").equals(type))
				ids.append(m.get("objid")).append(',');
		return ids.toString();
	}

	@Test
	public void articlePraiseFavouriteRelatedLinksNight() {
		NewsDetailActivity a = article("5");
		assertEquals("冬季读书节开幕", ((TextView) a.findViewById(R.id.title_txt)).getText().toString());
		String html = html(a);
		assertTrue(html, html.contains("冬季读书节今晚开幕") && html.contains("次赞") && html.contains("font-size:22px"));
		assertTrue(html, html.contains("相关新闻") && html.contains("evrotix.showDetails(4);") && html.contains("市图书馆新馆向公众开放"));
		a.findViewById(R.id.first_tips_iv).performClick();
		assertEquals(View.GONE, a.findViewById(R.id.first_tips_iv).getVisibility());

		tap(a, R.id.txt_praise, "赞成功");
		tap(a, R.id.txt_praise, "您已赞过!");
		tap(a, R.id.txt_collect, "收藏成功!");
		tap(a, R.id.txt_collect, "您已收藏!");
		// Type 1 is the type this article's favourite is listed under on the server.
		assertTrue(favourites("1").contains("5,"));
		a.findViewById(R.id.txt_share).performClick();

		// the page's related item and a link in the body
		a.showDetails(4);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("4", next.getStringExtra("id"));
		WebView web = (WebView) a.findViewById(R.id.web_view);
		// Calling the client's override directly acts as a tap on a link in the body; it must
		// start SpecialDetialActivity with that URL.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.newsportal.example/h5/stj/index.php");
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(SpecialDetialActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("http://h5.newsportal.example/h5/stj/index.php", link.getStringExtra("url"));
		a.findViewById(R.id.txt_back).performClick();
		assertTrue(a.isFinishing());

		// night colours, the praise icon written as the day page writes it
		DiskCache.getInstance().store(Const.NIGHT_KEY, "night");
		// Night mode is read when an article opens, so a second article is opened after storing
		// it.
		html = html(article("4"));
		assertTrue(html, html.contains("color:#aaaaaa") && html.contains("src='http://i.newsportal.example:80/static/parsie.png'"));
	}

	/** A favourite the server refuses to sync (expired sign-in) stays on the phone. */
	@Test
	public void failedSyncKeepsLocalFavourite() {
		Global.getInstance().setEncryption("tok-expired");
		NewsDetailActivity a = article("8");
		tap(a, R.id.txt_collect, "收藏成功!");
		// The local database still holds the favourite for article 8 under the news type.
		assertFalse(Global.getInstance().getDBManager().getCollectModel(8, Const.COLLECT_TYPE_NEWS).isEmpty());
	}

	/** Share tapped on an article that could not load: the screen stays. */
	@Test
	public void shareWithoutArticle() {
		StubServer.setDown(true);
		NewsDetailActivity a = open(NewsDetailActivity.class, new Intent().putExtra("id", "5"));
		// The generic error toast marks the failed load; share is tapped only after it.
		waitFor(ProgrammeManagerActivityTest.toastIs("好像出现了一点小问题，请稍后再试~~"));
		a.findViewById(R.id.txt_share).performClick();
		assertFalse(a.isFinishing());
	}
}
