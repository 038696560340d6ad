/*
 * Fills a news screen: Bind wires the views of the given layout, picks a day or night list adapter
 * over the shared listNews and calls init, which starts a repeating timer and a LoadTask. LoadTask
 * fetches news on a worker thread, either through MyWsManager or by HTTP GET parsed with Gson, and
 * turns each NewsBean into a map of strings. Back on the UI thread it replaces or extends listNews
 * according to TYPE and shows the list. A header pull sets TYPE to 1 and reloads; a footer pull
 * loads nothing. Timer ticks reach adHandler, which moves a ViewPager whose GuidePageAdapter
 * reuses the views in pageViews across num positions.
 */
package com.evrotix.ui.fragment.news.yl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.pull.PullToRefreshView;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.Util;
import com.evrotix.utils.MyOkHttpUtil;
import com.evrotix.utils.UIUtils;
import com.evrotix.utils.UrlUtils;
import com.evrotix.widget.ListViewForScrollView;
import com.evrotix.ws.MyWsManager;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PullToRefreshView calls back into this binder for both pulls, so Bind must run first: the
 * callbacks use context, mPullToRefreshView and the list views it sets.
 */
public class YlBinder implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private static final int LIMIT = 10;
    public static final String TAG = YlBinder.class.getSimpleName();
    private Timer adTimer;
    private YlListAdapter adapter;
    private YlListAdapter adapterDay;
    private YlListAdapter adapterNight;
    private Context context;
    private LinearLayout flyPagerGuidLayout;
    private RelativeLayout lin_rec_itv;
    private ProgressBar listViewPb;
    PullToRefreshView mPullToRefreshView;
    private View newsListWrap;
    private int newsType;
    private ArrayList<ImageView> pageViews;
    private TextView recTextView;
    private ArrayList<String> recTitleList;
    private ScrollView scroll_view;
    public View view;
    private ViewPager viewPager;
    private List<Map<String, String>> listNews = new ArrayList<>();
    private List<Map<String, String>> listRecommend = new ArrayList<>();
    private String nextTime = "";
    private ListViewForScrollView list_view = null;
    /**
     * Decides what onPostExecute does with a result: 0 replaces the list (first load), 1 replaces
     * it and ends the header pull, 2 appends and ends the footer pull.
     */
    private int TYPE = 0;
    private List<ImageView> guideImageList = new ArrayList<>();
    private boolean viewPagerInit = false;
    /**
     * Updated on every drag of the pager; adHandler will not auto-advance until adFlyInternal
     * milliseconds have passed since this time.
     */
    private Date adDragTime = new Date();
    /**
     * Milliseconds used both as the timer's delay and period and as the idle time required after a
     * drag.
     */
    private int adFlyInternal = 6000;
    /**
     * Item count the pager reports, independent of how many views pageViews holds.
     */
    private int num = 50;
    /**
     * The Handler binds to the looper of the thread that builds the binder (the fragment creates
     * it as a field), so Timer ticks from the timer thread reach the ViewPager on that thread.
     */
    private Handler adHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pageViews != null) {
                Date d = new Date();
                // A tick is ignored while the user dragged less than adFlyInternal ms ago, so
                // auto-advance does not fight a swipe.
                if (viewPager != null && pageViews.size() > 0 && d.getTime() - adDragTime.getTime() > adFlyInternal) {
                    int nextIdx = viewPager.getCurrentItem() + 1;
                    // Example with num 50 and 5 views: from item 49 the next index is 50, which is
                    // above 49 and at least 5, so the pager goes back to 0.
                    if (nextIdx > num - 1 && nextIdx >= pageViews.size()) {
                        nextIdx = 0;
                    }
                    viewPager.setCurrentItem(nextIdx);
                }
            }
        }
    };
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int selectIdx) {
            // Pager positions run over num items while titles and indicators match the real views,
            // so the position is reduced modulo the view count: with 3 views, position 7 gives
            // page 1.
            int currentPage = selectIdx % pageViews.size();
            if (currentPage < recTitleList.size()) {
                recTextView.setText(recTitleList.get(currentPage));
            } else {
                recTextView.setText("");
            }
            if (guideImageList.size() > 0) {
                // Every indicator except the current one is reset before the current one is marked
                // focused.
                for (int j = 0; j < guideImageList.size(); j++) {
                    if (currentPage != j) {
                        guideImageList.get(j).setImageResource(R.drawable.page_indicator);
                        guideImageList.get(j).refreshDrawableState();
                    }
                }
                guideImageList.get(currentPage).setImageResource(R.drawable.page_indicator_focused);
                guideImageList.get(currentPage).refreshDrawableState();
            }
        }
    };

    /**
     * Returns 0 when there is at most one view, 1 on the last view, -1 on the first and 2
     * otherwise; with 3 views and item 2 current the result is 1.
     */
    public int judgeViewPagerPos() {
        if (this.pageViews != null && this.pageViews.size() <= 1) {
            return 0;
        }
        if (this.pageViews != null && this.viewPager.getCurrentItem() == this.pageViews.size() - 1) {
            return 1;
        }
        if (this.viewPager.getCurrentItem() == 0) {
            return -1;
        }
        return 2;
    }

    public void Bind(View view, Context context, int type) {
        boolean rebuild;
        this.view = view;
        this.context = context;
        this.newsType = type;
        // Views are looked up only on the first Bind; later binds, such as a day/night switch,
        // keep the found views and only change the adapter and listeners.
        if (this.list_view == null || this.listViewPb == null) {
            rebuild = true;
        } else {
            rebuild = false;
        }
        if (rebuild) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated without a parent; the title, indicator and pager fields come from this
            // detached layout.
            this.newsListWrap = inflater.inflate(R.layout.ad_view_pager, null);
            this.listViewPb = (ProgressBar) view.findViewById(R.id.list_view_pb);
            this.scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
            // The list stays hidden behind the progress bar until onPostExecute shows it.
            this.scroll_view.smoothScrollTo(0, 0);
            this.scroll_view.setVisibility(View.GONE);
            this.listViewPb.setVisibility(View.VISIBLE);
            this.mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.refresh_root);
            this.mPullToRefreshView.setOnHeaderRefreshListener(this);
            this.mPullToRefreshView.setOnFooterRefreshListener(this);
            this.recTextView = (TextView) this.newsListWrap.findViewById(R.id.rec_title);
            this.lin_rec_itv = (RelativeLayout) this.newsListWrap.findViewById(R.id.linear_rec_itv);
            this.flyPagerGuidLayout = (LinearLayout) this.newsListWrap.findViewById(R.id.flyPagerGuidLayout);
            this.viewPager = (ViewPager) this.newsListWrap.findViewById(R.id.guidePages);
            this.lin_rec_itv.setVisibility(View.GONE);
            this.list_view = (ListViewForScrollView) view.findViewById(R.id.list_view);
        }
        // Both adapters wrap the same listNews, so switching between day and night keeps the
        // loaded items; each adapter is created once.
        if (Util.isDay()) {
            if (this.adapterDay == null) {
                this.adapterDay = new YlListAdapter(context, this.listNews, R.layout.news_list_item);
            }
            this.adapter = this.adapterDay;
        } else {
            if (this.adapterNight == null) {
                this.adapterNight = new YlListAdapter(context, this.listNews, R.layout.news_list_item_night);
            }
            this.adapter = this.adapterNight;
        }
        this.list_view.setAdapter(this.adapter);
        LinearLayout linear_collect = (LinearLayout) view.findViewById(R.id.collect_type_layout);
        // Each Bind sets a new listener, which replaces the one set before.
        linear_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    context.startActivity(new Intent(context, HomeTabActivity.class));
                }
            }
        });
        LinearLayout linear_slide_menu = (LinearLayout) view.findViewById(R.id.right_menu_layout);
        linear_slide_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    Global.getInstance().getSlidingMenu().showRightView();
                }
            }
        });
        // Binding always counts as a first load, so the result replaces the list without ending a
        // pull animation.
        this.TYPE = 0;
        init();
    }

    public void init() {
        // The timer starts only once per binder, while each init still starts a new LoadTask.
        if (this.adTimer == null) {
            this.adTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    adHandler.sendEmptyMessage(0);
                }
            };
            this.adTimer.schedule(timerTask, this.adFlyInternal, this.adFlyInternal);
        }
        LoadTask load = new LoadTask();
        load.execute(0);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        UIUtils.showToast(this.context, "已经到底啦！");
        this.mPullToRefreshView.onFooterRefreshComplete();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        this.TYPE = 1;
        this.nextTime = "";
        LoadTask ts = new LoadTask();
        ts.execute(0);
    }

    /**
     * doInBackground blocks its worker thread until a result is known; onPostExecute then updates
     * the list on the UI thread and reads the binder's TYPE at that moment.
     */
    class LoadTask extends AsyncTask<Integer, Integer, String> {
        boolean isFinished = false;
        List retList = null;
        List retListSubject = null;

        LoadTask() {
        }

        @Override
        protected String doInBackground(Integer... params) {
            // Types below 100 use the synchronous MyWsManager call; the fragment binds with 2, so
            // it takes this branch.
            if (newsType < 100) {
                MyWsManager manager = new MyWsManager();
                List<NewsBean> listNews = manager.getNewsInfoWS(newsType + "");
                List<Map<String, String>> listItem = new ArrayList<>();
                // null when the SOAP call failed: retList stays null and the task reports "0".
                for (NewsBean bean : listNews == null ? new ArrayList<NewsBean>() : listNews) {
                    Map<String, String> map = new HashMap<>();
                    map.put("id", bean.id);
                    map.put("title", bean.title);
                    map.put("desc", bean.desc);
                    map.put("img", bean.img);
                    map.put("sorts", bean.sorts);
                    map.put("create_dt", bean.create_dt);
                    map.put("issubject", bean.issubject);
                    map.put("click_num", bean.click_num);
                    map.put("parise_num", bean.parise_num);
                    map.put("disptype", bean.disptype);
                    listItem.add(map);
                }
                this.retList = listNews == null ? null : listItem;
                this.isFinished = true;
            } else {
                // Larger types select a kind by subtracting 100, so 102 requests kind 2.
                String url = UrlUtils.getNewsByKind(newsType - 100);
                MyOkHttpUtil.OKHttp_Get(url, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // A failed request leaves retList null, so the task reports "0".
                        LoadTask.this.isFinished = true;
                    }

                    @Override
                    public void onResponse(Response res) throws IOException {
                        try {
                            String jsonRet = res.body().string();
                            Gson gson = new Gson();
                            List<NewsBean> result = gson.fromJson(jsonRet, new TypeToken<List<NewsBean>>() {
                            }.getType());
                            List<Map<String, String>> listItem = new ArrayList<>();
                            // A JSON null body makes result null, and the loop's exception is
                            // caught below like any malformed body.
                            for (NewsBean bean : result) {
                                Map<String, String> map = new HashMap<>();
                                map.put("id", bean.id);
                                map.put("title", bean.title);
                                map.put("desc", bean.desc);
                                // Image paths from this source are relative, so the server base is
                                // prepended to give the adapter a full address.
                                map.put("img", "http://news.example:19491/" + bean.img);
                                map.put("sorts", bean.sorts);
                                map.put("create_dt", bean.create_dt);
                                map.put("issubject", bean.issubject);
                                map.put("click_num", bean.click_num);
                                map.put("parise_num", bean.parise_num);
                                map.put("disptype", bean.disptype);
                                listItem.add(map);
                            }
                            LoadTask.this.retList = listItem;
                        } catch (RuntimeException e) {
                            // The body is not a JSON list of news: retList stays null, so the
                            // task reports "0".
                        } finally {
                            LoadTask.this.isFinished = true;
                        }
                    }
                });
            }
            // Wait until the asynchronous request has delivered its result
            while (!this.isFinished) {
                try {
                    // The callback runs on an OkHttp thread, so the worker polls every 500 ms; in
                    // the synchronous branch isFinished is already true and the loop is skipped.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // "1" means a list arrived, even an empty one; only a null retList gives "0".
            return this.retList == null ? "0" : "1";
        }

        @Override
        protected void onPostExecute(String result) {
            // On failure a short toast is shown, a pull ends and the progress bar goes, so that a
            // pull can load again. The list keeps its old content.
            if (result.equals("0")) {
                Toast toast = Toast.makeText(context, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
                toast.show();
                mPullToRefreshView.onHeaderRefreshComplete();
                listViewPb.setVisibility(View.GONE);
            } else {
                // The items are applied before the list height is set and the adapter is notified,
                // then the matching pull is ended.
                if (TYPE == 1) {
                    listNews.clear();
                    listNews.addAll(this.retList);
                    Util.setListViewHeightBasedOnChildren(list_view);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else if (TYPE == 2) {
                    listNews.addAll(this.retList);
                    Util.setListViewHeightBasedOnChildren(list_view);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onFooterRefreshComplete();
                } else {
                    listNews.clear();
                    listNews.addAll(this.retList);
                    Util.setListViewHeightBasedOnChildren(list_view);
                    adapter.notifyDataSetChanged();
                }
                // Every successful load reveals the list that Bind hid and removes the progress
                // bar.
                scroll_view.setVisibility(View.VISIBLE);
                listViewPb.setVisibility(View.GONE);
                super.onPostExecute(result);
            }
        }

        /**
         * A second call only returns the pager to item 24 and updates title and indicators;
         * listeners and adapter are set only once.
         */
        private void initViewPager() {
            if (viewPagerInit) {
                mOnPageChangeListener.onPageSelected(24);
                viewPager.setCurrentItem(24);
                return;
            }
            // Slows page changes to 1000 ms through Util.
            Util.flySetViewPagerDuration(viewPager, 1000);
            // Returning false leaves the event to the ViewPager, so swipes still work while the
            // drag time is recorded.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        adDragTime = new Date();
                        return false;
                    }
                    return false;
                }
            });
            viewPager.setOnPageChangeListener(mOnPageChangeListener);
            viewPager.setAdapter(new GuidePageAdapter());
            viewPager.setCurrentItem(24);
            // Called directly so the title and indicators for item 24 are set right after setup.
            mOnPageChangeListener.onPageSelected(24);
            viewPagerInit = true;
        }
    }

    /**
     * Maps num pager positions onto the few views in pageViews, which lets the pager move forward
     * past the last real view.
     */
    class GuidePageAdapter extends PagerAdapter {
        int mCount;

        GuidePageAdapter() {
            this.mCount = pageViews.size();
        }

        @Override
        public int getCount() {
            // Reports num rather than the number of views, so positions beyond the view count are
            // valid and are reduced modulo in instantiateItem.
            return num;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Several positions share one view: with 3 views, positions 1, 4 and 7 all use view 1.
            int index = position % pageViews.size();
            Log.d(YlBinder.TAG, "instantiateItem:" + index);
            try {
                // A view can have only one parent, so it is detached from wherever it sits before
                // being added to the pager at index 0.
                ViewGroup vg = (ViewGroup) pageViews.get(index).getParent();
                if (vg != null) {
                    vg.removeView(pageViews.get(index));
                }
                ((ViewPager) container).addView(pageViews.get(index), 0);
            } catch (Exception e) {
                // A failure is only logged; the view is still returned as the page's key.
                Log.e(toString(), "instantiateItem erro:" + e);
            }
            return pageViews.get(index);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
}
