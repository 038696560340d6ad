/*
 * Shows the news items of one subject, whose id and title arrive in the launching intent's extras.
 * onCreate sets day or night colors, builds a matching adapter over the shared list and starts
 * loadData. loadData fetches JSON over OkHttp, parseData turns the "data" array into string maps,
 * and handleData puts them into the list on the UI thread. The list is replaced when nextTime is
 * empty and appended to otherwise. Pull-to-refresh clears nextTime and reloads. Tapping a row
 * opens NewsDetailActivity for that item.
 */
package com.evrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evrotix.adapter.NewsRelatedListAdapter;
import com.evrotix.entity.News_SubjectBean;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.MyOkHttpUtil;
import com.evrotix.utils.UIUtils;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

@SuppressLint("NewApi")
public class NewsRelatedActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Gives the anonymous listeners and runnables below a reference to the activity, where their
     * own this would name the inner object.
     */
    private NewsRelatedActivity mySelf = this;
    /**
     * Static, so the field is shared by every instance and each onCreate reassigns it to its own
     * view.
     */
    private static XListView xlistView;
    /**
     * Backing store handed to whichever adapter is built, so changes show only after
     * notifyDataSetChanged and must be made on the UI thread.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
    private NewsRelatedListAdapter adapter;
    /**
     * Day and night adapters are cached separately, but in a fresh instance both start null, so
     * onCreate always builds the one it needs.
     */
    private NewsRelatedListAdapter dayAdapter;
    private NewsRelatedListAdapter nightAdapter;
    private static final int LIMIT = 10;
    /**
     * Paging marker: when empty, the next result replaces the list instead of being appended to
     * it.
     */
    private String nextTime = "";
    private String subjectId = "";
    private TextView title_txt;
    private ProgressBar listViewPb;
    /**
     * Raw response body, written on the OkHttp callback thread and read there by parseData
     * straight after.
     */
    private String jsonResult = "";
    private LinearLayout new_related_wrap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_related_main);

        new_related_wrap = (LinearLayout) findViewById(R.id.new_related_wrap);
        // The wrapper may be missing from the layout, so its background is set only when found.
        if (new_related_wrap != null) {
            int default_bg = mySelf.getResources().getColor(R.color.default_bg);
            int night_bg_color = mySelf.getResources().getColor(R.color.night_bg_color);

            if (Util.isDay()) {
                new_related_wrap.setBackgroundColor(default_bg);
            } else {
                new_related_wrap.setBackgroundColor(night_bg_color);
            }
        }
        bg_dayornight();

        // The intent must carry extras; a null bundle would throw here when "subjectId" is read.
        Bundle bundle = this.getIntent().getExtras();
        subjectId = bundle.getString("subjectId");

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
        if (null != backLayout) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores a second tap that comes too soon after the first, so the activity is
                    // not finished twice.
                    if (!Util.isFastDoubleClick()) {
                        mySelf.finish();
                    }
                }
            });
        }

        title_txt = (TextView) findViewById(R.id.title_txt);
        listViewPb = (ProgressBar) findViewById(R.id.list_view_pb);
        // The progress bar stays visible and the list hidden until the first result arrives.
        listViewPb.setVisibility(View.VISIBLE);

        title_txt.setText(bundle.getString("title"));
        xlistView = (XListView) findViewById(R.id.x_list_view);
        // Hidden until handleData or LoadTask has a result, while the progress bar shows.
        xlistView.setVisibility(View.GONE);
        xlistView.setXListViewListener(this);
        // Enables the load-more footer, though onLoadMore below never requests a further page.
        xlistView.setPullLoadEnable(true);
        xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row positions run one ahead of list indexes because of the list view's pull
                // header, so the item index is position - 1 and this check keeps that index within
                // the list (the header row itself opens nothing).
                if (position >= 1 && position <= list.size()) {
                    Map<String, Object> item =
                            list.get(position - 1);

                    Intent intent = new Intent(mySelf, NewsDetailActivity.class);
                    Bundle bd = new Bundle();
                    // Each item map must hold non-null "id", "img" and "create_dt" values, since
                    // toString on a missing one throws.
                    bd.putString("id", item.get("id").toString());
                    bd.putString("img_share_url", item.get("img").toString());
                    bd.putString("createDt", item.get("create_dt").toString());
                    intent.putExtras(bd);
                    startActivity(intent);
                }
            }
        });
        // Night mode uses a different row layout, so the adapter chosen must match the mode
        // checked here.
        if (Util.isDay()) {
            if (dayAdapter == null) {
                dayAdapter = new NewsRelatedListAdapter(mySelf, list, R.layout.news_related_list_item);
            }
            adapter = dayAdapter;
        } else {
            if (nightAdapter == null) {
                nightAdapter = new NewsRelatedListAdapter(mySelf, list, R.layout.news_related_list_item_night);
            }
            adapter = nightAdapter;
        }
        xlistView.setAdapter(adapter);
        load();
    }

    public void load() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        // With items already shown, load-more only reports the end of the list; for example, with
        // 10 rows a pull shows the toast and fetches nothing. With none, it just ends the
        // animations.
        if (list.size() > 0) {
            UIUtils.showToast(mySelf, "已经到底啦！");
            xlistView.stopRefresh();
            xlistView.stopLoadMore();
        } else {
            onLoad();
        }
    }

    /**
     * Ends both the pull-refresh header and the load-more footer animations, whichever one is
     * running.
     */
    private void onLoad() {
        xlistView.stopRefresh();
        xlistView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Clearing the marker makes the coming result replace the list rather than append to it.
        nextTime = "";
        load();
    }

    /**
     * Alternative loader that posts subjectId, nextTime and LIMIT to an XML endpoint.
     * doInBackground runs off the UI thread and onPostExecute runs on it. It reports "1" or "0" so
     * that onPostExecute knows whether retList was filled.
     */
    class LoadTask extends AsyncTask<Integer, Integer, String> {
        List retList = null;

        @Override
        protected String doInBackground(Integer... params) {
            OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
            parser.setKey("new", "");
            // LinkedHashMap keeps the form parameters in the order they are put.
            LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
            jl_params.put("subjectId", subjectId);
            jl_params.put("nextTime", nextTime);
            jl_params.put("limit", String.valueOf(LIMIT));
            Map<String, Object> xmlMap = (Map<String, Object>) HttpUtil.syncRequest("http://app.example/NewEvroTix/News_subjectNews.do",
                    jl_params, parser);
            Log.d(this.toString(), xmlMap.toString());
            String result = "";
            // The parsed map must contain "result". Only "1" fills retList; any other value, such
            // as "0", leaves it null and leads to the empty-result toast.
            if (xmlMap.get("result").toString().equals("1")) {
                retList = (List) xmlMap.get("list");
                result = "1";
            } else {
                result = "0";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("0")) {
                Toast toast = Toast.makeText(mySelf, "没有专题新闻", Toast.LENGTH_SHORT);
                toast.show();
                onLoad();
            } else {
                // Same replace-or-append rule as handleData: an empty nextTime starts from a
                // cleared list.
                if (nextTime.equals("")) {
                    list.clear();
                    list.addAll(retList);
                    adapter.notifyDataSetChanged();
                    onLoad();
                } else {
                    list.addAll(retList);
                    adapter.notifyDataSetChanged();
                    onLoad();
                }
                xlistView.setVisibility(View.VISIBLE);
                listViewPb.setVisibility(View.GONE);
                super.onPostExecute(result);
            }
        }
    }

    private void loadData() {
        // subjectId is appended to the query string as given, without encoding.
        String url = "https://service.example/JoyMainService.asmx/getSubjectNewsListJson?subject_id="+ subjectId;
        MyOkHttpUtil.OKHttp_Get(url, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure is reported as an empty list, so the user sees the "no subject
                // news" toast and the list becomes visible again.
                handleData(new ArrayList<Map<String, Object>>());
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // string() reads the whole body on the callback thread, so parseData also runs
                // there, not on the UI thread.
                jsonResult = response.body().string();

                parseData();

            }
        });
    }

    private void parseData() {
        // Raw type, so maps of strings can be passed on to handleData, which takes maps of
        // objects.
        List retList = new ArrayList();
        try {
            JsonParser parser = new JsonParser();  //创建json解析器

            // Expects a top-level object with a "data" array; anything else throws and is caught
            // below, leaving retList empty.
            JsonArray resultArray = parser.parse(jsonResult).getAsJsonObject().getAsJsonArray("data");

            Gson gson = new Gson();
            for (int i = 0; i < resultArray.size(); i++) {
                JsonElement recordBeanElement = resultArray.get(i);
                // Gson fills a News_SubjectBean from each element. Its fields are then copied
                // under the keys the adapter and item click read, spelled as written, e.g.
                // "parise_num".
                News_SubjectBean recordBean = gson.fromJson(recordBeanElement, new TypeToken<News_SubjectBean>() {
                }.getType());
                Map<String, String> storyMap = new HashMap<String, String>();
                storyMap.put("id", recordBean.getId());
                storyMap.put("title", recordBean.getTitle());
                storyMap.put("desc", recordBean.getDesc());
                storyMap.put("disptype", recordBean.getDisptype());
                storyMap.put("img", recordBean.getImg());
                storyMap.put("sorts", recordBean.getSorts());
                storyMap.put("create_dt", recordBean.getCreate_dt());
                storyMap.put("tag", recordBean.getTag());
                storyMap.put("click_num", recordBean.getClick_num());
                storyMap.put("parise_num", recordBean.getParise_num());
                storyMap.put("collect_num", recordBean.getCollect_num());
                storyMap.put("issubject", recordBean.getIssubject());
                retList.add(storyMap);
            }

        } catch (Exception e) {

        } finally {
            // Runs whether parsing worked or not. If the third element fails to parse, the two
            // items already built are still shown; if the array is missing, the empty list
            // produces the toast.
            handleData(retList);
        }
    }

    /**
     * Runs on the OkHttp callback thread, so the list and adapter are changed only inside
     * runOnUiThread. An empty retList, whether from no data, a parse error or no answer, shows the
     * "no subject news" toast, ends the progress and shows the list, so it can be pulled again.
     */
    private void handleData(final List<Map<String, Object>> retList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (retList.size() == 0) {
                    Toast toast = Toast.makeText(mySelf, "没有专题新闻", Toast.LENGTH_SHORT);
                    toast.show();
                    onLoad();
                    xlistView.setVisibility(View.VISIBLE);
                    listViewPb.setVisibility(View.GONE);
                } else {
                    // An empty nextTime means a fresh load, so the old rows are dropped before the
                    // new ones are added.
                    if (nextTime.equals("")) {
                        list.clear();
                        list.addAll(retList);
                        adapter.notifyDataSetChanged();
                        onLoad();
                    } else {
                        list.addAll(retList);
                        adapter.notifyDataSetChanged();
                        onLoad();
                    }
                    xlistView.setVisibility(View.VISIBLE);
                    listViewPb.setVisibility(View.GONE);
                }

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Sets the title bar drawable to match Util.isDay; unlike the wrapper above, the title view is
     * used without a null check, so the layout must contain it.
     */
    private void bg_dayornight() {
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title);
        if (Util.isDay()) { //白天
            rl_title.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.title_bg));
        } else {
            rl_title.setBackgroundDrawable(getResources().getDrawable(
                    R.drawable.title_bg_night));
        }
    }
}
