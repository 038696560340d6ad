/*
 * Shows a pull-to-refresh list of videos for one program and opens a detail screen when a row is
 * tapped. onCreate reads the program id and title from the launching Intent, appends the id to the
 * request URL, wires up the list, picks an adapter bound to the shared list, then calls load. load
 * goes through getData, which fetches JSON with OkHttp off the main thread and posts the parsed
 * entries back to the UI thread, where they replace or extend list. Pulling down calls onRefresh,
 * which resets nextTime and reloads; onLoad ends both the refresh and load-more indicators.
 */
package com.evrotix.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evrotix.R;
import com.evrotix.entity.VideoListEntity;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

/**
 * @see 视频列表
 * 
 */
@SuppressLint("NewApi")
public class VideoListActivity extends Activity implements XListView.IXListViewListener {

	private VideoListActivity mySelf = this;
	private static XListView xlistView;
	private VideoListAdapter adapter;
	private TextView title_txt;
	private RelativeLayout rl_title;
	/**
	 * The adapter reads from this same instance, so the list is changed in place with clear and
	 * addAll, followed by notifyDataSetChanged; assigning a new list here would leave the adapter
	 * showing the old one.
	 */
	private List<VideoListEntity> list = new ArrayList<VideoListEntity>();
	/**
	 * An empty string means the next response replaces the list; any other value makes the
	 * response handler append instead.
	 */
	private String nextTime = "";
	private ProgressBar listViewPb;
	private String programid = "";
	private static final int LIMIT = 10;
	private String url = "http://videoapi.example/zmsjv4/api/videolist.php";
	/**
	 * Holds the entries of the latest response; it is rebuilt on each request and copied into list
	 * on the UI thread.
	 */
	ArrayList<VideoListEntity> videoProgramsEntities;
	private LinearLayout new_related_wrap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_related_main);
		rl_title = (RelativeLayout) findViewById(R.id.title);
		new_related_wrap = (LinearLayout) findViewById(R.id.new_related_wrap);
		if (new_related_wrap != null) {
			int dayColor = mySelf.getResources()
					.getColor(R.color.default_bg);
			int nightColor = mySelf.getResources()
					.getColor(R.color.night_bg_color);
			if (Util.isDay())
				new_related_wrap.setBackgroundColor(dayColor);
			else
				new_related_wrap.setBackgroundColor(nightColor);
		}
		bg_dayornight();
		// The Intent must carry extras with programid and title; otherwise getExtras returns null
		// and the next line throws.
		Bundle b = this.getIntent().getExtras();
		programid = b.getString("programid");
		// Runs once per onCreate, so the id is appended to the base URL a single time, giving for
		// example base?programid=12.
		url = url + "?programid=" + programid;
		LinearLayout backLayout = (LinearLayout) this.findViewById(R.id.back_layout);
		if (backLayout != null) {
			backLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Util.isFastDoubleClick()) {
						mySelf.finish();
					}
				}
			});
		}
		title_txt = (TextView) this.findViewById(R.id.title_txt);
		listViewPb = (ProgressBar) this.findViewById(R.id.list_view_pb);
		// The spinner shows and the list stays hidden until the first response or failure swaps
		// them in getData's callbacks.
		listViewPb.setVisibility(View.VISIBLE);
		title_txt.setText(b.getString("title"));
		xlistView = (XListView) this.findViewById(R.id.x_list_view);
		xlistView.setVisibility(View.GONE);
		xlistView.setXListViewListener(this);
		xlistView.setPullLoadEnable(true);
		xlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one ahead of list indexes, so position 1 opens list.get(0).
				// Positions outside 1..list.size(), such as rows before or after the data, do
				// nothing.
				if (position >= 1 && position <= list.size()) {
					VideoListEntity videoListEntity = list.get(position - 1);
					Intent intent = new Intent(mySelf, VideoDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id",
							videoListEntity.getId());
					bundle.putString("shareImg", videoListEntity.getPicture());
					bundle.putString("title", videoListEntity.getTitle());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}

		});

		// Both branches build an adapter over the same list and item layout; the chosen one is
		// assigned to adapter, which getData notifies after each change.
		if (Util.isDay()) {
			if (dayAdapter == null) {
				dayAdapter = new VideoListAdapter(mySelf, list,
						R.layout.video_list_item);
			}
			adapter = dayAdapter;
		} else {
			if (nigAdapter == null) {
				nigAdapter = new VideoListAdapter(mySelf, list,
						R.layout.video_list_item);
			}
			adapter = nigAdapter;
		}

		xlistView.setAdapter(adapter);
		load();
	}

	private VideoListAdapter dayAdapter;
	private VideoListAdapter nigAdapter;

	public void load() {
		getData();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see me.maxwin.view.XListView.IXListViewListener#onLoadMore()
	 */
	@Override
	public void onLoadMore() {
		// Load-more requests no data; it only ends the indicators, so the list keeps what the last
		// request returned.
		onLoad();

	}

	private void onLoad() {
		// Ends both indicators so that whichever gesture started the request stops showing
		// progress.
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Clearing nextTime makes the coming response replace list rather than append to it.
		nextTime = "";
		System.out.println("重新读取");
		load();
	}

	private void getData() {
		videoProgramsEntities = new ArrayList<VideoListEntity>();
		// A new client is made per request; enqueue runs the callbacks on a worker thread, so
		// every view or list change below is posted with runOnUiThread.
		OkHttpClient client = new OkHttpClient();
		final Request request = new Request.Builder().url(url).build();
		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// 请求失败：收起刷新和加载，露出列表以便下拉重试，并提示用户
				mySelf.runOnUiThread(new Runnable() {
					public void run() {
						onLoad();
						xlistView.setVisibility(View.VISIBLE);
						listViewPb.setVisibility(View.GONE);
						UIUtils.showToast(mySelf, "好像出现了一点小问题，请稍后再试~~");
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// 服务器回的错误页不是列表，按失败处理
				if (!response.isSuccessful()) {
					onFailure(request, new IOException("HTTP " + response.code()));
					return;
				}
				// The body must be a JSON object holding a list array; Gson maps each element to a
				// VideoListEntity.
				JsonArray jsonArray = new JsonParser().parse(response.body().string())
						.getAsJsonObject().getAsJsonArray("list");
				Gson gson = new Gson();
				VideoListActivity.this.videoProgramsEntities = new ArrayList<VideoListEntity>();
				for (JsonElement element : jsonArray) {
					VideoListEntity entity = gson.fromJson(element,
							new TypeToken<VideoListEntity>() {
							}.getType());
					VideoListActivity.this.videoProgramsEntities.add(entity);
				}
				for (int i = 0; i < VideoListActivity.this.videoProgramsEntities
						.size(); i++) {
					System.out.println(VideoListActivity.this.videoProgramsEntities
							.get(i).toString());
				}
				VideoListActivity.this.mySelf.runOnUiThread(new Runnable() {
					public void run() {
						// The branch is decided on the UI thread by nextTime. When it is
						// non-empty, entries are appended: 10 shown plus 10 received gives 20
						// rows. When it is empty, list is cleared first, so a refresh returning 8
						// leaves 8.
						if (!nextTime.equals("")) {
							list.addAll(VideoListActivity.this.videoProgramsEntities);
							adapter.notifyDataSetChanged();
							onLoad();
						} else {
							list.clear();
							list.addAll(VideoListActivity.this.videoProgramsEntities);
							adapter.notifyDataSetChanged();
							onLoad();
						}
						// Runs in both branches, so the first successful load replaces the spinner
						// with the list.
						xlistView.setVisibility(View.VISIBLE);
						listViewPb.setVisibility(View.GONE);
					}
				});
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
	 * Picks the title bar drawable for day or night mode; rl_title must already be found, as it is
	 * in onCreate before this call.
	 */
	private void bg_dayornight() {
		if (Util.isDay()) {
			rl_title.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_bg));
		} else {
			rl_title.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.title_bg_night));
		}

	}
}
