/*
 * Holds one city's forecast: the city, pm25, a tag, and two lists of string-keyed maps for the
 * daily forecast and the living indexes. All fields are set once, in the constructor.
 */
package com.evrotix.db;

import java.util.HashMap;
import java.util.List;

/**
 * 一个城市的天气预报：逐日预报(date、dayPictureUrl、weather、wind、temperature)
 * 和生活指数(title、zs、tipt、des)
 */
public class Weather {

	private final String city;
	private final String pm25;
	private final String cityTag;
	private final List<HashMap<String, Object>> data;
	private final List<HashMap<String, Object>> index;

	public Weather(String city, String pm25, String cityTag, List<HashMap<String, Object>> data,
			List<HashMap<String, Object>> index) {
		this.city = city;
		this.pm25 = pm25;
		this.cityTag = cityTag;
		// The lists are stored as passed, not copied, so later changes to them show through the
		// getters.
		this.data = data;
		this.index = index;
	}

	public String getCity() {
		return city;
	}

	public String getPm25() {
		return pm25;
	}

	/** 推送标签：城市名 */
	public String getCityTag() {
		return cityTag;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	public List<HashMap<String, Object>> getIndex() {
		return index;
	}
}
