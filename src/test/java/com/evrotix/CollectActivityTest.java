/*
 * Tests the favourites list for server accounts and for local, signed-out use, along with the
 * favourite categories screen. Rows are found by their text and driven with synthetic touch
 * events: a tap, a sideways swipe that reveals a row's delete or edit buttons, and pulls that
 * refresh or load more. Articles are added to favourites by opening the article screen and tapping
 * its collect button. After each test, restoreServer removes from zhangsan's server favourites
 * anything the tests added for article 8. The last test holds back the async tasks to check two
 * deletions whose replies arrive late.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.cc.Global;
import com.evrotix.util.HttpUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class CollectActivityTest extends UserTest {
	/**
	 * The title that article 8 shows as a favourite row.
	 */
	private static final String NEWS8 = "社区卫生服务中心开设夜间门诊";

	/** zhangsan keeps only the favourites of the server's data. */
	@After
	public void restoreServer() {
		// Acts as zhangsan, because the first test adds article 8 to that account.
		Global.getInstance().setEncryption("tok-zhangsan");
		OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
		parser.setKey("item", "");
		LinkedHashMap<String, String> p = new LinkedHashMap<String, String>();
		// Asks for up to 100 favourites, so a single query is expected to cover the account.
		p.put("limit", "100");
		Map<?, ?> r = (Map<?, ?>) HttpUtil.syncRequest("http://app-service.example/NewEvroTix/Collect_query.do", p, parser);
		for (Object o : (List<?>) r.get("list"))
			if (((Map<?, ?>) o).get("objid").equals("8")) {
				p.put("id", ((Map<?, ?>) o).get("id").toString());
				HttpUtil.syncRequest("http://app-service.example/NewEvroTix/Collect_del.do", p, parser);
			}
	}

	/** Opens the article as a favourite row does and taps 收藏 once it has loaded. */
	private static void collectArticle(int id, String toast) {
		// The intent carries the extras a favourite row sends, with no creation date.
		final NewsDetailActivity article = open(NewsDetailActivity.class,
				new Intent().putExtra("id", id).putExtra("createDt", (String) null));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The article counts as loaded once its WebView has been given HTML, and the
				// collect tap is meaningful only after that.
				return shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL() != null;
			}
		});
		ShadowToast.reset(); // the last tap's toast may read the same
		article.findViewById(R.id.txt_collect).performClick();
		waitFor(toastIs(toast));
	}

	private static int rows(ListView list) {
		// The list wraps its adapter for the pull header and footer, so counting the inner adapter
		// gives only favourite rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static Callable<Boolean> rowsAre(final ListView list, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// Both parts are needed: the list may be hidden while it loads or while it shows
				// an empty view.
				return list.getVisibility() == View.VISIBLE && rows(list) == n;
			}
		};
	}

	private static Callable<Boolean> textsAre(final View v, final String texts) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return texts(v).equals(texts);
			}
		};
	}

	/** The list's row that shows the text. */
	private static View row(ListView list, String text) {
		View v = byText(list, text);
		// Climbs from the text view to the list's direct child, which is the row view that the
		// touch coordinates refer to.
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}

	private static MotionEvent event(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	/** A finger put on the row at x1 and lifted at x2: a tap, or a sideways swipe. */
	private static void touch(ListView list, View row, float x1, float x2) {
		// Touches at the row's vertical middle, so the list resolves the event to this row.
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x1, y));
		// A move is sent only for a swipe. Equal x values give a plain down and up, which the list
		// takes as a tap.
		if (x1 != x2)
			list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x2, y));
		list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x2, y));
		run(100);
	}

	/** Drags the list by dy (down when positive) from its middle and lets go. */
	private static void pull(ListView list, float dy) {
		float y = list.getHeight() / 2f;
		list.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, y));
		// Ten move steps of dy/10 each. For dy = 300 the finger goes from the middle to 300 px
		// lower.
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 50, y + dy * i / 10));
		list.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 50, y + dy));
		// Runs one second of the clock so the refresh or load-more animation and its request can
		// finish.
		run(1000);
	}

	private static void swipeAndDelete(ListView list, String title, int delLayout) {
		View row = row(list, title);
		// A swipe from x 20 to x 200 slides the row over and shows its hidden delete area.
		touch(list, row, 20, 200);
		View del = row.findViewById(delLayout);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		confirm("确定取消该收藏吗？");
	}

	@Test
	public void serverFavouritesOpenRefreshDeleteAndCollectAgain() {
		login("zhangsan", "123456");
		CollectActivity collect = open(CollectActivity.class, null);
		final ListView list = (ListView) collect.findViewById(R.id.joy_collect_list);
		// zhangsan starts with two favourites on the server.
		waitFor(rowsAre(list, 2));
		assertTrue(texts(list).contains("市图书馆新馆向公众开放"));
		assertTrue(texts(list).contains("新年灯会预览"));

		// article 8 collected meanwhile: a pull down shows it first
		collectArticle(8, "收藏成功!");
		// A pull down of 300 px reloads from the server, which now also returns article 8.
		pull(list, 300);
		waitFor(rowsAre(list, 3));
		run(100);
		// Child 0 is the pull header, so child 1 is the first favourite and must be the newest
		// one.
		assertEquals(NEWS8, ((TextView) list.getChildAt(1).findViewById(R.id.news_title)).getText().toString());
		touch(list, row(list, NEWS8), 50, 50);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(8, i.getIntExtra("id", 0));
		touch(list, row(list, "新年灯会预览"), 50, 50);
		i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FigureShowDetailsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(3, i.getIntExtra("id", 0));
		// A photo-set favourite opens the photo screen with its share image, while an article
		// opens the article screen.
		assertTrue(i.getStringExtra("shareImg").endsWith(".png"));

		swipeAndDelete(list, NEWS8, R.id.news_del_layout);
		waitFor(rowsAre(list, 2));
		// pulled up: no more favourites
		pull(list, -300);
		// Two upward pulls: the list must reach its footer and then request more before it shows
		// 查看更多.
		pull(list, -300);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return byText(list, "查看更多") != null;
			}
		});
		// Loading more added nothing, so the deletion above stuck.
		assertEquals(2, rows(list));
		// gone from the server too, and the article may be collected again
		CollectActivity again = open(CollectActivity.class, null);
		waitFor(rowsAre((ListView) again.findViewById(R.id.joy_collect_list), 2));
		// A fresh screen reloads from the server. Collecting again succeeds, which shows the
		// server no longer holds article 8.
		collectArticle(8, "收藏成功!");
	}

	@Test
	public void localFavouritesAndTheirCategories() {
		// Collected with no login, so it is stored locally.
		collectArticle(8, "收藏成功!");
		CollectActivity collect = open(CollectActivity.class, null);
		ListView list = (ListView) collect.findViewById(R.id.joy_collect_list);
		waitFor(rowsAre(list, 1));
		// Position 0 is the pull header, and a click on it must not start any screen.
		list.performItemClick(list.getChildAt(0), 0, 0); // the pull header opens nothing
		// "wx" lists the local favourites too, and a tap opens them
		Global.getInstance().setEncryption("wx");
		ListView wx = (ListView) open(CollectActivity.class, null).findViewById(R.id.joy_collect_list);
		waitFor(rowsAre(wx, 1));
		touch(wx, row(wx, NEWS8), 50, 50);
		assertEquals(8, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getIntExtra("id", 0));
		// Cleared again before deleting from the first, local screen, which empties it.
		Global.getInstance().setEncryption("");
		swipeAndDelete(list, NEWS8, R.id.news_del_layout);
		assertEquals(0, rows(list));
		collectArticle(8, "收藏成功!");

		collect.findViewById(R.id.more_layout).performClick();
		CollectTypeActivity types = next(CollectTypeActivity.class);
		ListView typeList = (ListView) types.findViewById(R.id.list_view);
		String[] names = { "读书", "读书", "全部" };
		// The first add succeeds, a repeated name is refused, and 全部 is refused as a category
		// name.
		String[] toasts = { null, "此分类名称已存在", "不能添加全部为收藏分类名称" };
		for (int n = 0; n < names.length; n++) {
			types.findViewById(R.id.add_layout).performClick();
			ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
			((EditText) dialog.findViewById(R.id.type_name_txt)).setText(names[n]);
			dialog.findViewById(R.id.add_btn).performClick();
			if (toasts[n] != null)
				assertEquals(toasts[n], toast());
			// Each pass closes its dialog, so the next one is the latest.
			ShadowDialog.getLatestDialog().dismiss();
			run(100);
		}
		// Only the first 读书 was kept.
		waitFor(textsAre(typeList, "读书|"));

		// The swipe shows the row's edit and delete buttons. The edit dialog opens holding the
		// current name.
		touch(typeList, typeList.getChildAt(0), 20, 200);
		typeList.getChildAt(0).findViewById(R.id.edit_button).performClick();
		ViewGroup dialog = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
		EditText name = (EditText) dialog.findViewById(R.id.type_name_txt);
		assertEquals("读书", name.getText().toString());
		name.setText("阅读");
		dialog.findViewById(R.id.edit_btn).performClick();
		waitFor(textsAre(typeList, "阅读|"));

		touch(typeList, typeList.getChildAt(0), 20, 200);
		typeList.getChildAt(0).findViewById(R.id.del_button).performClick();
		confirm("确定取消该收藏分类吗？");
		waitFor(textsAre(typeList, ""));
	}

	@Test
	public void twoDeletionsAnsweredLateTakeTheirOwnRows() {
		login(newUser("王五", "123456"), "123456");
		collectArticle(7, "收藏成功!");
		collectArticle(8, "收藏成功!");
		CollectActivity collect = open(CollectActivity.class, null);
		ListView list = (ListView) collect.findViewById(R.id.joy_collect_list);
		waitFor(rowsAre(list, 2));
		// Async tasks wait here until runAll, so both deletions are confirmed before either server
		// reply reaches the screen.
		PausedExecutorService server = new PausedExecutorService(); // answers once both are confirmed
		ShadowPausedAsyncTask.overrideExecutor(server);
		swipeAndDelete(list, NEWS8, R.id.news_del_layout);
		swipeAndDelete(list, "本周末气温明显下降", R.id.news_del_layout);
		server.runAll();
		// Each late reply must remove its own row, leaving the list empty.
		waitFor(rowsAre(list, 0));
	}
}
