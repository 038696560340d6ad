/*
 * Drives the app's push receiver with the broadcast JPush sends when a notification is tapped, and
 * checks which activity starts for each "type" in the JSON extras. It also checks that the older
 * com.evrotix.MyReceiver falls back for extras that are not JSON. A second test sends a
 * connectivity broadcast to the home screen and expects a refresh dialog that goes away once the
 * news shows. push() stores the started intent in the field last, so each assertion on last must
 * come right after the push it refers to.
 */
package com.evrotix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.jpush.android.api.JPushInterface;

import com.evrotix.AppTest;
import com.evrotix.FigureShowDetailsActivity;
import com.evrotix.LoadingActivity;
import com.evrotix.NewsDetailActivity;
import com.evrotix.NewsRelatedActivity;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.StartTest;
import com.evrotix.ui.activity.home.HomeTabActivity;

/** A tapped push notification opens the screen it names; the network coming back refreshes the news. */
@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest extends AppTest {

	@Test
	public void pushedNotificationOpensItsScreen() {
		// Type 1 must start NewsDetailActivity. next() checks the class and opens it with the same
		// intent, and the wait confirms that the article with id "1" loads.
		final NewsDetailActivity news = next(NewsDetailActivity.class, push("{\"type\":\"1\",\"caledarId\":\"1\"}"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(news.getWindow().getDecorView()).contains("新城区地铁三号线今日开通");
			}
		});
		// For type 2 the caledarId string "3" arrives as the int extra "id".
		assertEquals(3, push("{\"type\":\"2\",\"caledarId\":\"3\"}").getIntExtra("id", 0));
		// Reads last, which the push on the line before set.
		assertEquals(FigureShowDetailsActivity.class.getName(), last.getComponent().getClassName());
		// Type 3 carries the id as the string extra "subjectId" and adds a fixed title.
		Intent subject = push("{\"type\":\"3\",\"caledarId\":\"2\"}");
		assertEquals(NewsRelatedActivity.class.getName() + " 2 专题", subject.getComponent().getClassName() + " "
				+ subject.getStringExtra("subjectId") + " " + subject.getStringExtra("title"));
		// For type 4, caledarId holds a page URL instead of an id, and the screen starts with
		// sharing enabled.
		Intent special = push("{\"type\":\"4\",\"caledarId\":\"http://h5.newsportal.example/h5/stj/index.php\"}");
		assertEquals(SpecialDetialActivity.class.getName(), special.getComponent().getClassName());
		assertTrue(special.getBooleanExtra("is_share", false));
		// A type with no screen of its own, here 9, still starts LoadingActivity. Extras without
		// any type start nothing, so push returns null.
		assertEquals(LoadingActivity.class.getName(), push("{\"type\":\"9\"}").getComponent().getClassName());
		assertNull(push("{\"title\":\"no type\"}"));
		// the older receiver opens the news for extras that are no JSON
		new com.evrotix.MyReceiver().onReceive(RuntimeEnvironment.getApplication(),
				new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_EXTRA, "no json"));
		assertEquals(LoadingActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void networkBackRefreshesTheNews() {
		final HomeTabActivity home = StartTest.home();
		// The connectivity action is sent with no extras. The receiver reacts with a loading
		// dialog and a refresh.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		run(100);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing() && texts(loading.getWindow().getDecorView()).contains("刷新中..."));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(home.getWindow().getDecorView()).contains("地铁三号线首周客流超百万");
			}
		});
		// The dialog object captured before the wait must be dismissed once the refreshed list
		// shows.
		assertTrue(!loading.isShowing());
	}

	/**
	 * The activity intent the latest push started, or null. push() writes it and the assertions
	 * read it.
	 */
	private Intent last;

	/** JPush's broadcast for a tapped notification with these extras; the screen the app starts (null: none). */
	private Intent push(String extras) {
		Application app = RuntimeEnvironment.getApplication();
		Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.evrotix");
		i.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		app.sendBroadcast(i);
		run(100);
		// getNextStartedActivity removes the intent it returns, so each push sees only what it
		// started itself.
		last = shadowOf(app).getNextStartedActivity();
		return last;
	}

	/**
	 * The class is asserted before opening, so a wrong screen fails on the class names instead of
	 * on a later view lookup.
	 */
	private static <T extends android.app.Activity> T next(Class<T> cls, Intent started) {
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return open(cls, started);
	}
}
