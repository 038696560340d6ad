/*
 * Places a single panel inflated from R.layout.yl into the linear_container view and binds it with
 * YlBinder, passing the constant 100. initView finds the container and the hint text and inflates
 * the panel. initData and switchDayNight both go through addView, and tapping hint_update calls
 * update for a delayed rebind.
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
 * 创意产品（原创精品）
 */
public class CpzxFragment extends BaseFragment {

	private LayoutInflater inflater;
	private LinearLayout mainNews;

	private static CpzxFragment instance;

	private View ylView;

	private TextView hintUpdate;
	private RelativeLayout relativeTitle;

	YlBinder binder = new YlBinder();

	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_indicator_news);
		instance = this;
	}

	public static CpzxFragment getInstance() {
		return instance;
	}

	@Override
	protected void initView() {

		mainNews = (LinearLayout) findViewById(R.id.linear_container);
		hintUpdate = (TextView) findViewById(R.id.hint_update);
		inflater = LayoutInflater.from(getActivity());

		// Inflating only when ylView is null keeps the same panel if initView runs again on this
		// object.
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

		// Emptying the panel's previous parent frees it, because adding a View that already has a
		// parent throws an exception.
		if (ylView.getParent() != null) {
			((ViewGroup) ylView.getParent()).removeAllViews();
		}
		mainNews.addView(ylView);

		binder.Bind(ylView, getActivity(), 100);
	}

	/**
	 * 刷新
	 */
	public void update() {
		UIUtils.showLoading(getActivity(), "刷新中...");
		hintUpdate.setVisibility(View.INVISIBLE);
		UIUtils.saveLastTime(getActivity());
		// The container is emptied at once and refilled only when the posted Runnable runs 500 ms
		// later on this thread's Looper, between showLoading and dismissLoading.
		mainNews.removeAllViews();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mainNews.addView(ylView);
				binder.Bind(ylView, getActivity(), 100);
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
