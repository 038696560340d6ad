/*
 * Loads images into ImageView objects off the main thread. The memory cache is checked first; on a
 * miss, a worker from a shared three-thread pool reads the disk cache or downloads into it, adds
 * the result to the memory cache and posts it back to the main thread. The views map records the
 * last URL asked for each view, so a reply for an older request is dropped once the view has been
 * given another URL.
 */
package com.evrotix.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 异步加载图片：内存缓存(ImageMemoryCache)、磁盘缓存(DiskCache)、网络依次查找，
 * 下载的图片存入两级缓存，ImageView 只显示它最后请求的地址
 */
public class ImageLoader {

	/**
	 * Daemon threads, so pending loads do not keep the VM from exiting; the pool is static and
	 * shared by every loader instance.
	 */
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Weak keys let a view that is no longer referenced elsewhere drop out of the map on its own.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** round 为 true 时显示成圆形 */
	public void DisplayImage(final String url, final ImageView imageView, final boolean round) {
		// Recorded before any lookup, so even a cache hit overrides an earlier pending URL for
		// this view.
		views.put(imageView, url);
		Bitmap bitmap = ImageMemoryCache.getInstance().getBitmapFromCache(url);
		if (bitmap != null) {
			show(imageView, bitmap, round);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap b = load(url);
				if (b == null) {
					return;
				}
				ImageMemoryCache.getInstance().addBitmapToCache(url, b);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A row asked for A and then B shows only B, even if A's download finishes
						// last.
						if (url.equals(views.get(imageView))) {
							show(imageView, b, round);
						}
					}
				});
			}
		});
	}

	private static void show(ImageView imageView, Bitmap bitmap, boolean round) {
		imageView.setImageBitmap(round ? ImageUtil.toRoundBitmap(bitmap) : bitmap);
	}

	private static Bitmap load(String url) {
		DiskCache dc = DiskCache.getInstance();
		File file = dc.getFile(url);
		// With no disk cache file, the image is fetched through ImageUtil.loadBitmapNocache
		// instead.
		if (file == null) {
			return ImageUtil.loadBitmapNocache(url);
		}
		InputStream in = null;
		try {
			// On a disk miss the download is first written through DiskCache.store and then
			// decoded from the file, so both paths decode the same way.
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				in = conn.getInputStream();
				dc.store(url, in);
				in.close();
			}
			in = new FileInputStream(file);
			Bitmap bitmap = ImageUtil.GetLocalOrNetBitmap(in);
			// A file that does not decode is deleted, so the next request downloads it again
			// rather than failing on it each time.
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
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
