/*
 * Downloads an image over HTTP and decodes it, returning null on any I/O failure. The network
 * stream is wrapped in PatchInputStream and is closed in finally, whatever the outcome.
 */
package com.evrotix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	/** 下载图片(阻塞，在工作线程调用)，失败返回 null */
	public static Bitmap getBitmap(String url) {
		InputStream in = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			in = conn.getInputStream();
			// The decoder may skip ahead in the stream, and the wrapper makes each skip reach its
			// full length or the end of the stream.
			return BitmapFactory.decodeStream(new PatchInputStream(in));
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
