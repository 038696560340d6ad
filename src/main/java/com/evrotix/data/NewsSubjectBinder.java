/*
 * Binds a subject list screen. On the first bind it finds the views and adds a clickable header.
 * On every bind it picks a day or night adapter over one shared row list, wires the two menu
 * buttons and reloads the first page. Each load runs a background task that posts a cursor
 * (nextTime) and a page size, then parses the XML reply. An empty cursor replaces the rows; a set
 * cursor appends them. Refresh clears the cursor, and load-more sets it from the last row, so
 * nextTime is the state that links a request to how its reply is merged.
 */
package com.evrotix.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotix.R;
import com.evrotix.SpecialDetialScrollActivity;
import com.evrotix.adapter.SubjectListAdapter;
import com.evrotix.cc.Global;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

@SuppressLint("NewApi")
public class NewsSubjectBinder implements XListView.IXListViewListener {
	public View view;
	private XListView xlistView;
	private LinearLayout linearNewsSubject;
	private Context context;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private ProgressBar listViewPb;
	/**
	 * Cursor for the next request. Empty means the first page, and onPostExecute reads it again to
	 * choose between replacing and appending.
	 */
	private String nextTime = "";
	private static final int LIMIT = 10;
	/**
	 * Both adapters wrap the same list object, so a day/night switch keeps the loaded rows.
	 * adapter is whichever one is set on the list view, and it is the one notified after a load.
	 */
	private SubjectListAdapter adapter, adapterDay, adapterNight;

	private View headerView;
	private ImageView specialImg;
	private View.OnClickListener specialClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, SpecialDetialScrollActivity.class);
			intent.putExtra("url", "http://h5.newsportal.example/zhuanti/index.php");
			context.startActivity(intent);
		}
	};

	/**
	 * 绑定view
	 */
	public void Bind(View view, Context context) {
		this.view = view;
		this.context = context;

		// Views are looked up and the header is added only on the first bind, so later binds do
		// not add the header a second time.
		boolean isFirstBind = (xlistView == null || listViewPb == null);

		if (isFirstBind) {
			headerView = LayoutInflater.from(context).inflate(R.layout.view_header_special, null);
			listViewPb = (ProgressBar) view.findViewById(R.id.list_view_pb);
			listViewPb.setVisibility(View.VISIBLE);
			linearNewsSubject = (LinearLayout) view.findViewById(R.id.linear_news_subject);
			xlistView = (XListView) view.findViewById(R.id.x_list_view);
			xlistView.setVisibility(View.GONE);
			xlistView.setXListViewListener(this);
			xlistView.setPullLoadEnable(true);
			// 添加专题图标
			specialImg = (ImageView) headerView.findViewById(R.id.special_img);
			specialImg.setOnClickListener(specialClick);
			xlistView.addHeaderView(headerView);
		}

		// The theme is read again on every bind, so the background and the adapter follow the
		// current day/night setting.
		linearNewsSubject.setBackgroundColor(Util.isDay() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.night_bg_color));

		if (Util.isDay()) {
			if (adapterDay == null) {
				adapterDay = new SubjectListAdapter(context, list, R.layout.news_subject_list_item);
			}
			adapter = adapterDay;
		} else {
			if (adapterNight == null) {
				adapterNight = new SubjectListAdapter(context, list, R.layout.news_subject_list_item_night);
			}
			adapter = adapterNight;
		}

		xlistView.setAdapter(adapter);
		LinearLayout collect_type_layout = (LinearLayout) view.findViewById(R.id.collect_type_layout);
		collect_type_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isFastDoubleClick())
					Global.getInstance().getSlidingMenu().showLeftView();
			}
		});

		LinearLayout right_menu_layout = (LinearLayout) view.findViewById(R.id.right_menu_layout);
		right_menu_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Util.isFastDoubleClick())
					Global.getInstance().getSlidingMenu().showRightView();
			}
		});

		// Every bind shows the first page again.
		onRefresh();
	}

	/**
	 * Unlike onRefresh, nextTime is kept: after a load-more this repeats an append from the same
	 * cursor, and while it is empty it reloads the first page.
	 */
	public void refresh() {
		LoadTask task = new LoadTask();
		task.execute(0);
	}

	// 加载数据完毕后处理方法
	private void onLoad() {
		// Ends both the pull-down and the load-more indicators of the list view.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	@SuppressLint("NewApi")
	@Override
	public void onRefresh() {
		nextTime = "";
		LoadTask task = new LoadTask();
		task.execute(0);
	}

	@Override
	public void onLoadMore() {
		// With no rows, nextTime stays as it is (empty after a refresh), so load-more then loads
		// and replaces the first page.
		if (list.size() > 0) {
			// The cursor is the create_dt of the last row. A row without that key makes toString
			// throw.
			nextTime = list.get(list.size() - 1).get("create_dt").toString();
		}
		LoadTask task = new LoadTask();
		task.execute(0);
	}

	class LoadTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Set on the background thread and read in onPostExecute. It stays null unless the reply's
		 * result is "1".
		 */
		List retList = null;

		@Override
		protected String doInBackground(Integer... params) {
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("subject", "");
			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("nextTime", nextTime);
			jl_params.put("limit", LIMIT + "");
			// A blocking request, which is why it runs in doInBackground. The parsed map holds
			// "result" and, on success, "list".
			Map<String, Object> xmlStr = (Map<String, Object>) HttpUtil.syncRequest("http://i.newsportal.example/NewEvroTix/News_subjects.do", jl_params, parser);
			String flag = "";
			// Only a result of "1" counts as success. Any other value makes onPostExecute take the
			// failure branch.
			if (xmlStr.get("result").toString().equals("1")) {
				retList = (List) xmlStr.get("list");
				flag = "1";
			} else {
				flag = "0";
			}
			return flag;
		}

		@Override
		protected void onPostExecute(String flag) {
			// On failure the rows are left untouched and the pull indicators stop. The list shows
			// in place of the progress bar, so that a pull can load again.
			if (flag.equals("0")) {
				Toast toast = Toast.makeText(context, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
				toast.show();
				onLoad();
				xlistView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
			} else {
				// A set cursor means load-more: rows are appended. An empty page shows an
				// end-of-list toast and appends nothing.
				if (!nextTime.equals("")) {
					if (retList.size() == 0) {
						UIUtils.showToast(context, "已经到底啦!");
					}
					list.addAll(retList);
					adapter.notifyDataSetChanged();
					onLoad();
				} else {
					// An empty cursor means a first-page load, so the old rows are dropped before
					// the new ones are added.
					list.clear();
					list.addAll(retList);
					adapter.notifyDataSetChanged();
					onLoad();
				}

				xlistView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
				super.onPostExecute(flag);
			}
		}
	}
}
