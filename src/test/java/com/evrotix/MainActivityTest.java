package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlatix.widgets.SlidingMenu;
import com.evrotix.cc.Global;
import com.evrotix.util.DiskCache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The old home, its side menus and the board's three tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MainActivityTest extends AppTest {

	@After
	public void reset() {
		MainBoardActivity.viewId = "news";
		Global.getInstance().setShowLeftMenu(false);
		Global.getInstance().setShowRightMenu(false);
		// the old home's registrations in Global go with its screens
		Global g = Global.getInstance();
		g.setMainActivity(null);
		g.setMainBoardActivity(null);
		g.setSlidingMenu(null);
		g.setNewsBinder(null);
		ReflectionHelpers.setField(g, "mainBoardHandler", null);
		ReflectionHelpers.setField(g, "leftMenuFragmentHandler", null);
		interceptors().remove(SLOW);
	}

	/** A slow network: each reply of the app's OkHttp client comes a second late, after any second load has started. */
	static final Interceptor SLOW = new Interceptor() {
		public Response intercept(Chain chain) throws IOException {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return chain.proceed(chain.request());
		}
	};

	@Test
	public void oldHomeMenusAndBoard() {
		interceptors().add(SLOW);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = c.get();
		final View decor = main.getWindow().getDecorView();
		SlidingMenu menu = Global.getInstance().getSlidingMenu();
		MainBoardActivity board = Global.getInstance().getMainBoardActivity();
		View tip = main.findViewById(R.id.first_tips_iv);
		// first visit: the news tip lies over the board until tapped
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		assertEquals(View.GONE, tip.getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(decor).contains("地铁三号线开通") && texts(decor).contains("城墙书签");
			}
		});
		// one open shows the first page once: 3 subjects and 10 news rows under the carousel, 3 dots
		run(1000);
		ListView news = (ListView) board.findViewById(R.id.list_view);
		assertEquals(13, news.getCount() - 1);
		assertEquals(3, ((ViewGroup) board.findViewById(R.id.flyPagerGuidLayout)).getChildCount());

		// the right title button opens the right panel, a tap on the board closes it
		board.findViewById(R.id.right_menu_layout).performClick();
		settle(decor);
		assertEquals(1, menu.getMenuState());
		board.findViewById(R.id.cover_layout).performClick();
		settle(decor);
		assertEquals(3, menu.getMenuState());

		// photo sets: first page, pull to refresh, then the footer pages through the cache
		board.findViewById(R.id.img_figure).performClick();
		final ListView figures = (ListView) board.findViewById(R.id.joy_figure_show_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return figures.getCount() == 12;
			}
		});
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		pull(figures, 300);
		run(1000);
		OldScreens.find(figures.getAdapter().getView(figures.getCount() - 1, null, figures), "查看更多").performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return figures.getCount() == 14;
			}
		});
		assertEquals("初雪中的古城墙", ((java.util.Map<?, ?>) figures.getItemAtPosition(12)).get("title"));
		assertEquals(12, ((List<?>) DiskCache.getInstance().get("JOY_LIFE_FIGURE_SHOW_CACHE_OBJ")).size());
		// entering the tab again and paging lists each set once, however often it is done
		for (int n = 0; n < 6; n++) {
			board.findViewById(R.id.img_figure).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return figures.getCount() == 12;
				}
			});
			OldScreens.find(figures.getAdapter().getView(figures.getCount() - 1, null, figures), "查看更多").performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return figures.getCount() != 12;
				}
			});
			assertEquals(14, figures.getCount());
		}

		// a drag opens the left menu; a tap on a tab then only closes it
		drag(menu, 20, 300, 300);
		settle(decor);
		assertEquals(0, menu.getMenuState());
		tip.performClick();
		board.findViewById(R.id.img_news).performClick();
		settle(decor);
		assertEquals(3, menu.getMenuState());
		assertEquals("figure", MainBoardActivity.viewId);

		// the title button opens the product menu; a product opens its page
		run(600);
		board.findViewById(R.id.collect_type_layout).performClick();
		settle(decor);
		assertEquals(0, menu.getMenuState());
		ListView products = (ListView) main.findViewById(R.id.collect_type_list);
		products.performItemClick(products.getChildAt(0), 0, 0);
		WebUrlActivity web = next(WebUrlActivity.class);
		assertEquals("城墙书签", web.getIntent().getStringExtra("navTitle"));
		assertTrue(web.getIntent().getStringExtra("url").endsWith("/jm/product.jsp?id=1"));
		board.findViewById(R.id.cover_layout).performClick();
		settle(decor);
		assertEquals(3, menu.getMenuState());

		// a photo set opens; back on the old home the board is resumed on its tab
		figures.performItemClick(null, 1, 1);
		Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FigureShowDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(12, details.getIntExtra("id", 0));
		c.pause().resume();
		assertEquals("figure", MainBoardActivity.viewId);

		// subjects
		board.findViewById(R.id.img_collect).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(decor).contains("冬季读书节");
			}
		});
		// back from a favourite's page, as CollectActivity leaves it: the board stays on the subjects
		MainBoardActivity.viewId = "collect_details";
		c.pause().resume();
		assertEquals("subject", MainBoardActivity.viewId);

		// back twice leaves
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			assertEquals("再按一次后退键退出程序.", toast());
			back(main);
			fail("still running");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(old);
		}
	}

	@Test
	public void failedFigureLoadPulledAgain() {
		StubServer.setDown(true);
		Robolectric.buildActivity(MainActivity.class).setup();
		MainBoardActivity board = Global.getInstance().getMainBoardActivity();
		board.findViewById(R.id.img_figure).performClick();
		final ListView figures = (ListView) board.findViewById(R.id.joy_figure_show_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return figures.getVisibility() == View.VISIBLE;
			}
		});
		StubServer.setDown(false);
		pull(figures, 300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return figures.getCount() > 2; // rows besides the header and the footer
			}
		});
	}

	/** Draws the screen a few times, as frames would, so that SlidingView's scroll animation runs. */
	private static void settle(View decor) {
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 5; i++) {
			run(100);
			decor.draw(new Canvas(b));
		}
	}

	private static void drag(View v, float x0, float x1, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, y, 0));
	}

	private static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
