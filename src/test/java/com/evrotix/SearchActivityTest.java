/*
 * Robolectric tests that drive the older search screen and the SearchFragment placed in Host. They
 * check that a search fills the result list, colours the searched word red in the first title, and
 * updates the history that DiskCache keeps under SEARCH_HISTORY_KEY. Every check that depends on a
 * server answer waits through shows, which polls the view's text until the expected piece appears.
 * The @After step removes the stored history, so the list a test seeds or builds up never carries
 * into the next test.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.cc.Const;
import com.evrotix.ui.fragment.SearchFragment;
import com.evrotix.util.DiskCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The older search screen with its saved history (newest first), and the search fragment hosted by a screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

	/** A screen that hosts the search fragment, as a tab would. */
	public static class Host extends FragmentActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The frame carries R.id.fragment_container so that the transaction below finds a
			// container with that id.
			FrameLayout frame = new FrameLayout(this);
			frame.setId(R.id.fragment_container);
			setContentView(frame);
			// commitNow adds the fragment before onCreate returns, so a test can look up
			// flow_layout and search_list as soon as open gives back the screen.
			getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new SearchFragment()).commitNow();
		}
	}

	@After
	public void forget() {
		// Runs after each test, so a test that needs history seeds it itself, as
		// historyScreenAndFragment does.
		DiskCache.getInstance().invalidate(Const.SEARCH_HISTORY_KEY);
	}

	@Test
	public void historyScreenAndFragment() {
		// The rows appear in the stored order, which gives the "天气|门诊|" that is expected next.
		DiskCache.getInstance().store(Const.SEARCH_HISTORY_KEY, new ArrayList<String>(Arrays.asList("天气", "门诊")));
		SearchActivity screen = open(SearchActivity.class, new Intent());
		assertEquals("天气|门诊|", texts(screen.findViewById(R.id.search_history_list_view)));
		EditText box = (EditText) screen.findViewById(R.id.search_news);
		box.setText("地铁");
		screen.findViewById(R.id.search_btn).performClick();
		ListView results = (ListView) screen.findViewById(R.id.joy_news_search_list);
		shows(results, "地铁三号线首周客流超百万|");
		assertRed(results, "地铁");
		results.scrollListBy(1000); // at the end the next page, then a new word from its first page
		run(100);
		OldScreens.find(results, "查看更多").performClick();
		shows(results, "查看更多|");
		box.setText("门诊");
		// A down and an up of Enter make a full key press on the box, and this press starts the
		// search for "门诊" without the button.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		shows(results, "社区卫生服务中心开设夜间门诊|");
		// The new search replaces the earlier results rather than adding to them.
		assertFalse(texts(results).contains("地铁"));
		// Each search puts its word first and does not repeat a stored word: [天气, 门诊] becomes [地铁,
		// 天气, 门诊] after "地铁", then [门诊, 地铁, 天气] after "门诊".
		assertEquals(Arrays.asList("门诊", "地铁", "天气"), DiskCache.getInstance().get(Const.SEARCH_HISTORY_KEY));

		// the next visit lists the history newest first; a row searches again
		screen = open(SearchActivity.class, new Intent());
		ListView history = (ListView) screen.findViewById(R.id.search_history_list_view);
		assertEquals("门诊|地铁|天气|", texts(history));
		// Position 1 is the "地铁" row, and clicking it searches that word again.
		history.performItemClick(history.getChildAt(1), 1, 1);
		results = (ListView) screen.findViewById(R.id.joy_news_search_list);
		shows(results, "新城区地铁三号线今日开通|");
		// Position 1 is the same first result that assertRed reads.
		results.performItemClick(results.getChildAt(1), 1, 1);
		// The detail screen gets the clicked article's id, 12, in the "id" extra.
		assertEquals(12, shadowOf(screen).getNextStartedActivity().getIntExtra("id", 0));

		// the fragment: a hot keyword searches, × shows the keywords again
		Host host = open(Host.class, new Intent());
		final View labels = host.findViewById(R.id.flow_layout);
		// Waits until the hot keywords have loaded into the flow layout.
		shows(labels, "文创|");
		((ViewGroup) labels).getChildAt(2).performClick();
		ListView list = (ListView) host.findViewById(R.id.search_list);
		shows(list, "冬季读书节开幕|");
		assertRed(list, "读书节");
		// As on the older screen, position 1 is the first result, and it opens the detail screen
		// with id 5.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(5, shadowOf(host).getNextStartedActivity().getIntExtra("id", 0));
		// The clear button brings the keywords back and hides the result list, as the two checks
		// below show.
		host.findViewById(R.id.search_clear).performClick();
		assertEquals(View.VISIBLE, labels.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void fragmentSearchOnServerDown() {
		Host host = open(Host.class, new Intent());
		View labels = host.findViewById(R.id.flow_layout);
		shows(labels, "文创|");
		// The server goes down only after the keywords have shown, so only the search itself fails
		// and ends in the error toast.
		StubServer.setDown(true);
		((ViewGroup) labels).getChildAt(2).performClick();
		waitFor(UserTest.toastIs("好像出现了一点小问题，请稍后再试~~"));
	}

	@Test
	@Config(qualifiers = "h2000dp") // room for the footer under a page of results
	public void fragmentNewSearchDropsTheNextPageUnderWay() throws Exception {
		// Runs the scenario shared with the older search tests against the fragment in Host, on
		// the tall screen given by the qualifier.
		com.evrotix.search.SearchActivityTest.searchAgainWhileAPageIsUnderWay(open(Host.class, new Intent()));
	}

	static void shows(final View v, final String text) {
		// The view is read again on every poll, so rows added after this call still count.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(v).contains(text);
			}
		});
	}

	/** The first result's title shows the word in red. */
	static void assertRed(ListView list, String word) {
		// Child 1 holds the first result's title; the cast to Spanned lets the colour spans be
		// read.
		Spanned title = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.news_title)).getText();
		ForegroundColorSpan[] red = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		// 0xFFFF0000 is opaque red in ARGB. The title text is the failure message, and only the
		// first span is checked.
		assertTrue(title.toString(), red.length > 0 && red[0].getForegroundColor() == 0xFFFF0000);
		// The red span must cover exactly the word, with no more and no less of the title.
		assertEquals(word, title.subSequence(title.getSpanStart(red[0]), title.getSpanEnd(red[0])).toString());
	}
}
