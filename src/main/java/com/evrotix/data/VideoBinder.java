/*
 * Binds a video list screen. On the first bind it finds the views; on every bind it picks a day or
 * night adapter over one shared entity list and fetches the list with OkHttp. The asynchronous
 * callback parses a JSON object, makes an entity flagged isnew "1" for each "kv" entry and adds
 * each "list" entry after them. It then moves to the UI thread to merge the rows and show the
 * list. A failed status, a network error or an unreadable body instead stops the indicators and
 * shows a toast. Load-more fetches nothing and only stops the footer.
 */
package com.evrotix.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evrotix.R;
import com.evrotix.entity.VideoListEntity;
import com.evrotix.util.Util;
import com.evrotix.video.VideoListAdapter;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.maxwin.view.XListView;

@SuppressLint("NewApi")
public class VideoBinder implements XListView.IXListViewListener {
	public View view;
	private XListView xlistView;
	private LinearLayout linearNewsSubject;
	private Context context;
	private List<VideoListEntity> list = new ArrayList<VideoListEntity>();
	private ProgressBar listViewPb;
	/**
	 * Only ever set to the empty string in this class, so the UI-thread merge always clears the
	 * rows and replaces them.
	 */
	private String nextTime = "";
	private static final int LIMIT = 10;
	/**
	 * Both adapters wrap the same list and use the same row layout. adapter is the one set on the
	 * list view and notified after a load.
	 */
	private VideoListAdapter adapter, adapterDay, adapterNight;

	private View headerView;
	private ImageView specialImg;
	/**
	 * Rebuilt on each fetch and again in onResponse. The UI runnable reads this field when it
	 * runs.
	 */
	ArrayList<VideoListEntity> videoProgramsEntities;
	public static String[] imgUrls;

	private String url = "http://v.newsportal.example/zmsjv4/api/videolist.php?programid=0";

	/**
	 * 绑定view
	 */
	public void Bind(View view, Context context) {
		this.view = view;
		this.context = context;

		// Views are looked up only once. Later binds reuse them and only reapply the theme and the
		// adapter.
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
		}

		linearNewsSubject.setBackgroundColor(Util.isDay() ? context.getResources().getColor(R.color.white) : context.getResources().getColor(R.color.night_bg_color));

		if (Util.isDay()) {
			if (adapterDay == null) {
				adapterDay = new VideoListAdapter(context, list, R.layout.video_list_item);
			}
			adapter = adapterDay;
		} else {
			if (adapterNight == null) {
				adapterNight = new VideoListAdapter(context, list, R.layout.video_list_item);
			}
			adapter = adapterNight;
		}

		xlistView.setAdapter(adapter);

		// Every bind fetches the whole list again.
		refresh();
	}

	public void refresh() {
		getData();
	}

	// 加载数据完毕后处理方法
	private void onLoad() {
		xlistView.stopRefresh();
		xlistView.stopLoadMore();
	}

	/**
	 * Pull-to-refresh fetches the list again; the server sends it whole, so load-more only stops
	 * the footer.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onRefresh() {
		nextTime = "";
		// The pull indicator already shows progress, so the center progress bar is hidden.
		listViewPb.setVisibility(View.GONE);
		refresh();
	}

	@Override
	public void onLoadMore() {
		listViewPb.setVisibility(View.GONE);
		onLoad();
	}

	private void getData() {
		videoProgramsEntities = new ArrayList<>();
		// A new client is made for each fetch.
		OkHttpClient mOkHttpClient = new OkHttpClient();
		Request request = new Request.Builder().url(url).build();
		final Call call = mOkHttpClient.newCall(request);
		// enqueue returns at once, and the callbacks run off the UI thread. That is why both
		// callbacks use runOnUiThread, which requires context to be an Activity.
		call.enqueue(new Callback() {

			@Override
			public void onResponse(Response response) throws IOException {
				try {
					// A non-2xx status is thrown into the catch below and ends in onFailure.
					if (!response.isSuccessful())
						throw new IOException("HTTP " + response.code());
					videoProgramsEntities = new ArrayList<VideoListEntity>();
					String strByJson = response.body().string();
					JsonParser jsonParser = new JsonParser();
					// The body must be a JSON object holding both a "kv" and a "list" array. If one is
					// absent, getAsJsonArray returns null and the iteration throws: the load fails.
					JsonObject jsonObject = jsonParser.parse(strByJson).getAsJsonObject();
					JsonArray jsonKvArray = jsonObject.getAsJsonArray("kv");
					Gson gsonKv = new Gson();
					Iterator iteratorKv = jsonKvArray.iterator();
					while (iteratorKv.hasNext()) {
						JsonElement jsonKvElement = (JsonElement) iteratorKv.next();
						VideoListEntity kvEntity = gsonKv.fromJson(jsonKvElement, new TypeToken<VideoListEntity>(){}.getType());
						// Entries from "kv" are flagged isnew "1" and come first. For example, 2
						// "kv" entries and 10 "list" entries give 12 rows, and only the first two
						// are flagged.
						kvEntity.setIsnew("1");
						videoProgramsEntities.add(kvEntity);
					}
					JsonArray jsonArray = jsonObject.getAsJsonArray("list");
					Gson gson = new Gson();
					Iterator iterator = jsonArray.iterator();
					while (iterator.hasNext()) {
						JsonElement json = (JsonElement) iterator.next();
						VideoListEntity videoListEntity = gson.fromJson(json, new TypeToken<VideoListEntity>(){}.getType());
						videoProgramsEntities.add(videoListEntity);
					}
					for (int i = 0; i < videoProgramsEntities.size(); i++) {
						// Writes each parsed entity to standard output.
						System.out.println(videoProgramsEntities.get(i).toString());
					}
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The append branch is never reached here, since nextTime stays empty.
							if (!nextTime.equals("")) {
								list.addAll(videoProgramsEntities);
								adapter.notifyDataSetChanged();
								onLoad();
							} else {
								list.clear();
								list.addAll(videoProgramsEntities);
								adapter.notifyDataSetChanged();
								onLoad();
							}
							xlistView.setVisibility(View.VISIBLE);
							listViewPb.setVisibility(View.GONE);
						}
					});
				} catch (Exception e) {
					// An error status or a body that is not the expected JSON fails the load.
					onFailure(response.request(), new IOException(e));
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLoad();
						listViewPb.setVisibility(View.GONE);
						// The list shows, so that a pull can load again.
						xlistView.setVisibility(View.VISIBLE);
						Toast.makeText(context, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

}
