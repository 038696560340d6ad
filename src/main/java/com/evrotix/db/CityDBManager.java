/*
 * Reads the whole region file in the constructor into three in-memory tables: provinces in
 * first-seen order, each province's cities in file order, and each city's areas. The query methods
 * only look up these tables.
 */
package com.evrotix.db;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省、市、区数据，读自 assets/region.txt，每行：省,市,区1|区2|...
 */
public class CityDBManager {

	private final List<String> provinces = new ArrayList<String>();
	private final Map<String, List<String>> cities = new HashMap<String, List<String>>();
	private final Map<String, List<String>> areas = new HashMap<String, List<String>>();

	public CityDBManager(Context context) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("region.txt"),
					"UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split(",");
				// Lines with fewer than three comma fields are skipped, and fields after the third
				// are ignored.
				if (fields.length < 3) {
					continue;
				}
				if (!cities.containsKey(fields[0])) {
					provinces.add(fields[0]);
					cities.put(fields[0], new ArrayList<String>());
				}
				cities.get(fields[0]).add(fields[1]);
				// For "P,C,A|B" this adds province P, city C under P and areas [A, B] for C; a
				// repeated city name keeps the areas from the later line.
				areas.put(fields[1], Arrays.asList(fields[2].split("\\|")));
			}
			reader.close();
		} catch (IOException e) {
			// A read error is logged, and the lines read before it stay loaded.
			Log.e("CityDBManager", "读取地区数据失败", e);
		}
	}

	public List<String> queryProvince() {
		return provinces;
	}

	public List<String> queryCity(String province) {
		List<String> list = cities.get(province);
		// An unknown name gets a new empty list rather than null.
		return list != null ? list : new ArrayList<String>();
	}

	public List<String> queryArea(String city) {
		List<String> list = areas.get(city);
		return list != null ? list : new ArrayList<String>();
	}
}
