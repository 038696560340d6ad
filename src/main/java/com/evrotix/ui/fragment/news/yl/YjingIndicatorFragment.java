/*
 * Shows one panel from R.layout.yl in linear_container and fills it through YlBinder, binding it
 * with the constant 4. initView looks up the container and the hint text, inflates the panel and
 * hides its title. initData and switchDayNight attach it via addView, and tapping hint_update
 * calls update.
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
 * 最新动态----原经委
 */
public class YjingIndicatorFragment extends BaseFragment {

	private LayoutInflater inflater;
	private LinearLayout mainNews;

	private static YjingIndicatorFragment instance;

	private View ylView;

	private TextView hintUpdate;
	private RelativeLayout relativeTitle;

	YlBinder binder = new YlBinder();

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_indicator_news);
		instance = this;
	}

	public static YjingIndicatorFragment getInstance() {
		return instance;
	}

	@Override
	protected void initView() {

		mainNews = (LinearLayout) findViewById(R.id.linear_container);
		hintUpdate = (TextView) findViewById(R.id.hint_update);
		inflater = LayoutInflater.from(getActivity());

		// Reusing ylView when it is already set means one panel per object, even if initView runs
		// more than once.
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
		// Both removals matter: the container is cleared of old children, and the panel is
		// detached from any parent so that addView does not throw.
		mainNews.removeAllViews();

		if (ylView.getParent() != null) {
			((ViewGroup) ylView.getParent()).removeAllViews();
		}
		mainNews.addView(ylView);

		binder.Bind(ylView, getActivity(), 4);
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
		// The Runnable runs after 500 ms on the Looper of the thread that called update. Until
		// then the container is empty, and dismissLoading has not yet been called.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mainNews.addView(ylView);
				binder.Bind(ylView, getActivity(), 4);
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
