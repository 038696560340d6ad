package com.evrotix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.evrotix.cc.Const;
import com.evrotix.util.Util;
import com.evrotix.utils.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;

import stubserver.StubServer;

/** Base of the tests: the stand-in server, the main looper run as on a phone, and the screens opened one after another. */
public abstract class AppTest {

	/** The channel lists as the test found them: screens change them in place. */
	protected String[] titles, gone;

	@Before
	public void startServer() {
		titles = Const.TITLES;
		gone = Const.TITLES_GONE;
		StubServer.start();
		// each test's clock starts anew: no tap counts as the double of the last test's
		ReflectionHelpers.setStaticField(Util.class, "lastClickTime", 0L);
	}

	@After
	public void restoreChannels() {
		Const.TITLES = titles;
		Const.TITLES_GONE = gone;
		StubServer.setDown(false);
	}

	/** The interceptors of the app's OkHttp client, for a test that slows or watches its requests. */
	public static List<Interceptor> interceptors() {
		return ((OkHttpClient) ReflectionHelpers.getStaticField(OkHttpClientManager.class, "CLIENT")).interceptors();
	}

	/** Runs the main looper (100 ms of clock a step, background work in real time) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out waiting");
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the looper for the given time of the app's clock. */
	public static void run(long millis) {
		for (long t = 0; t < millis; t += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the app to start a screen of the class and opens it with the intent it was given. */
	public static <T extends Activity> T next(final Class<T> cls) {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent i;
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
						found[0] = i;
				return found[0] != null;
			}
		});
		return open(cls, found[0]);
	}

	public static <T extends Activity> T open(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		c.setup();
		return c.get();
	}

	/** The texts a screen shows, in order. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
