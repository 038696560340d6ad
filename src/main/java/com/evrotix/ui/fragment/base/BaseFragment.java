/*
 * Subclasses supply the layout in prepareCreate through setFragmentContentView, which inflates it
 * with the inflater and container stored just before. initView and initData then reach views
 * through findViewById on that layout, and onClick and switchDayNight are empty defaults to
 * override.
 */
package com.evrotix.ui.fragment.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every time the view is created: prepareCreate (sets the layout), then initView, then initData.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	private LayoutInflater inflater;
	private ViewGroup container;
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		this.container = container;
		prepareCreate(savedInstanceState);
		initView();
		initData(savedInstanceState);
		return contentView;
	}

	protected abstract void prepareCreate(Bundle savedInstanceState);

	protected abstract void initView();

	protected abstract void initData(Bundle savedInstanceState);

	/**
	 * Works only inside prepareCreate, while inflater and container hold this call's values;
	 * passing false leaves attaching the view to the fragment system.
	 */
	protected void setFragmentContentView(int layoutId) {
		contentView = inflater.inflate(layoutId, container, false);
	}

	protected View findViewById(int id) {
		return contentView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 白天，黑夜模式切换（NewsFragment 传给各频道）
	 */
	public void switchDayNight() {
	}
}
