/*
 * Tests the news channel's list inside its scroll view: the first load of subjects and news, and
 * the carousel above them. It also covers pull up to append older news, pull down and the update
 * hint to reload the first page, and recovery from a failed first load. drag feeds synthetic
 * touches, and rows counts list items without headers and footers, with a Callable form for
 * waitFor. After each test the last-exit time is saved again, since the test stores an earlier one
 * for the hint to count from.
 */
package com.evrotix.ui.fragment.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.AppTest;
import com.evrotix.NewsDetailActivity;
import com.evrotix.NewsRelatedActivity;
import com.evrotix.R;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.utils.PreferenceUtil;
import com.evrotix.utils.UIUtils;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news channel of the home screen: carousel, subject and news rows, pulls, the "new items" hint. */
@RunWith(RobolectricTestRunner.class)
public class NewsIndicatorFragmentTest extends AppTest {

	@After
	public void lastTimeNow() {
		UIUtils.saveLastTime(RuntimeEnvironment.getApplication());
	}

	/** A finger dragged dy pixels down (or up, negative) over the view. */
	public static void drag(View v, float dy) {
		// The drag makes ten moves of dy/10 each, 10 ms apart, then lifts at 200 ms. For dy −300
		// the finger goes from the centre to 300 pixels above it.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	public static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	public static Callable<Boolean> rows(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Requiring every item to be a laid-out child means the count is checked only
				// after layout has caught up with the adapter.
				return rows(list) == n && list.getChildCount() == list.getCount(); // all laid out
			}
		};
	}

	@Test
	public void carouselRowsPullsAndHint() {
		// news after 2015-12-10 00:00: three
		PreferenceUtil.getPreUtils(RuntimeEnvironment.getApplication()).put("last_exit_time", "20151210000000");
		HomeTabActivity home = open(HomeTabActivity.class, null);
		// The fragment is reached through its static getInstance, not through the activity's
		// fragment manager.
		View page = NewsIndicatorFragment.getInstance().getView();
		final ListView list = (ListView) page.findViewById(R.id.list_view);
		final TextView hint = (TextView) page.findViewById(R.id.hint_update);
		waitFor(rows(list, 13)); // 3 subjects, 10 news
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hint.getVisibility() == View.VISIBLE;
			}
		});
		// Three news items are newer than the stored exit time.
		assertEquals("有3条最新,点击刷新", hint.getText().toString());

		// carousel: the three recommended news, page 25 of 50 shows the second
		assertEquals(3, ((ViewGroup) page.findViewById(R.id.flyPagerGuidLayout)).getChildCount());
		assertEquals("图说：地铁三号线车站一览", ((TextView) page.findViewById(R.id.rec_title)).getText().toString());
		String shown = texts(page);
		assertTrue(shown, shown.contains("地铁三号线开通|两岸青年交流|冬季读书节|地铁三号线首周客流超百万|早高峰客流集中在换乘站。"));

		// a subject opens its news, a news row its article
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.layout2).performClick();
		// The first row after the headers is a subject, so its layout2 opens NewsRelatedActivity
		// with that subject's id and title.
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsRelatedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1", i.getStringExtra("subjectId"));
		assertEquals("地铁三号线开通", i.getStringExtra("title"));
		// After the three subject rows, header count plus 3 is the first news row. Its layout1
		// opens the article.
		list.getChildAt(list.getHeaderViewsCount() + 3).findViewById(R.id.layout1).performClick();
		i = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("12", i.getStringExtra("id"));

		// pull up at the bottom appends the older news
		View pull = page.findViewById(R.id.refresh_root);
		// The list sits in scroll_view. Scrolling by the list's height brings the bottom into
		// view, so the upward drag becomes a pull up.
		page.findViewById(R.id.scroll_view).scrollTo(0, list.getHeight());
		drag(pull, -300);
		waitFor(rows(list, 15));

		// the hint reloads the first page (not the page after the pull's cursor)
		hint.performClick();
		run(600);
		// The list is back to 13 rows: the hint dropped the two appended news items and reloaded
		// the first page.
		waitFor(rows(list, 13));
		assertEquals(View.INVISIBLE, hint.getVisibility());

		// pull down at the top reloads the first page
		page.findViewById(R.id.scroll_view).scrollTo(0, list.getHeight());
		drag(pull, -300);
		waitFor(rows(list, 15));
		page.findViewById(R.id.scroll_view).scrollTo(0, 0);
		// At the top, the downward drag is a pull down, which again gives only the first page.
		drag(pull, 300);
		waitFor(rows(list, 13));
	}

	@Test
	public void failedFirstLoadPulledAgain() {
		StubServer.setDown(true);
		open(HomeTabActivity.class, null);
		final View page = NewsIndicatorFragment.getInstance().getView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The progress bar being gone means the failed load has ended.
				return page.findViewById(R.id.list_view_pb).getVisibility() == View.GONE;
			}
		});
		StubServer.setDown(false);
		drag(page.findViewById(R.id.refresh_root), 300);
		waitFor(rows((ListView) page.findViewById(R.id.list_view), 13));
	}
}
