/*
 * Tests the subject channel on the third page of the home pager, a subject's NewsRelatedActivity
 * and the article it opens. It also runs the same list offline and after a failed first load. Its
 * static helpers are shared with other tests: row scrolls a list until a row with the text is laid
 * out, and more taps the list's footer. waitToast polls the toast, and shown waits for a visible
 * list with more than its extra views. row moves the list's selection, so views found earlier can
 * be reused for other rows.
 */
package com.evrotix.ui.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrotix.AppTest;
import com.evrotix.NewsDetailActivity;
import com.evrotix.NewsRelatedActivity;
import com.evrotix.R;
import com.evrotix.SpecialDetialScrollActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The subject channel, a subject's news (NewsRelatedActivity) and an article from it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectIndicatorFragmentTest extends AppTest {

	/** The row of the list that shows the text, scrolled into view. */
	static View row(ListView list, String text) {
		for (int p = 0; p < list.getCount(); p++) {
			// Selecting each position in turn brings it on screen. The child index is the position
			// less the first visible one; for example, position 5 with position 3 first gives
			// child 2.
			list.setSelection(p);
			run(100);
			View v = list.getChildAt(p - list.getFirstVisiblePosition());
			if (v != null && texts(v).contains(text))
				return v;
		}
		// Reached only when no position shows the text.
		throw new AssertionError(text + " not in the list");
	}

	/** A tap on the XListView's footer, as on a pull up. */
	static void more(ListView list) {
		((ViewGroup) row(list, "查看更多")).getChildAt(0).performClick();
	}

	static void waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Polls until the last toast equals the text exactly.
				return text.equals(toast());
			}
		});
	}

	static ListView shown(final Activity a, final View page) {
		final ListView list = (ListView) page.findViewById(R.id.x_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than 3 items means there are rows beyond the extra views a loaded list
				// carries.
				return list.getVisibility() == View.VISIBLE && list.getCount() > 3;
			}
		});
		return list;
	}

	@Test
	public void subjectsTheirNewsAndAnArticle() {
		HomeTabActivity home = open(HomeTabActivity.class, null);
		((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
		ListView subjects = shown(home, home.findViewById(R.id.linear_news_subject));
		assertEquals(3 + 3, subjects.getCount()); // XListView header, special header, footer
		row(subjects, "两岸青年交流");
		row(subjects, "冬季读书节");

		// pull up: no older subjects
		more(subjects);
		waitToast("已经到底啦!");
		// The pull up adds nothing.
		assertEquals(3 + 3, subjects.getCount());

		// the special header and a subject
		subjects.setSelection(0);
		// Selecting position 0 lays out the special header, so findViewById can reach special_img.
		run(100);
		subjects.findViewById(R.id.special_img).performClick();
		Intent special = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialDetialScrollActivity.class.getName(), special.getComponent().getClassName());
		assertEquals("http://h5.newsportal.example/zhuanti/index.php", special.getStringExtra("url"));
		row(subjects, "地铁三号线开通").findViewById(R.id.layout2).performClick();
		NewsRelatedActivity related = next(NewsRelatedActivity.class);
		assertEquals("1", related.getIntent().getStringExtra("subjectId"));
		ListView news = shown(related, related.getWindow().getDecorView());
		// The count is four news items plus two extra views.
		assertEquals(4 + 2, news.getCount());
		assertTrue(texts(related.getWindow().getDecorView()).startsWith("返回|地铁三号线开通|"));
		row(news, "新城区地铁三号线今日开通");
		row(news, "图说：地铁三号线车站一览"); // three pictures
		assertEquals("地铁三号线首周客流超百万|早高峰客流集中在换乘站。|2015-12-12|8|", texts(row(news, "地铁三号线首周客流超百万")));

		View first = row(news, "地铁三号线首周客流超百万");
		// The adapter position is the child's index plus the first visible position.
		news.performItemClick(first, news.indexOfChild(first) + news.getFirstVisiblePosition(), 0);
		Intent article = shadowOf(related).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("12", article.getStringExtra("id"));
		assertEquals("http://i.newsportal.example/static/n1.png", article.getStringExtra("img_share_url"));

		more(news);
		// This notice ends in a full-width mark, unlike the subject list's notice, and it is
		// matched exactly.
		waitToast("已经到底啦！");
		related.findViewById(R.id.back_layout).performClick();
		assertTrue(related.isFinishing());
	}

	/** No network: a subject's news end their progress with a notice, and the list can be pulled again. */
	@Test
	public void subjectNewsOffline() {
		Interceptor offline = new Interceptor() {
			public Response intercept(Chain chain) throws IOException {
				// Each request through this interceptor fails with an IOException.
				throw new IOException("offline");
			}
		};
		interceptors().add(offline);
		// The finally block removes the interceptor even if an assertion fails, so later tests do
		// not inherit it.
		try {
			NewsRelatedActivity related = open(NewsRelatedActivity.class, new Intent().putExtra("subjectId", "1").putExtra("title", "地铁三号线开通"));
			waitToast("没有专题新闻");
			assertEquals(View.GONE, related.findViewById(R.id.list_view_pb).getVisibility());
			assertEquals(View.VISIBLE, related.findViewById(R.id.x_list_view).getVisibility());
		} finally {
			interceptors().remove(offline);
		}
	}

	@Test
	public void failedFirstLoadPulledAgain() {
		StubServer.setDown(true);
		HomeTabActivity home = open(HomeTabActivity.class, null);
		((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
		final View page = home.findViewById(R.id.linear_news_subject);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.x_list_view).getVisibility() == View.VISIBLE;
			}
		});
		StubServer.setDown(false);
		// Here the downward drag goes to the list itself, not to a refresh root.
		NewsIndicatorFragmentTest.drag(page.findViewById(R.id.x_list_view), 300);
		shown(home, page);
	}
}
