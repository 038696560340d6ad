/*
 * Shows a paged, pull-to-refresh list of subjects fetched from the server, and opens
 * NewsRelatedActivity for a tapped subject. Every load, whether first load, pull-down refresh or
 * load-more, runs a new LoadTask on the thread pool. The task posts the shared nextTime cursor and
 * a page size of 10. onPostExecute then either replaces or extends the shared list that backs the
 * adapter. An empty nextTime means "start over" and a non-empty one means "append after this
 * time", so refresh and load-more communicate only through that field.
 */
package com.evrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evrotix.adapter.SubjectListAdapter;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

@SuppressLint("NewApi")
public class SubjectActivity extends Activity implements XListView.IXListViewListener{
	private static final int limit = 10;// 一次加载10条
	private SubjectActivity mySelf = this;
	private SubjectListAdapter adapter;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ProgressBar listViewPb;
	/**
	 * Paging cursor shared between the listener callbacks and LoadTask; it is sent as "nextTime"
	 * and decides in onPostExecute whether results replace or extend the list.
	 */
	private String nextTime = "";
	private static XListView xListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.news_subject_main);
		bg_dayornight();
		LinearLayout backLayout = (LinearLayout) findViewById(R.id.back_layout);
		if (backLayout != null) {
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Util.isFastDoubleClick()) {
						return;
					}
					mySelf.finish();
				}
			});
		}

		listViewPb = (ProgressBar) mySelf.findViewById(R.id.list_view_pb);
		// The spinner stays visible and the list hidden until the first LoadTask finishes, whether
		// it succeeds or fails.
		listViewPb.setVisibility(View.VISIBLE);
		xListView = (XListView) mySelf.findViewById(R.id.x_list_view);
		xListView.setVisibility(View.GONE);
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are offset by one: position 1 maps to list index 0. With 10 items,
				// position 10 opens index 9, while position 0 and position 11 are ignored.
				if (position >= 1 && position <= list.size()) {
					Map<String, Object> item = list.get(position - 1);

					Intent intent = new Intent(mySelf, NewsRelatedActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("subjectId", item.get("id")
							.toString());
					bundle.putString("title", item.get("title")
							.toString());
					intent.putExtras(bundle);
					mySelf.startActivity(intent);
				}
			}
		});
		adapter = new SubjectListAdapter(mySelf, list,
				R.layout.news_subject_list_item);
		xListView.setAdapter(adapter);

		refresh();
	}

	public void refresh() {
		LoadTask task = new LoadTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 使手机的返回键和页面上的返回按扭所执行的动作保持一致
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 停止刷新效果
	 */
	private void onLoad() {
		xListView.stopRefresh();
		xListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Clearing the cursor makes the finished task clear the list and refill it from the first
		// page.
		nextTime = "";
		LoadTask task = new LoadTask();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onLoadMore() {
		// 加载更多
		if (list.size() > 0) {
			// The cursor becomes the "create_dt" of the last item shown, so the server is asked
			// for items after that one; each item is assumed to carry that key.
			Map<String, Object> lastNews = list.get(list.size() - 1);
			nextTime = lastNews.get("create_dt").toString();
			LoadTask task = new LoadTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			// With an empty list the cursor is left as it is; normally it is still "", so this
			// acts as a full reload.
			LoadTask task = new LoadTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	//白天/夜晚标题刷新
	private void bg_dayornight() {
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
	 * 异步加载网络请求
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {

		List retList = null;

		@Override
		protected String doInBackground(Integer... params) {
			String status;

			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			// Results are parsed with "subject" as the key; the parsed map is expected to contain
			// "result" and, on success, "list".
			parser.setKey("subject", "");
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("nextTime", nextTime);
			map.put("limit", String.valueOf(limit));

			Map<String, Object> resultMap = (Map<String, Object>) HttpUtil
					.syncRequest("http://app.example/NewEvroTix/News_subjects.do", map, parser);
			// Only a "result" of "1" counts as success; anything else returns "0" and leaves
			// retList null.
			if (resultMap.get("result").toString().equals("1")) {
				retList = (List) resultMap.get("list");
				status = "1";
			} else {
				status = "0";
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			// On failure the list data is left untouched; the refresh and load-more indicators are
			// stopped and the list is revealed.
			if (result.equals("0")) {
				onLoad();
				xListView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
			} else {
				// The mode is read from nextTime when the task finishes, not when it started, so a
				// refresh or load-more in between changes how this page is applied.
				if (!nextTime.equals("")) {
					// 加载更多
					list.addAll(retList);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					// 第一次初始化
					list.clear();
					list.addAll(retList);
					adapter.notifyDataSetChanged();
					onLoad();
				}
				xListView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}

	}
}
