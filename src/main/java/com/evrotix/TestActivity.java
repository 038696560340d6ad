/*
 * Shows a news list that combines subjects, news items and recommendations from a single server
 * call, with pull-to-refresh and load-more. Each load starts a LoadTask that posts the shared
 * nextTime cursor and a page size of 10, then parses the reply into three lists. On the first
 * page, recommendations and the subject-plus-news list are replaced together; later pages only
 * append news. The adapter is chosen once in onCreate from the day/night setting, and both
 * possible adapters wrap the same two lists.
 */
package com.evrotix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrotix.adapter.TestNewsListAdapter;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.QueryNewsAllXmlParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class TestActivity extends Activity implements XListView.IXListViewListener{
	private TestActivity mySelf = this;
	private static XListView xlistView;
	private static final int LIMIT = 10;// 一次加载数
	private TestNewsListAdapter adapter;
	/**
	 * The day and night adapters differ only in item layout and share listNews and listRecommend,
	 * so data updates apply to whichever one is installed.
	 */
	private TestNewsListAdapter adapterDay;
    private TestNewsListAdapter adapterNight;
	private List<Map<String, String>> listNews = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> listRecommend = new ArrayList<Map<String, String>>();

	private String nextTime = "";
	private ProgressBar listViewPb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		if (backLayout != null) {
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mySelf.finish();
				}
			});
		}
		bg_dayornight();

		listViewPb = (ProgressBar) mySelf.findViewById(R.id.list_view_pb);
		listViewPb.setVisibility(View.VISIBLE);
		xlistView = (XListView) findViewById(R.id.x_list_view);
		xlistView.setVisibility(View.GONE);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		// The theme is read once here; a day/night change while the screen is open does not swap
		// the adapter.
		if (Util.isDay()) {
			if (adapterDay == null){
				adapterDay = new TestNewsListAdapter(mySelf, listNews,
						R.layout.news_list_item, listRecommend);
			}
			adapter = adapterDay;
		} else {
			if (adapterNight == null){
				adapterNight = new TestNewsListAdapter(mySelf, listNews,
						R.layout.news_list_item_night, listRecommend);
			}
			adapter = adapterNight;
		}
		xlistView.setAdapter(adapter);

		init();
	}

	public void init() {
		LoadTask load = new LoadTask();
		load.execute(0);
	}

	/**
	 * 停止刷新效果
	 */
	private void onLoad() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		nextTime = "";
		LoadTask load = new LoadTask();
		load.execute(0);
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		if (listNews.size() > 0) {
			Log.d(toString(), "..............init......................");
			Map<String, String> lastNews = listNews.get(listNews.size() - 1);
			// The cursor is the "create_dt" of the last entry in listNews. After a first page this
			// is the last news item, or the last subject if no news came back.
			nextTime = lastNews.get("create_dt");
			LoadTask load = new LoadTask();
			load.execute(0);
		} else {
			Log.d(toString(), "..............onLoad......................");
			LoadTask load = new LoadTask();
			load.execute(0);
		}
	}
	private void bg_dayornight() {
		// 白天.晚上 白天不变 晚上变成黑色
		boolean isDay = Util.isDay();
		if (isDay) {
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title);
			rl_title.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_bg));
		} else {
			RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.title);
			rl_title.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_bg_night));
		}
	}
	/**
	 * Each task keeps its own references to the news, subject and recommendation lists from one
	 * reply; these are read in onPostExecute and stay null if the request fails.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {

		List retList = null;
		List retListSubject = null;
		List retRecommend = null;

		@Override
		protected String doInBackground(Integer... params) {
			String status;

			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("nextTime", nextTime);
			map.put("limit", String.valueOf(LIMIT));

			Map<String, Object> resultMap = (Map<String, Object>) HttpUtil
					.syncRequest(
							"http://app.example/NewEvroTix/News_allNews.do", map,
							new QueryNewsAllXmlParser());
			Log.d(toString(), "testActivity resultMap = " + resultMap);
			// Success needs a "result" of "1"; the parser is expected to supply "listNews",
			// "listSubject" and "listRecommend" in that case.
			if (resultMap.get("result").toString().equals("1")) {
				retList = (List) resultMap.get("listNews");
				retListSubject = (List) resultMap.get("listSubject");
				retRecommend = (List) resultMap.get("listRecommend");
				Log.d(toString(), "testActivity retRecommend size = " + retRecommend.size());
				status = "1";
			} else {
				status = "0";
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("0")) {
				// On failure a short toast is shown and the existing rows stay; the list and
				// spinner states are still updated so the screen does not stay blank.
				Toast toast = Toast.makeText(mySelf, "暂无新闻", Toast.LENGTH_SHORT);
				toast.show();
				onLoad();
				xlistView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
			} else {
				// A non-empty cursor means load-more: only news is appended, and subjects and
				// recommendations are left as they are.
				if (!nextTime.equals("")) {
					// 加载更多
					listNews.addAll(retList);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					// 第一次初始化
					listRecommend.clear();
					listRecommend.addAll(retRecommend);
					listNews.clear();
					listNews.addAll(retListSubject);
					listNews.addAll(retList);
					adapter.notifyDataSetChanged();
					onLoad();
				}
				xlistView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}

	}
}
