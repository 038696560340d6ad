package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The subject list pages, and a subject opens its news. */
@RunWith(RobolectricTestRunner.class)
public class SubjectActivityTest extends AppTest {

	@Test
	public void subjectsPageAndOpen() {
		SubjectActivity s = open(SubjectActivity.class, null);
		final ListView list = (ListView) s.findViewById(R.id.x_list_view);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() == 5;
			}
		});
		// the next page after the oldest subject is empty: the three stay, once each
		OldScreens.find(list.getAdapter().getView(4, null, list), "查看更多").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OldScreens.find(list.getAdapter().getView(4, null, list), "查看更多") != null;
			}
		});
		assertEquals(5, list.getCount());
		// a page that fails keeps the subjects and ends the footer's loading
		StubServer.setDown(true);
		OldScreens.find(list.getAdapter().getView(4, null, list), "查看更多").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return OldScreens.find(list.getAdapter().getView(4, null, list), "查看更多") != null;
			}
		});
		assertEquals(5, list.getCount());
		list.performItemClick(null, 3, 3);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsRelatedActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2", i.getStringExtra("subjectId"));
		assertEquals("冬季读书节", i.getStringExtra("title"));
	}
}
