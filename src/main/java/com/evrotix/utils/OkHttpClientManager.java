/*
 * Runs asynchronous GETs on a shared OkHttp client and hands the outcome to a ResultCallback on
 * the main thread: onBefore first, then onResponse or onError, then onAfter. The reply body is
 * passed as a String when the callback's type argument is String, and is otherwise parsed with
 * Gson into that type. A network failure, a status outside 2xx, a parse error or a null result
 * each becomes a call to onError.
 */
package com.evrotix.utils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

/**
 * Asynchronous GETs whose reply reaches the callback on the main thread, as a String or a Gson entity.
 */
public class OkHttpClientManager {
	/**
	 * Shared with MyOkHttpUtil, so all requests use one client and its connection pool.
	 */
	static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static final Gson GSON = new Gson();

	public static <T> void getAsyn(String url, final ResultCallback<T> callback) {
		// Posted rather than called, so onBefore runs on the main thread wherever getAsyn is
		// called; a main-thread caller sees it run only after getAsyn returns.
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				callback.onBefore();
			}
		});
		final Request request = new Request.Builder().url(url).build();
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				deliver(callback, request, null, e);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful())
						throw new IOException("HTTP " + response.code());
					// string reads the whole body and closes it.
					String body = response.body().string();
					// Compared by identity with String.class, so only a callback declared for
					// String skips Gson.
					Object result = callback.mType == String.class ? body : GSON.fromJson(body, callback.mType);
					// Gson gives null for an empty body, and that is reported as an error.
					if (result == null)
						throw new IOException("empty reply");
					deliver(callback, request, (T) result, null);
				} catch (Exception e) {
					deliver(callback, request, null, e);
				}
			}
		});
	}

	private static <T> void deliver(final ResultCallback<T> callback, final Request request, final T result, final Exception e) {
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Exactly one of onResponse and onError runs, then onAfter, all in one main-thread
				// task.
				if (e == null)
					callback.onResponse(result);
				else
					callback.onError(request, e);
				callback.onAfter();
			}
		});
	}

	public static abstract class ResultCallback<T> {
		final Type mType;

		/**
		 * T is read from the subclass's generic superclass; a raw or non-generic direct subclass
		 * has no ParameterizedType, and the cast throws.
		 */
		public ResultCallback() {
			// T as written by the anonymous subclass, e.g. new ResultCallback<KeyWordsEntity>() {}
			mType = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		}

		public void onBefore() {
		}

		public void onAfter() {
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
