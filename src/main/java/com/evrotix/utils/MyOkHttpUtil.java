package com.evrotix.utils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;

/**
 * A plain asynchronous GET: the callback runs on OkHttp's thread.
 */
public class MyOkHttpUtil {
	public static void OKHttp_Get(String url, Callback callback) {
		OkHttpClientManager.CLIENT.newCall(new Request.Builder().url(url).build()).enqueue(callback);
	}
}
