/*
 * Drives a news home screen: a pull-to-refresh list whose header holds an auto-advancing banner
 * carousel with indicator dots and a scrolling title, fed by a paged JSON request. Bind looks up
 * the views once, picks a day or night list adapter over the shared listNews, resets paging and
 * calls init, which starts the banner timer and then loadNews. loadNews fetches a page keyed by
 * nextTime, parseData turns the three JSON arrays into string maps and, for a first page, fresh
 * banner ImageViews, and updateUI then merges the page into listNews on the UI thread according to
 * loadType and rebuilds the carousel. A header pull reloads from the first page, a footer pull
 * asks for items after the last shown create_dt, and a timer-driven Handler advances the carousel
 * unless the user dragged it recently. LoadTask performs the same load as an AsyncTask that reads
 * an XML response.
 */
package com.evrotix.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.adapter.NewsListAdapter;
import com.evrotix.cc.Global;
import com.evrotix.entity.News_ListNewsBean;
import com.evrotix.entity.News_ListRecommendBean;
import com.evrotix.entity.News_ListSubjectBean;
import com.evrotix.pull.PullToRefreshView;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.MyOkHttpUtil;
import com.evrotix.widget.ListViewForScrollView;
import com.evrotix.xml.QueryNewsAllXmlParser;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.view.MarqueeTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both refresh listeners of the PullToRefreshView found in Bind; each callback sets
 * loadType and nextTime before loadNews, so that updateUI later knows whether to replace the rows
 * or append to them.
 */
public class NewsBinder implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    /**
     * Page size sent to the server as "limit".
     */
    private static final int LIMIT = 10;
    public static final String TAG = NewsBinder.class.getSimpleName();
    private ListViewForScrollView list_view;
    private MarqueeTextView recTextView;
    private RelativeLayout lin_rec_itv; //控制推荐Layout
    private ViewPager viewPager; //自动翻页对象
    /**
     * Created only on the first init because of its null check; its task runs on the Timer's own
     * thread, so it only posts to adHandler.
     */
    private Timer adTimer;//广告页使用
    private ProgressBar listViewPb;
    /**
     * Header inflated from ad_view_pager that carries the carousel, the dots and the recommended
     * title; it is added to list_view once.
     */
    private View newsListWrap;
    private LinearLayout flyPagerGuidLayout; //广告指示点

    /**
     * Backing list of both adapters; it is cleared and refilled in place rather than replaced, so
     * the adapters keep seeing the same object. After a full load the subject maps come before the
     * news maps.
     */
    private List<Map<String, String>> listNews = new ArrayList<Map<String, String>>();
    /**
     * Top-picture maps of the latest response, cleared at the start of each loadNews and used to
     * build pageViews.
     */
    private List<Map<String, String>> listRecommend = new ArrayList<Map<String, String>>();
    /**
     * Paging cursor sent as nextTime: empty asks for the first page, otherwise it holds the
     * create_dt of the last row shown. parseData also checks it to decide whether to rebuild the
     * banners.
     */
    private String nextTime = "";
    /**
     * 0 for the load started by Bind, 1 for a header refresh, 2 for a footer load-more; read by
     * updateUI once the response arrives.
     */
    private int loadType = 0;
    /**
     * One indicator dot per banner, in pageViews order, so a banner index is also a dot index.
     */
    private List<ImageView> guideImageList = new ArrayList<>();
    /**
     * Set by the first initViewPager, so that the listeners and the adapter are attached once.
     */
    private boolean viewPagerInit = false;
    private ArrayList<ImageView> pageViews; //自动翻页图片集合
    /**
     * Time of the last finger move on the pager; auto-advance waits until more than adFlyInternal
     * ms have passed since it.
     */
    private Date adDragTime = new Date();
    private ScrollView scroll_view;
    /**
     * adapterDay and adapterNight are each made once and cached; adapter points to the one
     * matching the mode at the last Bind.
     */
    private NewsListAdapter adapter, adapterNight, adapterDay;

    PullToRefreshView mPullToRefreshView;


    /**
     * Classifies the carousel position: 0 when pageViews exists with at most one banner, 1 when
     * the current item equals the last banner index, -1 on item 0 and 2 otherwise. It compares the
     * raw pager item, not the item modulo the banner count: with 3 banners, item 2 gives 1, item 0
     * gives -1 and item 25 gives 2. When pageViews is null the pager is still queried.
     */
    public int judgeViewPagerPos() {
        int pos = 1;
        if (pageViews != null && pageViews.size() <= 1) {
            pos = 0;//只有一个或没有广告
        } else if (pageViews == null || viewPager.getCurrentItem() != (pageViews.size() - 1)) {
            if (viewPager.getCurrentItem() == 0) {
                pos = -1;
            } else {
                pos = 2;
            }
        }
        return pos;//是广告页 最后一项,或单个页
    }

    /**
     * Auto-advance period in ms, used as the timer's delay and period and as the quiet time
     * required after a drag.
     */
    private int adFlyInternal = 6000;

    /**
     * May run again on the same binder: views are looked up only while list_view or listViewPb is
     * null, but the adapter choice, the click listeners and a first-page reload happen on every
     * call. context must be an Activity, since the load callbacks cast it to reach the UI thread.
     */
    public void Bind(View view, Context context) {
        this.view = view;
        this.context = context;
        boolean first = false;

        if (list_view == null || listViewPb == null) first = true;


        if (first) {
            // Inflated without a parent so it can be handed to addHeaderView.
            newsListWrap = LayoutInflater.from(context).inflate(R.layout.ad_view_pager, null);
            listViewPb = (ProgressBar) view.findViewById(R.id.list_view_pb);

            //滚动布局
            scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
            scroll_view.smoothScrollTo(0, 0);
            // The content stays hidden behind the progress bar until the first successful updateUI
            // shows scroll_view again.
            scroll_view.setVisibility(ScrollView.GONE);
            listViewPb.setVisibility(ProgressBar.VISIBLE);

            mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.refresh_root);

            mPullToRefreshView.setOnHeaderRefreshListener(this);
            mPullToRefreshView.setOnFooterRefreshListener(this);

            recTextView = (MarqueeTextView) newsListWrap.findViewById(R.id.rec_title); //推薦文章標題的text
            lin_rec_itv = (RelativeLayout) newsListWrap.findViewById(R.id.linear_rec_itv); //推薦文章的layout
            flyPagerGuidLayout = (LinearLayout) newsListWrap.findViewById(R.id.flyPagerGuidLayout);//滚动指示控制的dot
            viewPager = (ViewPager) newsListWrap.findViewById(R.id.guidePages);
            lin_rec_itv.setVisibility(View.GONE);


            list_view = (ListViewForScrollView) view.findViewById(R.id.list_view);
            // Added only in the first pass, so repeated Bind calls do not stack header views.
            list_view.addHeaderView(newsListWrap);

        }
        // Both adapters wrap the same listNews, so switching mode keeps the loaded rows and only
        // changes the row layout.
        if (Util.isDay()) {
            if (adapterDay == null) {
                adapterDay = new NewsListAdapter(context, listNews, R.layout.news_list_item);
            }
            adapter = adapterDay;
        } else {
            if (adapterNight == null) {
                adapterNight = new NewsListAdapter(context, listNews, R.layout.news_list_item_night);
            }
            adapter = adapterNight;
        }


        // Runs after addHeaderView, the order older ListView versions require for header views to
        // appear.
        list_view.setAdapter(adapter);

        LinearLayout collect_type_layout = (LinearLayout) view.findViewById(R.id.collect_type_layout);
        collect_type_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    context.startActivity(new Intent(context, HomeTabActivity.class));
                }
            }
        });
        LinearLayout right_menu_layout = (LinearLayout) view.findViewById(R.id.right_menu_layout);
        right_menu_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Util.isFastDoubleClick()) {
                    Global.getInstance().getSlidingMenu().showRightView();
                }
            }
        });


        // loadType 0 marks a plain load of the first page. The result replaces the list, and no
        // pull-to-refresh completion is signalled.
        loadType = 0;
        // An empty cursor requests the first page and makes parseData rebuild the banners.
        this.nextTime = "";
        init();
    }

    /**
     * Starts the banner timer once and then requests the first page through loadNews.
     */
    public void init() {
        // 广告定时器
        if (adTimer == null) {
            adTimer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    adHandler.sendEmptyMessage(0);
                }
            };
            // First tick after adFlyInternal ms, then one every adFlyInternal ms; a timer already
            // running is kept, so repeated Bind calls do not add a second one.
            adTimer.schedule(task, adFlyInternal, adFlyInternal);
        }


        /**
         * 这里直接执行loadNews做初始化的读取数据
         */
        this.loadNews();

    }

    /**
     * Continues after the create_dt of the last row. With an empty list nextTime keeps its value,
     * which is empty after Bind or a header refresh, so the first page is fetched and appended.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (listNews.size() > 0) {
            this.nextTime = listNews.get(listNews.size() - 1).get("create_dt");
        }

        loadType = 2;
        loadNews();
    }

    /**
     * Restarts from the first page; updateUI with loadType 1 replaces the rows and ends the header
     * animation.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadType = 1;
        this.nextTime = "";
        loadNews();
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this NewsBinder, and the page changes below run there rather than on the timer
     * thread.
     */
    private Handler adHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (pageViews != null) {
                Date now = new Date();
                // Skips the tick while there are no banners or while the last drag is within
                // adFlyInternal ms: a move 1000 ms before a tick skips that tick, and the next
                // one, 7000 ms after the move, advances.
                if (viewPager != null && pageViews.size() > 0 && now.getTime() - adDragTime.getTime() > adFlyInternal) {
                    int pos = viewPager.getCurrentItem() + 1;
                    // Wraps after the last virtual page: with num 50 and 3 banners, item 49 gives
                    // pos 50, which is past num - 1 and at least the banner count, so pos becomes
                    // 0.
                    if (pos > (num - 1) && pos >= pageViews.size()) pos = 0;
                    viewPager.setCurrentItem(pos);
                }
            }
        }

    };


    /**
     * Body text of the latest response, written and parsed on the OkHttp callback thread.
     */
    private String newsResult = "";
    /**
     * Staging lists for the page being loaded; loadNews clears them before each request and
     * updateUI copies them into listNews afterwards.
     */
    List retList = new ArrayList();
    List retListSubject = new ArrayList();

    /**
     * 用OKHTTP读取首页数据
     */

    private void loadNews() {
        // Clears the shared lists before the request; parseData fills them off the UI thread and
        // updateUI reads them once it is posted.
        this.listRecommend.clear();
        retList.clear();
        retListSubject.clear();

        // The cursor is inserted as it stands; an empty cursor gives "nextTime=&limit=10".
        String url = "https://mobile.example/JoyMainService.asmx/getIndexJson?" +
                "nextTime=" + this.nextTime +
                "&limit=" + LIMIT;
        // OkHttp runs this callback on a background thread, which is why both outcomes hop to the
        // UI thread with runOnUiThread before touching views.
        MyOkHttpUtil.OKHttp_Get(url, new com.squareup.okhttp.Callback() {
                    @Override
                    public void onFailure(Request request, IOException exception) {
                        System.out.println("-->读取异常");
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the rows already in listNews stay as they are.
                                updateUI(false);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Response response) throws IOException {
                        try {
                            if (!response.isSuccessful())
                                throw new IOException("HTTP " + response.code());
                            newsResult = response.body().string();
                            parseData();
                        } catch (Exception e) {
                            // An error status or a body that is not the expected JSON fails the load.
                            onFailure(response.request(), new IOException(e));
                        }
                    }

                    // Expects a root object whose IndexData array holds, in its first element,
                    // topPic, news_Subject and newsList objects, each with a data array. A missing
                    // key or an empty IndexData throws, which onResponse turns into a failed load.
                    // Every item becomes a map of strings, so the adapter treats subjects and news
                    // alike and tells them apart by issubject.
                    private void parseData() {
                        JsonParser jsonParser = new JsonParser();
                        JsonObject rootJsonObject = jsonParser.parse(newsResult).getAsJsonObject();
                        JsonArray indexDataArr = rootJsonObject.getAsJsonArray("IndexData");
                        JsonObject indexJsonObj = (JsonObject) indexDataArr.get(0);

                        /**
                         *顺序： topPic -> news_Subject 然后才是 newsList
                         */
                        JsonArray topPicData = ((JsonObject) (indexJsonObj.get("topPic"))).getAsJsonArray("data");
                        JsonArray news_SubjectData = ((JsonObject) (indexJsonObj.get("news_Subject"))).getAsJsonArray("data");
                        JsonArray newsListData = ((JsonObject) (indexJsonObj.get("newsList"))).getAsJsonArray("data");

                        /**
                         * topPic 提取出来的数据是放到listRecommend中去的，然后给到顶部ViewPager
                         */
                        Iterator topPicIter = topPicData.iterator();
                        while (topPicIter.hasNext()) {
                            Gson gson = new Gson();
                            News_ListRecommendBean newsListRecommendBean = gson.fromJson((JsonElement) topPicIter.next(), new TypeToken<News_ListRecommendBean>() {
                            }.getType());

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", newsListRecommendBean.getId());
                            map.put("title", newsListRecommendBean.getTitle());
                            map.put("img", newsListRecommendBean.getImg());
                            // Top pictures are marked issubject "0"; subjects below get "1", while
                            // news items take the value from the response.
                            map.put("issubject", "0");
                            listRecommend.add(map);
                        }

                        /**
                         * 第二个取出来的是news_Subject
                         */
                        Iterator subjectIter = news_SubjectData.iterator();
                        while (subjectIter.hasNext()) {
                            Gson gson = new Gson();
                            News_ListSubjectBean news_ListSubjectBean = gson.fromJson((JsonElement) subjectIter.next(), new TypeToken<News_ListSubjectBean>() {
                            }.getType());

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", news_ListSubjectBean.getId());
                            map.put("title", news_ListSubjectBean.getTitle());
                            map.put("pic1", news_ListSubjectBean.getPic1());
                            map.put("pic2", news_ListSubjectBean.getPic2());
                            map.put("pic3", news_ListSubjectBean.getPic3());
                            map.put("issubject", "1");
                            retListSubject.add(map);
                        }

                        /**
                         * 第三个最后取出来的是 newsList
                         */
                        Iterator newsIter = newsListData.iterator();
                        while (newsIter.hasNext()) {
                            Gson gson = new Gson();
                            News_ListNewsBean newsBean = gson.fromJson((JsonElement) newsIter.next(), new TypeToken<News_ListNewsBean>() {
                            }.getType());

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", newsBean.getId());
                            map.put("title", newsBean.getTitle());
                            map.put("desc", newsBean.getDesc());
                            map.put("disptype", newsBean.getDisptype());
                            map.put("img", newsBean.getImg());
                            map.put("sorts", newsBean.getSorts());
                            // The create_dt of the last news map later becomes nextTime for
                            // load-more.
                            map.put("create_dt", newsBean.getCreate_dt());
                            map.put("tag", newsBean.getTag());
                            map.put("click_num", newsBean.getClick_num());
                            map.put("parise_num", newsBean.getParise_num());
                            map.put("collect_num", newsBean.getCollect_num());
                            map.put("issubject", newsBean.getIssubject());
                            retList.add(map);
                        }

                        // Banners are rebuilt only for a first-page request; a load-more response
                        // leaves pageViews and recTitleList unchanged even though listRecommend
                        // was refilled.
                        if (nextTime.equals("")) {
                            if (pageViews == null) {
                                pageViews = new ArrayList<>();
                            }
                            pageViews.clear();
                            recTitleList = new ArrayList<>();
                            for (Map<String, String> bean : listRecommend) {
                                ImageView iv = new ImageView(context);
                                ViewGroup.LayoutParams ip = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                iv.setLayoutParams(ip);
                                // The tag holds the image URL, which updateUI loads into each view
                                // that has no drawable yet.
                                iv.setTag(bean.get("img"));

                                // Copied into a final local for the click listener, so each banner
                                // opens the detail screen for its own id; a null id throws and
                                // fails the whole load.
                                final String id = bean.get("id").toString();
                                iv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(context, NewsDetailActivity.class);
                                        Bundle bundel = new Bundle();
                                        bundel.putString("id", id);
                                        intent.putExtras(bundel);
                                        context.startActivity(intent);
                                    }
                                });
                                pageViews.add(iv);
                                // Filled in the same loop as pageViews, so index i of both lists
                                // refers to the same banner.
                                recTitleList.add(bean.get("title"));
                            }
                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateUI(true);
                            }
                        });
                    }
                }

        );
    }

    /**
     * Runs on the UI thread. success false comes from a network error, an error status or an
     * unparsable body, and leaves listNews untouched.
     */
    private void updateUI(boolean success) {
        if (!success) {
            Toast toast = Toast.makeText(context,
                    "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
            toast.show();
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
            // If the first load fails, scroll_view stays hidden and only the toast is seen.
            listViewPb.setVisibility(ProgressBar.GONE);
        } else {
            // Header refresh: subjects first, then news, replace every row.
            if (loadType == 1) {
                listNews.clear();
                listNews.addAll(retListSubject);
                listNews.addAll(retList);
                Util.setListViewHeightBasedOnChildren(list_view);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete();
            } else if (loadType == 2) {
                // Load-more appends news only; subject maps from later pages are not added to the
                // list.
                listNews.addAll(retList);
                Util.setListViewHeightBasedOnChildren(list_view);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            } else {
                listNews.clear();
                listNews.addAll(retListSubject);
                listNews.addAll(retList);
                Util.setListViewHeightBasedOnChildren(list_view);
                adapter.notifyDataSetChanged();
            }

            // Dots and the carousel are redone for loadType 0 and 1 only. This matches pageViews being
            // rebuilt only when nextTime is empty.
            if (loadType < 2) {
                // Dots are recreated from scratch so their count matches the rebuilt pageViews.
                flyPagerGuidLayout.removeAllViews();
                guideImageList = new ArrayList<ImageView>();
                for (ImageView iv : pageViews) {
                    // Every view built in parseData starts without a drawable, so each new banner
                    // gets its image loaded from the URL in its tag.
                    if (iv.getDrawable() == null)
                        ImageUtil.setImageSource(iv, iv.getTag().toString());
                    ImageView guideIv = new ImageView(context);
                    guideIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams guideIvIp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    guideIv.setLayoutParams(guideIvIp);
                    guideIv.setPadding(10, 10, 10, 0);
                    guideIv.setImageResource(R.drawable.page_indicator);
                    guideImageList.add(guideIv);
                    flyPagerGuidLayout.addView(guideIv);
                }
                // Called after guideImageList is filled, because it calls onPageSelected, which
                // highlights a dot by index.
                initViewPager();
                //推荐文章
                if (pageViews.size() > 0)
                    lin_rec_itv.setVisibility(View.VISIBLE);
                // This if/else sets lin_rec_itv in both branches, so it decides the final
                // visibility after the pageViews check above.
                if (recTitleList.size() > 0) {
                    lin_rec_itv.setVisibility(View.VISIBLE);
                    recTextView.setVisibility(View.VISIBLE);
                } else {
                    lin_rec_itv.setVisibility(View.GONE);
                    recTextView.setVisibility(View.GONE);
                }
            }
            // The first successful load reveals the content hidden in Bind.
            scroll_view.setVisibility(ScrollView.VISIBLE);

            listViewPb.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Banner titles parallel to pageViews; it stays null until a first-page response has been
     * parsed.
     */
    private ArrayList<String> recTitleList;

    /**
     * 滚动文章页
     */
    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // No banners means nothing to label, and it also keeps the modulo below from dividing
            // by zero.
            if (pageViews.size() == 0)
                return;
            // Maps a virtual page to a banner: with 3 banners, page 25 is banner 1 and page 49 is
            // banner 1 as well.
            int currentPage = position % pageViews.size();
            if (currentPage < recTitleList.size())
                recTextView.setText(recTitleList.get(currentPage));
            else
                recTextView.setText("");
            //落点
            if (guideImageList.size() > 0) {
                for (int i = 0; i < guideImageList.size(); i++) {
                    if (currentPage != i) {
                        guideImageList.get(i).setImageResource(R.drawable.page_indicator);
                        guideImageList.get(i).refreshDrawableState();
                    }
                }
                // Relies on one dot per banner, which holds when both come from the same pageViews
                // loop in updateUI.
                guideImageList.get(currentPage).setImageResource(R.drawable.page_indicator_focused);
                guideImageList.get(currentPage).refreshDrawableState();
            }
        }
    };

    /**
     * Starts at page num / 2 = 25 so the user can swipe both ways; with 3 banners 25 % 3 = 1, so
     * the carousel opens on the second banner. onPageSelected is called directly because
     * setCurrentItem reports nothing when the page is already current, as happens on a reload.
     */
    private void initViewPager() {
        if (viewPagerInit) {
            // The banner count may have dropped to or risen from none.
            viewPager.getAdapter().notifyDataSetChanged();
            mOnPageChangeListener.onPageSelected((num / 2));
            viewPager.setCurrentItem(num / 2);
        } else {
            Util.flySetViewPagerDuration(viewPager, 1000);
            // Returns false so the pager still handles the gesture; it only records move times for
            // the auto-advance pause.
            viewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        adDragTime = new Date();
                    }
                    return false;
                }
            });
            viewPager.setOnPageChangeListener(mOnPageChangeListener);
            viewPager.setAdapter(new GuidePageAdapter());
            viewPager.setCurrentItem(num / 2);
            mOnPageChangeListener.onPageSelected((num / 2));
            viewPagerInit = true;
        }
    }

    /**
     * Set by Bind; must be an Activity, because the load callbacks cast it to call runOnUiThread.
     */
    private Context context;

    /**
     * Root view last passed to Bind, searched for the list, the refresh view and the menu buttons.
     */
    public View view;

    /**
     * Virtual page count reported by GuidePageAdapter while there are banners; the carousel starts
     * at its middle.
     */
    private int num = 50;

    /**
     * Reports num pages whatever the banner count (none without banners) and reuses the same
     * ImageView for every position that maps to it.
     */
    class GuidePageAdapter extends PagerAdapter {
        /**
         * Banner count when the adapter was made; the methods below read pageViews.size() on each
         * call instead, so they follow later reloads.
         */
        int mCount = pageViews.size();

        @Override
        public int getCount() {
            // num while there are banners, not the banner count. This is what lets the carousel
            // appear to loop.
            return pageViews.size() > 0 ? num : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The pages are the banner ImageViews themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // A banner of an earlier load is dropped, so that a refresh shows the new ones.
            return pageViews.contains(object) ? super.getItemPosition(object) : POSITION_NONE;
        }

        /**
         * Only a banner of an earlier load is removed here. A current one is detached in
         * instantiateItem when it is needed again, as several positions share it.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            if (!pageViews.contains(object))
                ((ViewGroup) container).removeView((View) object);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // getCount is 0 without banners, so the pager does not call this then and the modulo
            // never divides by zero. With one banner, positions 24, 25 and 26 all map to the same
            // view.
            int currentPage = position % pageViews.size();
            Log.d(TAG, "instantiateItem:" + currentPage);
            try {
                // The same ImageView may already sit at a neighbouring position, and a View can
                // have only one parent, so it is detached first; this moves the banner into the
                // slot being created.
                ViewGroup vg = (ViewGroup) pageViews.get(currentPage).getParent();
                if (vg != null) {
                    vg.removeView(pageViews.get(currentPage));
                }
                ((ViewPager) view).addView(pageViews.get(currentPage), 0);
            } catch (Exception e) {
                Log.e(toString(), "instantiateItem erro:" + e);
            }
            // Returned even when adding failed, so the pager still records a key for this
            // position.
            return pageViews.get(currentPage);
        }
    }


    /**
     * Does the same page load as loadNews, but through a synchronous HttpUtil request parsed by
     * QueryNewsAllXmlParser in doInBackground, and applies it in onPostExecute on the UI thread.
     * Its own retList and retListSubject fields hide the outer ones, so the staging lists used by
     * updateUI are not touched.
     */
    class LoadTask extends AsyncTask<Integer, Integer, String> {

        List retList = null;
        List retListSubject = null;

        @Override
        protected String doInBackground(Integer... params) {
            // Stays "0" unless the parsed map's result is "1".
            String ret = "0";
            String newsUrl = "http://mobile.example/NewEvroTix/News_allNews.do";
            LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
            jl_params.put("nextTime", nextTime);
            jl_params.put("limit", LIMIT + "");
            Map<String, Object> xmlStr = (Map<String, Object>) HttpUtil.syncRequest(newsUrl, jl_params,
                    new QueryNewsAllXmlParser());
            String flag = xmlStr.get("result").toString();

            if (flag.equals("1")) {
                ret = "1";
                retList = (List) xmlStr.get("listNews");
                retListSubject = (List) xmlStr.get("listSubject");

                // Replaces the outer listRecommend reference with the parsed list instead of
                // filling the existing one.
                listRecommend = (List) xmlStr.get("listRecommend");
                if (nextTime.equals("")) {
                    if (pageViews == null) {
                        pageViews = new ArrayList<ImageView>();
                    }
                    pageViews.clear();
                    recTitleList = new ArrayList<String>();
                    for (Map<String, String> bean : listRecommend) {
                        ImageView iv = new ImageView(context);
                        ViewGroup.LayoutParams ip = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setLayoutParams(ip);
                        iv.setTag(bean.get("img"));

                        final String id = bean.get("id").toString();
                        // Unlike parseData, these banners also pass create_dt to the detail screen
                        // as "createDt"; a missing create_dt throws inside doInBackground.
                        final String create_dt = bean.get("create_dt").toString();
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, NewsDetailActivity.class);
                                Bundle bundel = new Bundle();
                                bundel.putString("id", id);
                                bundel.putString("createDt", create_dt);
                                intent.putExtras(bundel);
                                context.startActivity(intent);
                            }
                        });
                        pageViews.add(iv);
                        recTitleList.add(bean.get("title"));
                    }
                }
            }
            return ret;
        }

        protected void onPostExecute(String result) {
            // On "0" only the toast is shown; the success branch applies rows and banners the way
            // updateUI does, and super.onPostExecute runs only there.
            if (result.equals("0")) {
                Toast toast = Toast.makeText(context,
                        "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
                toast.show();
            } else {

                if (loadType == 1) {
                    listNews.clear();
                    listNews.addAll(retListSubject);
                    listNews.addAll(retList);
                    Util.setListViewHeightBasedOnChildren(list_view);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onHeaderRefreshComplete();
                } else if (loadType == 2) {
                    listNews.addAll(retList);
                    Util.setListViewHeightBasedOnChildren(list_view);
                    adapter.notifyDataSetChanged();
                    mPullToRefreshView.onFooterRefreshComplete();
                } else {
                    listNews.clear();
                    listNews.addAll(retListSubject);
                    listNews.addAll(retList);
                    Util.setListViewHeightBasedOnChildren(list_view);
                    adapter.notifyDataSetChanged();
                }

                if (loadType < 2) {
                    flyPagerGuidLayout.removeAllViews();
                    guideImageList = new ArrayList<ImageView>();
                    for (ImageView iv : pageViews) {
                        if (iv.getDrawable() == null)
                            ImageUtil.setImageSource(iv, iv.getTag().toString());
                        ImageView guideIv = new ImageView(context);
                        guideIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ViewGroup.LayoutParams guideIvIp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        guideIv.setLayoutParams(guideIvIp);
                        guideIv.setPadding(10, 10, 10, 0);
                        guideIv.setImageResource(R.drawable.page_indicator);
                        guideImageList.add(guideIv);
                        flyPagerGuidLayout.addView(guideIv);
                    }
                    initViewPager();
                    //推荐文章
                    if (pageViews.size() > 0)
                        lin_rec_itv.setVisibility(View.VISIBLE);
                    if (recTitleList.size() > 0) {
                        lin_rec_itv.setVisibility(View.VISIBLE);
                        recTextView.setVisibility(View.VISIBLE);
                    } else {
                        lin_rec_itv.setVisibility(View.GONE);
                        recTextView.setVisibility(View.GONE);
                    }
                }
                scroll_view.setVisibility(ScrollView.VISIBLE);

                listViewPb.setVisibility(ProgressBar.GONE);


                super.onPostExecute(result);
            }
        }

        /**
         * On a later call this version only reselects the middle page; it does not ask the pager
         * adapter to recount.
         */
        private void initViewPager() {
            if (viewPagerInit) {
                mOnPageChangeListener.onPageSelected((num / 2));
                viewPager.setCurrentItem(num / 2);
            } else {
                Util.flySetViewPagerDuration(viewPager, 1000);
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            adDragTime = new Date();
                        }
                        return false;
                    }
                });
                viewPager.setOnPageChangeListener(mOnPageChangeListener);
                viewPager.setAdapter(new NewsBinder.GuidePageAdapter());

                viewPager.setCurrentItem(num / 2);
                mOnPageChangeListener.onPageSelected((num / 2));
                viewPagerInit = true;
            }
        }

    }

}
