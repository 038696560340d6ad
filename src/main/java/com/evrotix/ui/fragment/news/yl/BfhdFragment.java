/*
 * Hosts one panel inflated from R.layout.yl in the linear_container view and fills it by calling
 * YlBinder.Bind with the constant 102. initView must run before initData, because addView uses the
 * container and the panel that initView sets up. switchDayNight repeats addView, and a tap on
 * hint_update runs update.
 */
package com.evrotix.ui.fragment.news.yl;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.utils.UIUtils;

public class BfhdFragment extends BaseFragment {

	private LayoutInflater inflater;
	private LinearLayout mainNews;

	/**
	 * Set in prepareCreate. getInstance returns null before any instance exists, and afterwards
	 * the most recently created one.
	 */
	private static BfhdFragment instance;

	private View ylView;

	private TextView hintUpdate;
	private RelativeLayout relativeTitle;

	YlBinder ylBinder = new YlBinder();

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_indicator_news);
		instance = this;
	}

	public static BfhdFragment getInstance() {
		return instance;
	}

	@Override
	protected void initView() {

		mainNews = (LinearLayout) findViewById(R.id.linear_container);
		hintUpdate = (TextView) findViewById(R.id.hint_update);
		inflater = LayoutInflater.from(getActivity());

		if (ylView == null)
			ylView = inflater.inflate(R.layout.yl, null);
		relativeTitle = (RelativeLayout) ylView.findViewById(R.id.title);
		relativeTitle.setVisibility(View.GONE);

		hintUpdate.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		addView();
	}

	private void addView() {
		mainNews.removeAllViews();

		// A View may have only one parent, so any earlier parent is emptied first; otherwise
		// addView would throw.
		if (ylView.getParent() != null) {
			((ViewGroup) ylView.getParent()).removeAllViews();
		}
		mainNews.addView(ylView);

		ylBinder.Bind(ylView, getActivity(), 102);
	}

	/**
	 * 刷新
	 */
	public void update() {
		UIUtils.showLoading(getActivity(), "刷新中...");
		hintUpdate.setVisibility(View.INVISIBLE);
		UIUtils.saveLastTime(getActivity());
		mainNews.removeAllViews();

		// The Handler posts to the current thread's Looper. After 500 ms the panel is re-added and
		// rebound, then dismissLoading is called.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mainNews.addView(ylView);
				ylBinder.Bind(ylView, getActivity(), 102);
				UIUtils.dismissLoading();
			}
		}, 500);
	}

	/**
	 * 白天，黑夜模式切换
	 */
	public void switchDayNight() {
		addView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.hint_update) {
			update();
		}
	}
	
}
