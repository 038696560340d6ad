/*
 * Lazily creates one shared instance over the private preferences file evrotix_pre and wraps int
 * and string reads and writes. Writes use commit, so each put blocks until the value is on disk.
 */
package com.evrotix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PreferenceUtil {
	private static PreferenceUtil instance;
	private final SharedPreferences sp;

	private PreferenceUtil(Context context) {
		sp = context.getSharedPreferences("evrotix_pre", Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so two first callers cannot create two instances; the application context is
	 * kept, so no activity is held.
	 */
	public static synchronized PreferenceUtil getPreUtils(Context context) {
		if (instance == null)
			instance = new PreferenceUtil(context.getApplicationContext());
		return instance;
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
