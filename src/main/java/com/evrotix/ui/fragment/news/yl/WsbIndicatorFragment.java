/*
 * Displays one panel inflated from R.layout.yl in the linear_container layout and fills it via
 * YlBinder.Bind with the constant 5. addView needs the views that initView looks up, so initView
 * must run before initData. switchDayNight rebinds through addView, and a hint_update tap triggers
 * a delayed refresh in update.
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

/**
 * 维 权----卫生计生委
 */
public class WsbIndicatorFragment extends BaseFragment {

	private LayoutInflater inflater;
	private LinearLayout mainNews;

	private static WsbIndicatorFragment instance;

	private View ylView;

	private TextView hintUpdate;
	private RelativeLayout relativeTitle;

	YlBinder binder = new YlBinder();

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_indicator_news);
		instance = this;
	}

	public static WsbIndicatorFragment getInstance() {
		return instance;
	}

	@Override
	protected void initView() {

		mainNews = (LinearLayout) findViewById(R.id.linear_container);
		hintUpdate = (TextView) findViewById(R.id.hint_update);
		inflater = LayoutInflater.from(getActivity());

		// The panel is inflated with no parent and only once per object, so later addView calls
		// reuse it.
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

		// Any parent still holding the panel is emptied first, since addView throws if the child
		// already has a parent.
		if (ylView.getParent() != null) {
			((ViewGroup) ylView.getParent()).removeAllViews();
		}
		mainNews.addView(ylView);

		binder.Bind(ylView, getActivity(), 5);
	}

	/**
	 * 刷新
	 */
	public void update() {
		UIUtils.showLoading(getActivity(), "刷新中...");
		hintUpdate.setVisibility(View.INVISIBLE);
		UIUtils.saveLastTime(getActivity());
		mainNews.removeAllViews();

		Handler handler = new Handler();
		// postDelayed on a Handler made here runs the Runnable on this thread's Looper after 500
		// ms. The Runnable re-adds the panel, rebinds it and calls dismissLoading.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mainNews.addView(ylView);
				binder.Bind(ylView, getActivity(), 5);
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
