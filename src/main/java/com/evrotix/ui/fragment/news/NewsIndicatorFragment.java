/*
 * Shows a news view in a container and tells the user when newer items exist. One news view is
 * inflated per fragment and bound by a NewsBinder; addView and update put it into the container
 * and rebind it. After the first bind, requestData asks the server how many items are newer than
 * the stored last exit time and, when there are any, shows a hint whose tap calls update. The last
 * created instance is exposed through a static getter.
 */
package com.evrotix.ui.fragment.news;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.data.NewsBinder;
import com.evrotix.entity.LatestNewsEntity;
import com.evrotix.http.HttpUrl;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.PreferenceUtil;
import com.evrotix.utils.StringUtils;
import com.evrotix.utils.UIUtils;
import com.squareup.okhttp.Request;

public class NewsIndicatorFragment extends BaseFragment {

    private LinearLayout mainNews;
    private RelativeLayout relativeTitle;
    private TextView hintUpdate;
    private LayoutInflater inflater;
    private View newsView;
    NewsBinder newsBinder = new NewsBinder();

    /**
     * Set in prepareCreate, so it refers to the most recently created fragment and is null before
     * any is created.
     */
    private static NewsIndicatorFragment instance;

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_indicator_news);
        instance = this;
    }

    public static NewsIndicatorFragment getInstance() {
        return instance;
    }

    @Override
    protected void initView() {
        mainNews = (LinearLayout) findViewById(R.id.linear_container);
        hintUpdate = (TextView) findViewById(R.id.hint_update);
        inflater = LayoutInflater.from(getActivity());
        // Inflated only once per fragment object, so a rebuilt view hierarchy reuses the same news
        // view.
        if (newsView == null) {
            // Inflated without a parent; addView attaches it to the container later.
            newsView = inflater.inflate(R.layout.news, null);
        }
        relativeTitle = (RelativeLayout) newsView.findViewById(R.id.title);
        // The title bar inside the news layout is hidden on this screen.
        relativeTitle.setVisibility(View.GONE);
        hintUpdate.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The view is bound before the request starts, so the update hint can only appear over
        // content already shown.
        addView();
        requestData();
    }

    private void addView() {
        mainNews.removeAllViews();
        // A view may have only one parent and addView throws otherwise, so a previous parent is
        // emptied first.
        if (newsView.getParent() != null) {
            ((ViewGroup) newsView.getParent()).removeAllViews();
        }
        mainNews.addView(newsView);
        newsBinder.Bind(newsView, getActivity());
    }

    /**
     * 手动刷新
     */
    public void update() {
        UIUtils.showLoading(getActivity(), "刷新中...");
        hintUpdate.setVisibility(View.INVISIBLE);
        UIUtils.saveLastTime(getActivity());
        mainNews.removeAllViews();
        // After 500 ms on the main thread the same news view is reattached and rebound, and only
        // then is the loading dialog closed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainNews.addView(newsView);
                newsBinder.Bind(newsView, getActivity());
                UIUtils.dismissLoading();
            }
        }, 500);

    }

    /**
     * 检测最新信息
     */
    private void requestData() {
        // The since-time is the stored last exit time; when none is stored, the current time in
        // seconds formatted with yyyyMMddHHmmss is sent instead.
        OkHttpClientManager.getAsyn(
                HttpUrl.getLatestNewsUrl(PreferenceUtil.getPreUtils(
                        getActivity()).getString(
                        "last_exit_time",
                        StringUtils.formatDate(
                                System.currentTimeMillis() / 1000,
                                "yyyyMMddHHmmss"))),
                new OkHttpClientManager.ResultCallback<LatestNewsEntity>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(LatestNewsEntity response) {
                        // The hint appears only when the error string is empty and the count is
                        // positive; a count of 5 gives a hint naming 5 new items.
                        if (response.getError().equals("")
                                && response.getLatestNewsCount() > 0) {
                            hintUpdate.setVisibility(View.VISIBLE);
                            hintUpdate.setText("有"
                                    + response.getLatestNewsCount()
                                    + "条最新,点击刷新");

                        }
                    }
                });
    }

    public void switchDayNight() {
        // A day/night switch just reattaches and rebinds the same view through addView.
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
