/*
 * Shows a weather forecast for one city, loaded off the UI thread into two lists: daily data rows
 * and index rows. onCreate wires the back button and the location picker, binds both adapters to
 * their backing lists and starts a first LoadWeatherTask. The task parses a Weather in the
 * background and keeps it in the weather field; onPostExecute then refills the lists, reveals the
 * content and registers the city's tag with JPush. Picking a city in SelectArea stores it in
 * Global and starts a fresh load through the same task.
 */
package com.evrotix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrotix.adapter.WeatherDataAdapter;
import com.evrotix.adapter.WeatherIndexAdapter;
import com.evrotix.cc.Global;
import com.evrotix.db.Weather;
import com.evrotix.util.Util;
import com.evrotix.util.WeatherData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WeatherActivity extends Activity {
	public static final String TAG = "WeatherActivity";
	/**
	 * Lets the anonymous listeners and the inner task refer to the activity without writing
	 * WeatherActivity.this.
	 */
	private WeatherActivity mySelf = this;
	private TextView select_location_txt, location_txt;
	private static ListView list_view_index, list_view_data;
	private List<Map<String, Object>> list_index = new ArrayList<Map<String, Object>>();
	private List<Map<String, Object>> list_data = new ArrayList<Map<String, Object>>();
	private WeatherIndexAdapter indexAdapter;
	private WeatherDataAdapter dataAdapter;
	private ScrollView scroll_view;
	private Weather weather;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather);

		LinearLayout backBtn = (LinearLayout) findViewById(R.id.back_layout);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!Util.isFastDoubleClick()){
					mySelf.finish();
				}
			}
		});

		select_location_txt = (TextView) findViewById(R.id.select_location_txt);
		select_location_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker reports a choice as a message with what == 1 and a "city" string.
				// That city is written to Global before the reload starts, and other message codes
				// are ignored.
				selectArea = new SelectArea(mySelf,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 1){
							Bundle bundle = msg.getData();
							Global.getInstance().setWeatherCity(bundle.getString("city"));
							LoadWeatherTask task = new LoadWeatherTask();
							task.execute(0);
						}
					}
					
				});
				selectArea.showAtLocation((View) mySelf.findViewById(R.id.weather_wrap),
						Gravity.BOTTOM, 0, 0);
			}
		});

		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		// Stays hidden until a load succeeds, so a failed first load leaves the content area
		// blank.
		scroll_view.setVisibility(View.GONE);

		location_txt = (TextView) findViewById(R.id.location_txt);

		list_view_index = (ListView) findViewById(R.id.list_view_index);
		indexAdapter = new WeatherIndexAdapter(mySelf, list_index,R.layout.weather_index_list_view_item);
		list_view_index.setAdapter(indexAdapter);

		list_view_data = (ListView) findViewById(R.id.list_view_data);
		dataAdapter = new WeatherDataAdapter(mySelf, list_data,R.layout.weather_data_list_view_item);
		list_view_data.setAdapter(dataAdapter);

		LoadWeatherTask task = new LoadWeatherTask();
		task.execute(0);
	}

	/**
	 * The weather field is shared between the two phases: doInBackground writes it and
	 * onPostExecute reads it on the UI thread. The result is "1" when parsing gave a Weather and
	 * "0" otherwise.
	 */
	class LoadWeatherTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			WeatherData data = new WeatherData(mySelf);
			String weatherData = data.getData();
			weather = data.parseJson(weatherData);
			if (weather != null) {
				return "1";
			}
			return "0";
		}

		@Override
		protected void onPostExecute(String result) {
			// A failed reload keeps whatever rows and city text are already shown.
			if (result.equals("0")) {
				return;
			}
			// These are the same list objects the adapters got in onCreate, so clearing and
			// refilling them in place, then notifying, is how new rows reach the screen.
			list_data.clear();
			list_data.addAll(weather.getData());
			Util.setListViewHeightBasedOnChildren(list_view_data);
			dataAdapter.notifyDataSetChanged();
			
			list_index.clear();
			list_index.addAll(weather.getIndex());
			Util.setListViewHeightBasedOnChildren(list_view_index);
			indexAdapter.notifyDataSetChanged();
			
			scroll_view.setVisibility(View.VISIBLE);
			location_txt.setText(weather.getCity()+ "天气预报\nPM2.5:"+ weather.getPm25());
			// A null or empty city tag skips registration. Otherwise the tag is added to the set
			// from Global.getJPushSet() and the whole set is sent.
			if (weather.getCityTag() != null&& !weather.getCityTag().equals("")) {
				Set tags = Global.getInstance().getJPushSet();
				tags.add(weather.getCityTag());
				mySelf.setTags(tags);
			}
		}

	}
	SelectArea selectArea = null;

	// 异步更新TAG
	private void setTags(Set tags) {
		// Runs asynchronously and logs each result code. On code 6002 the call is repeated once
		// with no callback, so a second failure is neither logged nor retried.
		JPushInterface.setTags(mySelf, tags, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				Log.d(TAG, "responseCode:" + code + ",tags:" + tags
						+ new Date().toString());
				if (code == 6002) {
					JPushInterface.setTags(mySelf, tags, null);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity directly and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
