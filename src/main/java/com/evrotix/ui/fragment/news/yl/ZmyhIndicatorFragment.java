/*
 * Shows a single view inflated from the yl layout inside the fragment's container and binds it
 * through a YlBinder with the argument 1. The view is inflated once per fragment object and
 * re-attached on first data load, on day/night switches and on refresh. A tap on the hint view
 * refreshes: it shows loading, saves the refresh time, clears the container, and re-adds and
 * rebinds the view after a 500 ms delay. getInstance returns the instance most recently prepared.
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

public class ZmyhIndicatorFragment extends BaseFragment {
    /**
     * Written in prepareCreate, so it holds the last prepared fragment and is null until one
     * exists.
     */
    private static ZmyhIndicatorFragment instance;

    private LinearLayout mainNews;
    private TextView hintUpdate;
    private RelativeLayout relativeTitle;
    private LayoutInflater inflater;
    private View ylView;
    YlBinder ylBinder = new YlBinder();

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_indicator_news);
        instance = this;
    }

    public static ZmyhIndicatorFragment getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        mainNews = (LinearLayout) findViewById(R.id.linear_container);
        hintUpdate = (TextView) findViewById(R.id.hint_update);

        inflater = LayoutInflater.from(getActivity());
        // Inflated only on the first initView of this fragment object; later calls reuse the same
        // view and its bound state.
        if (ylView == null) {
            ylView = inflater.inflate(R.layout.yl, null);
        }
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
        // Adding a view that already has a parent is rejected, so any container still holding the
        // reused view is emptied first.
        if (ylView.getParent() != null) {
            ((ViewGroup) ylView.getParent()).removeAllViews();
        }
        mainNews.addView(ylView);
        ylBinder.Bind(ylView, getActivity(), 1);
    }

    public void update() {
        UIUtils.showLoading(getActivity(), "刷新中...");
        hintUpdate.setVisibility(TextView.INVISIBLE);
        UIUtils.saveLastTime(getActivity());
        mainNews.removeAllViews();

        // Posted to the calling thread's looper; after 500 ms the view goes back into the
        // container, is rebound and the loading indicator is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainNews.addView(ylView);
                ylBinder.Bind(ylView, getActivity(), 1);
                UIUtils.dismissLoading();
            }
        }, 500);
    }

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
