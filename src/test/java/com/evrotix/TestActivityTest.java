/*
 * Tests TestActivity's news list: a subject row shows the item its adapter holds, and its tap
 * opens NewsRelatedActivity with that item's id and title. Tapping the footer loads another page,
 * which the test detects when the list's count grows. A separate test takes the server down before
 * the first load and expects a toast, a hidden progress bar and a visible list.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The test copy of the news list, its rows and their items. */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends AppTest {

	@Test
	public void newsListRowsOpenTheirPages() {
		TestActivity t = open(TestActivity.class, null);
		final ListView list = (ListView) t.findViewById(R.id.x_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than two children means rows beyond the first one have been laid out.
				return list.getVisibility() == View.VISIBLE && list.getChildCount() > 2;
			}
		});
		// The count before paging is kept so the wait below can see the list grow.
		final int count = list.getCount();
		// row 1, a subject, shows the item the list holds at that position
		View subject = list.getChildAt(1 - list.getFirstVisiblePosition());
		// Each item is a Map, and its "title" and "id" are compared with the row and with the
		// extras.
		Map<?, ?> item = (Map<?, ?>) list.getItemAtPosition(1);
		assertEquals(item.get("title"), ((TextView) subject.findViewById(R.id.sub_title_txt)).getText().toString());
		subject.findViewById(R.id.layout2).performClick();
		Intent related = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsRelatedActivity.class.getName(), related.getComponent().getClassName());
		assertEquals(item.get("id"), related.getStringExtra("subjectId"));
		assertEquals(item.get("title"), related.getStringExtra("title"));

		// The last position holds the "查看更多" footer; getView builds a fresh view for it, and its
		// click asks for the next page.
		OldScreens.find(list.getAdapter().getView(count - 1, null, list), "查看更多").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > count;
			}
		});
	}

	/** A first load that fails ends the progress and leaves the list to be pulled again. */
	@Test
	public void failedLoadShowsList() {
		StubServer.setDown(true);
		TestActivity t = open(TestActivity.class, null);
		// A failed first load shows "暂无新闻".
		waitFor(ProgrammeManagerActivityTest.toastIs("暂无新闻"));
		assertEquals(View.GONE, t.findViewById(R.id.list_view_pb).getVisibility());
		assertEquals(View.VISIBLE, t.findViewById(R.id.x_list_view).getVisibility());
	}
}
