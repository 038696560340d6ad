/*
 * Drives two category channels of the home screen against the stub news server: one list is read
 * as JSON and the other through a SOAP call. The server is taken down before the first tap so that
 * every first load fails. It is then brought back so that pulls on each list load rows. drag and
 * rows come from NewsIndicatorFragmentTest; a positive drag pulls down to reload, and a negative
 * one pulls up for more.
 */
package com.evrotix.ui.fragment.news.yl;

import static com.evrotix.ui.fragment.news.NewsIndicatorFragmentTest.drag;
import static com.evrotix.ui.fragment.news.NewsIndicatorFragmentTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evrotix.AppTest;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.ui.activity.home.HomeTabActivity;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Category channels, one read through the SOAP call getNewsInfo, one through the JSON list of a kind. */
@RunWith(RobolectricTestRunner.class)
public class YlBinderTest extends AppTest {

	@Test
	public void soapAndJsonChannels() {
		HomeTabActivity home = open(HomeTabActivity.class, null);
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.hsv_content);

		// both channels' first loads fail; once the server is back a pull loads each
		final int toasts = ShadowToast.shownToastCount();
		// The toast count is taken before the tap, so the wait below counts only toasts that this
		// tap caused.
		StubServer.setDown(true);
		bar.getChildAt(6).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == toasts + 3; // 最新动态, 社情民意, 原创精品
			}
		});
		assertEquals("好像出现了一点小问题，请稍后再试~~", toast());
		// The server comes back up only after the failures are seen, so the pulls below reach a
		// working server.
		StubServer.setDown(false);

		// 社情民意: kind 1 as JSON; pull down reloads it, pull up has nothing more
		View page = RydtFragment.getInstance().getView();
		// A failed first load leaves no progress bar showing.
		assertEquals(View.GONE, page.findViewById(R.id.list_view_pb).getVisibility());
		final ListView json = (ListView) page.findViewById(R.id.list_view);
		final View pull = page.findViewById(R.id.refresh_root);
		drag(pull, 300);
		waitFor(rows(json, 3));
		// texts(json) is also the failure message, so a mismatch prints everything the list
		// showed.
		assertTrue(texts(json), texts(json).startsWith("地铁三号线首周客流超百万|早高峰客流集中在换乘站。|2015-12-12|8|社区卫生服务中心开设夜间门诊|"));
		assertTrue(texts(json), texts(json).contains("|市图书馆新馆向公众开放|"));
		drag(pull, 300);
		// This is checked at once after the second pull, while the header still shows the
		// refreshing label.
		assertTrue(texts(pull), texts(pull).contains("|正在刷新...|"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// There are still three rows after the reload finishes, so a reload replaces the
				// rows rather than adding to them.
				return texts(pull).contains("|下拉刷新|") && rows(json) == 3;
			}
		});
		// The view scrolls to the list's end first, so the upward pull counts as one made from the
		// bottom.
		page.findViewById(R.id.scroll_view).scrollTo(0, json.getHeight());
		drag(pull, -300);
		assertEquals("已经到底啦！", toast());

		// 最新动态: newsType 4 by SOAP
		bar.getChildAt(5).performClick();
		run(500);
		View soapPage = YjingIndicatorFragment.getInstance().getView();
		final ListView soap = (ListView) soapPage.findViewById(R.id.list_view);
		drag(soapPage.findViewById(R.id.refresh_root), 300);
		waitFor(rows(soap, 2));
		String shown = texts(soap);
		assertTrue(shown, shown.startsWith("地铁三号线首周客流超百万|早高峰客流集中在换乘站。|2015-12-12|8|社区卫生服务中心开设夜间门诊|"));
		soap.getChildAt(1).findViewById(R.id.layout1).performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("8", article.getStringExtra("id"));
	}
}
