/*
 * Shows the news list in the fragment's container: the yl layout is inflated once, put into
 * linear_container and handed to a YlBinder with news type 2. initView runs before initData, which
 * calls addView, and addView needs the inflated view. The update hint and switchDayNight both add
 * the same view again and bind again, so the binder reloads and picks its day or night adapter.
 * The last created fragment is kept in a static field for getInstance.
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

public class YlIndicatorFragment extends BaseFragment {
    /**
     * Set in prepareCreate, so getInstance returns null until a fragment has been created and then
     * the last one.
     */
    private static YlIndicatorFragment instance;
    private TextView hintUpdate;
    private LayoutInflater inflater;
    private LinearLayout mainNews;
    private RelativeLayout relativeTitle;
    private View ylView;
    YlBinder ylBinder = new YlBinder();

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_indicator_news);
        instance = this;
    }

    public static YlIndicatorFragment getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        this.mainNews = (LinearLayout) findViewById(R.id.linear_container);
        this.hintUpdate = (TextView) findViewById(R.id.hint_update);
        this.inflater = LayoutInflater.from(getActivity());
        // Inflated only once per fragment, so the binder keeps finding its existing views on every
        // later bind.
        if (this.ylView == null) {
            this.ylView = this.inflater.inflate(R.layout.yl, null);
        }
        this.relativeTitle = (RelativeLayout) this.ylView.findViewById(R.id.title);
        this.relativeTitle.setVisibility(View.GONE);
        this.hintUpdate.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        addView();
    }

    private void addView() {
        this.mainNews.removeAllViews();
        // The view may still sit in a parent from an earlier add; that parent is emptied so the
        // view can be added again.
        if (this.ylView.getParent() != null) {
            ((ViewGroup) this.ylView.getParent()).removeAllViews();
        }
        this.mainNews.addView(this.ylView);
        this.ylBinder.Bind(this.ylView, getActivity(), 2);
    }

    public void update() {
        // After the loading dialog shows, the view is removed and, 500 ms later, added again and
        // bound, which starts a fresh load.
        UIUtils.showLoading(getActivity(), "刷新中...");
        this.hintUpdate.setVisibility(View.INVISIBLE);
        UIUtils.saveLastTime(getActivity());
        this.mainNews.removeAllViews();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainNews.addView(ylView);
                ylBinder.Bind(ylView, getActivity(), 2);
                UIUtils.dismissLoading();
            }
        }, 500);
    }

    /**
     * Rebinding lets the binder choose its adapter from Util.isDay, while the items already loaded
     * are kept.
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
