/*
 * Drives the channel editor through both of its modes. Outside edit mode a tap on a channel only
 * toasts a hint. In edit mode, taps move channels between the current and other flows, and the
 * first channel refuses removal. Leaving edit mode writes the order into Const.TITLES and
 * Const.TITLES_GONE. A later tap on a channel finishes the screen with result code 100.
 */
package com.evrotix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evrotix.cc.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first channel editor moves channels in edit mode and 完成 keeps the new order. */
@RunWith(RobolectricTestRunner.class)
public class JiaHaoActivityTest extends AppTest {
	@Test
	public void editMoveAndFinish() {
		JiaHaoActivity j = open(JiaHaoActivity.class, null);
		View current = j.findViewById(R.id.currentFlow), others = j.findViewById(R.id.othersFlow);
		TextView edit = (TextView) j.findViewById(R.id.tv_edit);
		assertEquals("编辑标签", ((TextView) j.findViewById(R.id.txt_title_name)).getText().toString());
		OldScreens.find(others, "医疗").performClick();
		assertEquals("请在编辑状态下进行操作", toast());

		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		OldScreens.find(current, "新闻").performClick();
		assertEquals("此频道不可删除!", toast());
		OldScreens.find(current, "最新动态").performClick();
		OldScreens.find(others, "医疗").performClick();
		// Each channel is followed by a bar: 最新动态 has gone out of the current flow and 医疗 has been
		// appended last.
		assertEquals("新闻|图展|专题|炫酷地带|报道台|社情民意|原创精品|医疗|", texts(current));
		edit.performClick();
		assertEquals("编辑", edit.getText().toString());
		assertArrayEquals(new String[] { "新闻", "图展", "专题", "炫酷地带", "报道台", "社情民意", "原创精品", "医疗" }, Const.TITLES);
		assertArrayEquals(new String[] { "最美医护", "医学", "最新动态", "维权", "药价", "帮扶活动" }, Const.TITLES_GONE);

		// a tap on a channel closes the editor, telling the caller that the channels changed
		OldScreens.find(current, "专题").performClick();
		assertTrue(j.isFinishing());
		assertEquals(100, shadowOf(j).getResultCode());
	}
}
