/*
 * Tests the search screen against the stub server. It covers the hot-keyword labels, an empty
 * query, a label tap, a typed word paged to the end through the list footer, pull-to-refresh,
 * opening a result, no hits, the clear button, no network, and a late page from an earlier search.
 * Network conditions come from OkHttp interceptors added to the app's client through
 * interceptors() and removed in finally blocks. The helpers shows, tap and pullDown work on any
 * view tree. searchAgainWhileAPageIsUnderWay takes any Activity that has the same view ids.
 */
package com.evrotix.search;

import static com.evrotix.UserTest.toastIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.AppTest;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Hot keywords, a label or a typed word searches, paging, reload, ×, a result opens the article. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for two pages of results
public class SearchActivityTest extends AppTest {

	@Test
	public void keywordsSearchPagesAndOpens() {
		SearchActivity screen = open(SearchActivity.class, new Intent());
		final View labels = screen.findViewById(R.id.flow_layout);
		final ListView list = (ListView) screen.findViewById(R.id.search_list);
		shows(labels, "文创|");
		// texts joins view texts with "|", and the hot keywords come in server order, so the first
		// six labels are compared as a prefix.
		assertTrue(texts(labels).startsWith("地铁|图书馆|读书节|天气|门诊|文创|"));
		// With the field empty, search only toasts a prompt.
		screen.findViewById(R.id.search_btn).performClick();
		assertEquals("请先输入关键字", toast());

		((ViewGroup) labels).getChildAt(0).performClick();
		// The first label is a keyword, and tapping it searches that word and hides the labels.
		shows(list, "地铁三号线首周客流超百万|");
		assertEquals(View.GONE, labels.getVisibility());
		// Child 0 of the list is the refresh header (its idle text shows in the list), so the
		// first result is child 1.
		Spanned title = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.news_title)).getText();
		ForegroundColorSpan[] red = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		// The matched keyword in the title carries a red span, and the span's bounds must cover
		// exactly the keyword.
		assertEquals(Color.RED, red[0].getForegroundColor());
		assertEquals("地铁", title.subSequence(title.getSpanStart(red[0]), title.getSpanEnd(red[0])).toString());

		// every article has a "。": ten, then two more, then the end
		((EditText) screen.findViewById(R.id.edit_search)).setText("。");
		screen.findViewById(R.id.search_btn).performClick();
		// The first page shows ten results, and a title that only comes on the next page is not
		// there yet.
		shows(list, "原创文创产品亮相博览会|");
		assertTrue(!texts(list).contains("新城区地铁三号线今日开通"));
		// The footer tap appends the next page: a second-page title appears while first-page
		// titles remain.
		tap(list, "查看更多");
		shows(list, "新城区地铁三号线今日开通|");
		assertTrue(texts(list).contains("地铁三号线首周客流超百万|"));
		// A further tap past the last page adds nothing and only toasts that the end is reached.
		tap(list, "查看更多");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "已经到底啦！".equals(toast());
			}
		});

		// Pull-down reloads from the first page, so the second-page title goes and the header
		// returns to its idle text.
		pullDown(list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(list).contains("新城区地铁三号线今日开通") && texts(list).contains("下拉刷新");
			}
		});

		// Position 1 and id 1 account for the header. The started NewsDetailActivity gets article
		// id 12 as an int extra and an http share image.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(12, article.getIntExtra("id", 0));
		assertTrue(article.getStringExtra("img_share_url").startsWith("http"));

		// a word with no hits, then a pull-down that finds none again: the pull ends
		((EditText) screen.findViewById(R.id.edit_search)).setText("无此词");
		screen.findViewById(R.id.search_btn).performClick();
		waitFor(toastIs("暂无该关键词的收录，请换个关键词试试 ^_^"));
		// After no hits, a pull-down must still end, which shows as the header's idle text.
		pullDown(list);
		shows(list, "下拉刷新");

		// Clear brings back the labels, hides the list and empties the field.
		screen.findViewById(R.id.search_clear).performClick();
		assertEquals(View.VISIBLE, labels.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("", ((EditText) screen.findViewById(R.id.edit_search)).getText().toString());
	}

	/** No network: every request of the app's OkHttp client fails. */
	static final Interceptor OFFLINE = new Interceptor() {
		// Throws for every request before it reaches the network, so the app sees the same
		// IOException as a lost connection.
		public Response intercept(Chain chain) throws IOException {
			throw new IOException("offline");
		}
	};

	@Test
	public void offlineSearchAndPullEnd() {
		SearchActivity screen = open(SearchActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.search_list);
		// Added after the screen has opened, so the hot keywords load normally and only the search
		// fails.
		interceptors().add(OFFLINE);
		try {
			((EditText) screen.findViewById(R.id.edit_search)).setText("地铁");
			screen.findViewById(R.id.search_btn).performClick();
			waitFor(toastIs("好像出现了一点小问题，请稍后再试~~"));
			pullDown(list);
			shows(list, "下拉刷新");
		} finally {
			interceptors().remove(OFFLINE);
		}
	}

	/** A later page of results comes a second late. */
	static final Interceptor SLOW_PAGE = new Interceptor() {
		public Response intercept(Chain chain) throws IOException {
			try {
				// The first page's request carries an empty nextTime followed by another
				// parameter. Any other request, such as a later page, is held for one second.
				if (!chain.request().urlString().contains("nextTime=&"))
					Thread.sleep(1000);
			} catch (InterruptedException e) {
				// An interrupted sleep becomes an IOException, the only checked exception
				// intercept may throw.
				throw new IOException(e);
			}
			// The unchanged request goes on, so the page still arrives, only late.
			return chain.proceed(chain.request());
		}
	};

	@Test
	public void newSearchDropsTheNextPageUnderWay() throws Exception {
		searchAgainWhileAPageIsUnderWay(open(SearchActivity.class, new Intent()));
	}

	/** A first search, its next page asked for and slow, then a new word: the late page is not shown. */
	public static void searchAgainWhileAPageIsUnderWay(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.search_list);
		((EditText) screen.findViewById(R.id.edit_search)).setText("。");
		screen.findViewById(R.id.search_btn).performClick();
		shows(list, "原创文创产品亮相博览会|");
		// Added only after the first page shows. From here on, the next-page request is delayed.
		interceptors().add(SLOW_PAGE);
		try {
			// The footer tap starts the slow next page, and the new search below begins while that
			// request is still sleeping.
			tap(list, "查看更多");
			((EditText) screen.findViewById(R.id.edit_search)).setText("门诊");
			screen.findViewById(R.id.search_btn).performClick();
			// The new word's first page has an empty nextTime, so it is not delayed.
			shows(list, "社区卫生服务中心开设夜间门诊|");
			Thread.sleep(1500); // the page asked for before comes in
			// A short run after the late response has arrived gives whatever it triggers time to
			// happen before the check.
			run(200);
			assertFalse(texts(list).contains("新城区地铁三号线今日开通")); // of the earlier search's next page
		} finally {
			interceptors().remove(SLOW_PAGE);
		}
	}

	/**
	 * Polls until the view's joined texts contain the fragment. Callers append "|" to a title so
	 * that it matches the end of an item's text.
	 */
	static void shows(final View v, final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(v).contains(text);
			}
		});
	}

	/** Taps the visible text view that shows the text (the list's footer). */
	static void tap(View v, String text) {
		// Walks the view tree depth-first and clicks every TextView whose whole text equals the
		// given text. If several match, each one is clicked.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tap(((ViewGroup) v).getChildAt(i), text);
	}

	/** Drags the list down past its refresh header. */
	static void pullDown(View list) {
		// All events share the down time t, and each event time grows with y.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		// Twenty-one moves from y 50 to 850 in steps of 40, a drag of 840 pixels below the down
		// point at y 10.
		for (int y = 50; y <= 850; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		// The up event at t+900 releases the gesture at the last move's position.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 850, 0));
	}
}
