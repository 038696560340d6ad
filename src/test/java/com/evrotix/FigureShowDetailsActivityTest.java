/*
 * Tests the photo-set screen as the photo channel opens it: swiping pages, picking by thumbnail,
 * opening the full picture, and the actions of its 更多 menu. page finds the pager's current page by
 * its "(n/N)" caption. more drives the menu screen and hands its result back. One test holds back
 * the async tasks so that fresh server data arrives after a cached set has shown and while the
 * user swipes. Another runs with the server down. After each test the session token and the
 * database manager are cleared.
 */
package com.evrotix;

import static com.evrotix.NewsDetailActivityTest.favourites;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotix.cc.Global;
import com.evrotix.news.image.ImageActivityTest.Gallery;
import com.evrotix.util.DiskCache;
import com.evrotix.util.ImageMemoryCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

/** A photo set as the photo channel opens it: pages, thumbnails, the full picture and the 更多 menu. */
@RunWith(RobolectricTestRunner.class)
public class FigureShowDetailsActivityTest extends AppTest {

	@After
	public void signedOut() {
		Global.getInstance().setEncryption("");
		Global.getInstance().setDBManger(null);
	}

	/** The page of the pager now selected (its text begins "(n/N)"). */
	static View page(ViewPager pager) {
		// The pager keeps neighbouring pages as children too, so the current one is picked by its
		// caption. For item 1 that is the page beginning "(2/".
		for (int i = 0; i < pager.getChildCount(); i++)
			if (texts(pager.getChildAt(i)).startsWith("(" + (pager.getCurrentItem() + 1) + "/"))
				return pager.getChildAt(i);
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	/** Opens 更多, taps one of its items, hands its answer back and waits for the toast. */
	static void more(FigureShowDetailsActivity set, String item, final String toast) {
		set.findViewById(R.id.more_layout).performClick();
		// The menu is started for a result, and the same intent is used to open it and to answer.
		Intent asked = shadowOf(set).getNextStartedActivityForResult().intent;
		FigureMoreAcitvity more = open(FigureMoreAcitvity.class, asked);
		ArrayList<View> found = new ArrayList<View>();
		more.getWindow().getDecorView().findViewsWithText(found, item, View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).performClick();
		assertTrue(more.isFinishing());
		// The menu's result code and data are fed back to the set as the framework would.
		shadowOf(set).receiveResult(asked, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		if (toast != null)
			waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return toast.equals(toast());
			}
		});
	}

	@Test
	public void swipeThumbnailsFullPictureAndMenu() throws Exception {
		Gallery.install();
		Global.getInstance().setDBManger(null);
		Global.getInstance().setEncryption("tok-lisi");
		// Index is static, and the screen reads it as the page to show.
		FigureShowDetailsActivity.Index = 0; // as the photo channel does
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FigureShowDetailsActivity.class);
		intent.putExtra("id", 2);
		intent.putExtra("shareImg", "http://i.newsportal.example/static/f2_b.png");
		final FigureShowDetailsActivity set = open(FigureShowDetailsActivity.class, intent);
		final ViewPager pager = (ViewPager) set.findViewById(R.id.viewPager);
		final ViewGroup thumbs = (ViewGroup) set.findViewById(R.id.thumbImgScrollContainer);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Set up once all three thumbnails exist and the share picture is saved on disk.
				return thumbs.getChildCount() == 3 && DiskCache.getInstance().exists("http://i.newsportal.example/static/f2_b.png");
			}
		});
		assertEquals("(1/3)湖畔晨光：远景|", texts(page(pager)));

		pager.setCurrentItem(1); // a swipe
		// Runs the clock long enough for the page change to settle before reading the caption.
		run(1500);
		assertEquals("(2/3)湖畔晨光：近景|", texts(page(pager)));
		// The screen writes the selected page back to Index.
		assertEquals(1, FigureShowDetailsActivity.Index); // kept for the pager's rebuild on fresh data
		thumbs.getChildAt(2).performClick();
		run(1500);
		assertEquals("(3/3)湖畔晨光：夜景|", texts(page(pager)));

		page(pager).performClick();
		FigureShowDetailsClickActivity full = next(FigureShowDetailsClickActivity.class);
		// The third picture's large image is handed to the full view, which closes on a tap.
		assertEquals("http://i.newsportal.example/static/f4_b.png", full.getIntent().getStringExtra("url"));
		full.findViewById(R.id.iv_figure_click).performClick();
		assertTrue(full.isFinishing());

		pager.setCurrentItem(0);
		run(1500);
		ImageMemoryCache.getInstance().removeByKey("http://i.newsportal.example/static/f2_b.png"); // as a back from this set does
		more(set, "下载", "图片已下载到手机相册！");
		// The 下载 action wrote a picture to the gallery, and it decodes with the expected width.
		assertEquals(80, android.graphics.BitmapFactory.decodeFile(Gallery.file(Gallery.PICTURE).getPath()).getWidth());
		more(set, "赞", "赞成功!");
		// A second like is refused.
		more(set, "赞", "您已赞过!");
		more(set, "收藏", "收藏成功!");
		// Checked through the helper of the article tests, which is expected to list the collected
		// id "2".
		assertTrue(favourites("2").contains("2,"));
		more(set, "分享", null); // the share board (stand-in)
	}

	/** A set cached with two pictures gets three from the server while the user swipes. */
	@Test
	public void freshSetWhileSwiping() {
		Map<String, Object> old = new HashMap<String, Object>();
		old.put("parisenum", "0");
		old.put("updatedt", "2015-01-01");
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (String d : new String[] { "远景", "近景" }) {
			Map<String, Object> pic = new HashMap<String, Object>();
			pic.put("img", "http://i.newsportal.example/static/f2_b.png");
			pic.put("desc", d);
			pics.add(pic);
		}
		DiskCache.getInstance().store("EVROTIX_FIGURE_SHOW_DETAIL_2", old);
		// Caches a set of two pictures, with detail data, under the keys for set 2, so the screen
		// first shows this older version.
		DiskCache.getInstance().store("FIGURE_SHOW_IMAGES_2", pics);
		final List<Runnable> answers = new ArrayList<Runnable>();
		// Async tasks are collected, not run, so the test decides when the server's answer is
		// produced.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				answers.add(r);
			}
		});
		FigureShowDetailsActivity.Index = 0;
		FigureShowDetailsActivity set = open(FigureShowDetailsActivity.class, new Intent().putExtra("id", 2));
		ViewPager pager = (ViewPager) set.findViewById(R.id.viewPager);
		run(100);
		// Only the cached set is shown, so its caption counts two pictures.
		assertEquals("(1/2)远景|", texts(page(pager)));
		answers.get(0).run(); // the server's answer, before the screen hears of it
		pager.setCurrentItem(1); // a swipe meanwhile
		run(1500);
		// After the swipe, page two comes from the fresh set of three, and the selected page is
		// kept through the rebuild.
		assertEquals("(2/3)湖畔晨光：近景|", texts(page(pager)));
	}

	/** A set that could not load: its 更多 menu still answers, share does nothing. */
	@Test
	public void menuWithoutSet() {
		StubServer.setDown(true);
		FigureShowDetailsActivity set = open(FigureShowDetailsActivity.class, new Intent().putExtra("id", 7));
		// With the server down, loading fails with the general error toast.
		waitFor(ProgrammeManagerActivityTest.toastIs("好像出现了一点小问题，请稍后再试~~"));
		more(set, "分享", null);
		// Sharing without a loaded set leaves the screen open.
		assertFalse(set.isFinishing());
	}
}
