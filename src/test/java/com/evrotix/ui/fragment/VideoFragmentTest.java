/*
 * Checks the 视频 tab, the refresh pull, the detail page a row opens, and the list of a single
 * programme, all served by the stub server. Two tests switch that server off. One checks that a
 * failed load still leaves a list that can be pulled again; the other checks that a failed load
 * shows a notice. pullDown is the shared gesture: a drag from near the list's top to far below it.
 */
package com.evrotix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.evrotix.AppTest;
import com.evrotix.R;
import com.evrotix.UserTest;
import com.evrotix.ZxingActivity;
import com.evrotix.search.SearchActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.video.VideoDetailActivity;
import com.evrotix.video.VideoListActivity;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The 视频 tab (new videos first), pull to refresh, a row opens the video page; a programme's list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for every row
public class VideoFragmentTest extends AppTest {

	@Test
	public void videoTabRefreshAndProgrammeList() {
		final HomeTabActivity home = open(HomeTabActivity.class, new Intent());
		home.findViewById(R.id.rbtn_video).performClick();
		// A one-slot array lets the anonymous Callable, which may only capture final locals, hand
		// back the texts read by the poll that succeeded.
		final String[] list = new String[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = home.findViewById(R.id.x_list_view);
				return v != null && (list[0] = texts(v)).contains("读书节开幕式|");
			}
		});
		// kv (new) first, each newest first
		assertTrue(list[0], list[0].contains("图书馆新馆探访|三号线开通首日直击|非遗手工艺展|读书节开幕式|换乘指南"));
		ListView videos = (ListView) home.findViewById(R.id.x_list_view);
		// Child indices count laid-out views from the first visible one, so these pick the second
		// and the fourth view on screen. A new video shows the flag and an older one hides it.
		assertEquals(View.VISIBLE, videos.getChildAt(1).findViewById(R.id.iv_new_flag).getVisibility());
		assertEquals(View.GONE, videos.getChildAt(3).findViewById(R.id.iv_new_flag).getVisibility());

		pullDown(videos);
		// The header's refreshing text appears at once. The wait below ends when the reload has
		// replaced it.
		assertTrue(texts(videos).contains("正在刷新..."));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !texts(home.findViewById(R.id.x_list_view)).contains("正在刷新...");
			}
		});
		assertTrue(texts(videos).contains("换乘指南"));

		// The click goes to the row's video_ll view. The started intent carries the video's id,
		// title and share picture.
		videos.getChildAt(2).findViewById(R.id.video_ll).performClick();
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("id"));
		assertEquals("三号线开通首日直击", detail.getStringExtra("title"));
		assertTrue(detail.getStringExtra("shareImg").endsWith("/static/v1.png"));
		Activity page = open(VideoDetailActivity.class, detail);
		assertTrue(texts(page.getWindow().getDecorView()).contains("三号线开通首日直击"));
		home.findViewById(R.id.linear_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.linear_livevedio).performClick();
		assertEquals(ZxingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// the list of one programme
		Intent programme = new Intent(home, VideoListActivity.class).putExtra("programid", "1").putExtra("title", "三号线");
		final VideoListActivity one = open(VideoListActivity.class, programme);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(one.findViewById(R.id.x_list_view)).contains("换乘指南");
			}
		});
		String shown = texts(one.getWindow().getDecorView());
		// The programme's screen starts with the back label and its title. It lists only its own
		// videos, so no 读书节 entry appears.
		assertTrue(shown, shown.startsWith("返回|三号线|") && shown.contains("三号线开通首日直击") && !shown.contains("读书节"));
		ListView rows = (ListView) one.findViewById(R.id.x_list_view);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		assertEquals("三号线开通首日直击", shadowOf(one).getNextStartedActivity().getStringExtra("title"));
		// Opening a video leaves the programme list open.
		assertFalse(one.isFinishing());
	}

	@Test
	public void failedLoadPulledAgain() {
		// With the server down, the list still turns visible once loading gives up. The pull made
		// after the server is back must then fill it.
		StubServer.setDown(true);
		final HomeTabActivity home = open(HomeTabActivity.class, new Intent());
		home.findViewById(R.id.rbtn_video).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View v = home.findViewById(R.id.x_list_view);
				return v != null && v.getVisibility() == View.VISIBLE;
			}
		});
		StubServer.setDown(false);
		pullDown(home.findViewById(R.id.x_list_view));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(home.findViewById(R.id.x_list_view)).contains("读书节开幕式|");
			}
		});
	}

	@Test
	public void programmeListOnServerDown() {
		StubServer.setDown(true);
		Intent programme = new Intent(RuntimeEnvironment.getApplication(), VideoListActivity.class).putExtra("programid", "1").putExtra("title", "三号线");
		VideoListActivity one = open(VideoListActivity.class, programme);
		// The error notice comes as a toast. After it, the progress bar is hidden and the empty
		// list is shown.
		waitFor(UserTest.toastIs("好像出现了一点小问题，请稍后再试~~"));
		assertEquals(View.GONE, one.findViewById(R.id.list_view_pb).getVisibility());
		assertEquals(View.VISIBLE, one.findViewById(R.id.x_list_view).getVisibility());
	}

	/** Drags the list down past its refresh header. */
	static void pullDown(View list) {
		// All event times count from t and grow with y, so the gesture arrives in order. The moves
		// run 50, 90, … 850, which is 21 events, and the finger lifts at 850 after 900 ms.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 50; y <= 850; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 50, 850, 0));
	}
}
