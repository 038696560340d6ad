/*
 * Fetches a weather forecast for the city held by Global and turns the JSON reply into a Weather
 * object. getData makes a blocking HTTP GET and returns the raw text or null. parseJson takes that
 * text, so a failed request passes through as null.
 */
package com.evrotix.util;

import android.content.Context;
import android.util.Log;

import com.evrotix.cc.Global;
import com.evrotix.db.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 天气预报：取 Global 中城市的预报并解析
 */
public class WeatherData {

	/**
	 * The URL-encoded city is appended here, followed by &output=json.
	 */
	private static final String URL = "http://api.service.example/weather?location=";

	public WeatherData(Context context) {
	}

	/** 阻塞请求(在工作线程调用)，失败返回 null */
	public String getData() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(URL
					+ URLEncoder.encode(Global.getInstance().getWeatherCity(), "UTF-8") + "&output=json").openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// readLine drops line breaks, so the lines are joined without them; the JSON still
			// parses.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString();
		} catch (IOException e) {
			Log.e("WeatherData", "天气请求失败", e);
			return null;
		}
	}

	/** 解析预报，error 不为 0 或格式不对返回 null */
	public Weather parseJson(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject root = new JSONObject(json);
			// A missing error field counts as -1, so only an explicit 0 is accepted.
			if (root.optInt("error", -1) != 0) {
				return null;
			}
			// Only the first result is read; an empty results array throws JSONException, and the
			// method then returns null.
			JSONObject result = root.getJSONArray("results").getJSONObject(0);
			String city = result.getString("currentCity");
			// The city name fills both the first and the third constructor arguments.
			return new Weather(city, result.optString("pm25"), city, toList(result.getJSONArray("weather_data")),
					toList(result.getJSONArray("index")));
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Each object becomes a map from its keys to their values as text, since getString gives
	 * non-string values as text.
	 */
	private static List<HashMap<String, Object>> toList(JSONArray array) throws JSONException {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = o.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, o.getString(key));
			}
			list.add(map);
		}
		return list;
	}
}
