/*
 * Drives the home screen's channel bar and pager, then the channel editor opened from it. The
 * editor's result is handed back to the home activity by hand, and then the bar and the pager are
 * checked. Last, a fresh start of AdActivity must read the edited order back into Const. The
 * static tap helper finds an editor row by its exact text.
 */
package com.evrotix.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evrotix.AppTest;
import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.ui.activity.AdActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.ui.tag.TagActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The channel pager of the news tab and the channel editor, whose order the next start reads back. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest extends AppTest {
	/** Taps the item of the editor's list that shows the name. */
	static void tap(RecyclerView list, String name, int id) {
		// Only laid-out children are searched, so the row must be on screen. Its texts must equal
		// the name plus one separator, so a row that shows more text does not match.
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).equals(name + "|")) {
				list.getChildAt(i).findViewById(id).performClick();
				run(300);
				return;
			}
		throw new AssertionError(name + " not in " + texts(list));
	}

	@Test
	public void titlesPagesAndChannelEditor() {
		HomeTabActivity home = open(HomeTabActivity.class, null);
		run(1000);
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.hsv_content);
		assertEquals("新闻|图展|专题|炫酷地带|报道台|最新动态|社情民意|原创精品|", texts(bar));
		// Child 3 is 炫酷地带, and the pager moving to item 3 shows that tab index and page index are
		// the same.
		bar.getChildAt(3).performClick();
		run(1000);
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		assertEquals(3, pager.getCurrentItem());

		home.findViewById(R.id.tag_btn).performClick();
		// The editor is started for a result. Its intent is taken from the shadow, opened by hand,
		// and later passed to receiveResult so that the reply matches the request.
		Intent edit = shadowOf(home).getNextStartedActivityForResult().intent;
		TagActivity tag = open(TagActivity.class, edit);
		RecyclerView shown = (RecyclerView) tag.findViewById(R.id.top_me), hidden = (RecyclerView) tag.findViewById(R.id.bottom_me);
		tag.findViewById(R.id.btn_edit).performClick();
		run(300);
		tap(shown, "新闻", R.id.item_1_all);
		assertEquals("该频道不可删除!", toast());
		tap(shown, "原创精品", R.id.item_1_all);
		tap(hidden, "维权", R.id.item2);
		tag.findViewById(R.id.btn_edit).performClick(); // 完成
		tag.findViewById(R.id.ib_close3).performClick();
		assertEquals(100, shadowOf(tag).getResultCode());
		shadowOf(home).receiveResult(edit, 100, null);
		run(1000);
		// 原创精品 has left the shown channels and 维权 has been added at their end. The pager then
		// falls back to the first page.
		assertEquals("新闻|图展|专题|炫酷地带|报道台|最新动态|社情民意|维权|", texts(bar));
		assertEquals(0, pager.getCurrentItem());

		// the next start reads the saved order
		Const.TITLES = titles;
		Const.TITLES_GONE = gone;
		// Both arrays are set just before this start, so the assertions check what the start loads
		// into them.
		open(AdActivity.class, null);
		assertArrayEquals(new String[] { "新闻", "图展", "专题", "炫酷地带", "报道台", "最新动态", "社情民意", "维权" }, Const.TITLES);
		assertArrayEquals(new String[] { "最美医护", "医疗", "医学", "药价", "原创精品", "帮扶活动" }, Const.TITLES_GONE);
	}
}
