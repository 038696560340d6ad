/*
 * Builds the news screen from two parts, a horizontal strip of channel labels and a ViewPager with
 * one page per channel name, and initPages rebuilds both from Const.TITLES. Page swipes and label
 * taps both end in select, which stores currentPager, recolours the labels, centres the chosen one
 * and may show a one-time guide dialog. The tag button starts TagActivity for a result, and that
 * result either triggers a rebuild or picks a page.
 */
package com.evrotix.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.ui.fragment.dialog.GuideUserDialog;
import com.evrotix.ui.fragment.news.NewsIndicatorFragment;
import com.evrotix.ui.fragment.news.PhotosIndicatorFragment;
import com.evrotix.ui.fragment.news.SubjectIndicatorFragment;
import com.evrotix.ui.fragment.news.WebViewIndicatorFragment;
import com.evrotix.ui.fragment.news.yl.BfhdFragment;
import com.evrotix.ui.fragment.news.yl.CpzxFragment;
import com.evrotix.ui.fragment.news.yl.RydtFragment;
import com.evrotix.ui.fragment.news.yl.WsbIndicatorFragment;
import com.evrotix.ui.fragment.news.yl.YjiaIndicatorFragment;
import com.evrotix.ui.fragment.news.yl.YjingIndicatorFragment;
import com.evrotix.ui.fragment.news.yl.YlIndicatorFragment;
import com.evrotix.ui.fragment.news.yl.YxIndicatorFragment;
import com.evrotix.ui.fragment.news.yl.ZmyhIndicatorFragment;
import com.evrotix.ui.tag.TagActivity;
import com.evrotix.util.Util;

/**
 * 资讯：频道标题栏（Const.TITLES）加每个频道一页的 ViewPager，右侧按钮进入频道编辑
 */
public class NewsFragment extends BaseFragment {
	private static final int REQUEST_TAG = 1;
	/** TagActivity 返回：频道有改动 */
	private static final int RESULT_CHANGED = 100;
	private View rlTitle;
	private HorizontalScrollView hsvView;
	private LinearLayout hsvContent;
	private ViewPager viewPager;
	/** 当前页面对应的频道（Const.TITLES 会被频道编辑换掉） */
	private String[] titles;
	/**
	 * Index of the selected page; it survives rebuilds and falls back to 0 when it lies outside a
	 * new channel list.
	 */
	private int currentPager;

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_news);
	}

	@Override
	protected void initView() {
		rlTitle = findViewById(R.id.title);
		hsvView = (HorizontalScrollView) findViewById(R.id.hsv_view);
		hsvContent = (LinearLayout) findViewById(R.id.hsv_content);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// Swipes, and setCurrentItem calls that change the page, reach select through this
		// listener.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		findViewById(R.id.tag_btn).setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		rlTitle.setBackgroundResource(Util.isDay() ? R.drawable.title_bg : R.drawable.title_bg_night);
		initPages();
	}

	/** 按 Const.TITLES 建标题和页面 */
	private void initPages() {
		titles = Const.TITLES;
		// The old labels are removed so that a rebuild after channel editing does not append
		// duplicates.
		hsvContent.removeAllViews();
		for (int i = 0; i < titles.length; i++) {
			TextView txt = new TextView(getActivity());
			txt.setText(titles[i]);
			txt.setTextSize(16);
			txt.setGravity(Gravity.CENTER);
			// Padding here is in raw pixels, not dp.
			txt.setPadding(24, 0, 24, 0);
			// The index tag lets onClick map a tap back to its page.
			txt.setTag(i);
			txt.setOnClickListener(this);
			hsvContent.addView(txt, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		}
		// The adapter captures this array, so a rebuild with a new array gets a new adapter rather
		// than a changed count under the old one.
		final String[] pages = titles;
		viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public Fragment getItem(int position) {
				return newPage(pages[position]);
			}
		});
		// Example: if page 9 was selected and the edited list has only 6 channels, index 9 is past
		// the end, so it resets to 0.
		if (currentPager >= titles.length)
			currentPager = 0;
		viewPager.setCurrentItem(currentPager, false);
		// select is called directly because setCurrentItem fires no page-selected event when the
		// item equals the current one, such as 0 on a fresh adapter.
		select(currentPager);
	}

	private Fragment newPage(String title) {
		// Names are matched with equals, and any name not listed, not only the one noted at
		// default, gets BfhdFragment.
		switch (title) {
		case Const.TITLE_ITEM_NEWS:
			return new NewsIndicatorFragment();
		case Const.TITLE_ITEM_PHOTOS:
			return new PhotosIndicatorFragment();
		case Const.TITLE_ITEM_SUBJECT:
			return new SubjectIndicatorFragment();
		case Const.TITLE_ITEM_H5:
			return new WebViewIndicatorFragment();
		case Const.TITLE_ITEM_INFO:
			return new InfoFragment();
		case "最美医护":
			return new ZmyhIndicatorFragment();
		case "医疗":
			return new YlIndicatorFragment();
		case "医学":
			return new YxIndicatorFragment();
		case "最新动态":
			return new YjingIndicatorFragment();
		case "维权":
			return new WsbIndicatorFragment();
		case "药价":
			return new YjiaIndicatorFragment();
		case "原创精品":
			return new CpzxFragment();
		case "社情民意":
			return new RydtFragment();
		default: // 帮扶活动
			return new BfhdFragment();
		}
	}

	/** 高亮标题并滚到中间；有引导图的频道第一次进入时显示引导（报道台的由 InfoFragment 自己显示） */
	private void select(int position) {
		currentPager = position;
		for (int i = 0; i < hsvContent.getChildCount(); i++)
			((TextView) hsvContent.getChildAt(i)).setTextColor(i == position ? Color.WHITE : 0x99FFFFFF);
		View txt = hsvContent.getChildAt(position);
		// Centres the label: with a 1080 px strip and a 200 px label at left 1500, the target is
		// 1500 - (1080 - 200) / 2 = 1060, and smoothScrollTo clamps any target outside the scroll
		// range.
		hsvView.smoothScrollTo(txt.getLeft() - (hsvView.getWidth() - txt.getWidth()) / 2, 0);

		String title = titles[position];
		// The key is GUIDE_ plus the channel name, so each of the four channels is tracked on its
		// own.
		if ((title.equals(Const.TITLE_ITEM_NEWS) || title.equals(Const.TITLE_ITEM_PHOTOS)
				|| title.equals(Const.TITLE_ITEM_SUBJECT) || title.equals(Const.TITLE_ITEM_H5))
				&& Util.isFirstTimeStart(getActivity(), "GUIDE_" + title)) {
			Bundle args = new Bundle();
			args.putString(GuideUserDialog.GUIDE_USER_IMAGE, title);
			GuideUserDialog.show(getChildFragmentManager(), args);
		}
	}

	public void setCurrentPager(int pager) {
		// The index is stored first, so a call made before the view exists is applied by initPages
		// once the view is built.
		currentPager = pager;
		if (viewPager != null)
			viewPager.setCurrentItem(pager);
	}

	@Override
	public void switchDayNight() {
		rlTitle.setBackgroundResource(Util.isDay() ? R.drawable.title_bg : R.drawable.title_bg_night);
		// Forwards the switch to each child fragment that is a BaseFragment.
		for (Fragment f : getChildFragmentManager().getFragments()) {
			if (f instanceof BaseFragment)
				((BaseFragment) f).switchDayNight();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.tag_btn) {
			startActivityForResult(new Intent(getActivity(), TagActivity.class), REQUEST_TAG);
		} else if (v.getTag() instanceof Integer) {
			// A label tap goes through the pager, whose page-change listener then runs select.
			viewPager.setCurrentItem((Integer) v.getTag());
		}
	}

	/** TagActivity 的结果：100 重建页面，其他是要显示的频道序号 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_TAG)
			return;
		if (resultCode == RESULT_CHANGED) {
			// Reset to 0 because the old index may now point to a different channel.
			currentPager = 0;
			initPages();
		} else if (resultCode >= 0 && resultCode < titles.length) {
			viewPager.setCurrentItem(resultCode);
		}
	}
}
