/*
 * Two-level in-memory bitmap cache keyed by Util.hashUrl of the URL. New bitmaps go into an
 * access-ordered map of up to 30 strong references. When that map grows past its limit, its least
 * recently used entry moves into a static map of soft references, which the garbage collector may
 * clear. A lookup that hits the soft level promotes the bitmap back into the strong map.
 */
package com.evrotix.util;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 图片内存缓存。两级机制：1、硬引用   2、软引用
 */
public class ImageMemoryCache {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static ImageMemoryCache cache;
	
	private static 	final int HARD_CACHE_CAPACITY = 30;
	
	/**
	 * Holds bitmaps evicted from the strong map. An entry whose referent was collected is removed
	 * when that key is next looked up or removed.
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			15);

	
	/**
	 * The constructor's third argument, true, makes iteration follow access order, so the eldest
	 * entry is the one least recently read or written.
	 */
	private HashMap<String, Bitmap> mHardBitmapCache  = new LinkedHashMap<String, Bitmap>(
			15, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {
			boolean flag = false;
			// This is checked after each put. With 30 entries, one more put makes the size 31 >
			// 30, so the eldest entry is handed to the soft map and dropped, leaving 30.
			if (size() > HARD_CACHE_CAPACITY) {
				mSoftBitmapCache.put(eldest.getKey(),
						new SoftReference<Bitmap>(eldest.getValue()));
				flag = true;
			} 
			return flag; 
		}
	};
	
	private ImageMemoryCache(){
	}
	
	public static ImageMemoryCache getInstance(){
		if(cache == null){
			cache = new ImageMemoryCache();
		}
		return cache;
	}
	

	public void removeByKey(String imgUrl){
		String cacheKey = Util.hashUrl(imgUrl);
		// Both levels are cleared for the key, whether or not the soft referent is still alive.
		synchronized (mHardBitmapCache) {
			Bitmap bitmap = mHardBitmapCache.get(cacheKey);
			if (bitmap != null) {
				mHardBitmapCache.remove(cacheKey);
				Log.d(toString(), "removefrom hardbitmapcache");
			}
			SoftReference<Bitmap> bitmapReference = mSoftBitmapCache
					.get(cacheKey);
			if (bitmapReference != null) {
				Bitmap softBitmap = bitmapReference.get();
				if (softBitmap != null) {
					mSoftBitmapCache.remove(cacheKey);
					Log.d(toString(), "removefrom bitmapReference");
				} else {
					mSoftBitmapCache.remove(cacheKey);
				}
			}
		}
	}

	/**
	 * 从一级缓存和二级缓存中取得图片
	 */
	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		// First try the hard reference cache
		String cacheKey = Util.hashUrl(url);
		synchronized (mHardBitmapCache) {
			bitmap = mHardBitmapCache.get(cacheKey);
			if (bitmap != null) {
				// Bitmap found in hard cache
				// Move element to first position, so that it is removed last
				mHardBitmapCache.remove(cacheKey);
				mHardBitmapCache.put(cacheKey, bitmap);
				return bitmap;
			}
		}
		SoftReference<Bitmap> bitmapReference = mSoftBitmapCache
				.get(cacheKey);
		if (bitmapReference != null) {
			Bitmap softBitmap = bitmapReference.get();
			if (softBitmap != null) {
				// Bitmap found in soft cache
				// Move it back into the hard cache
				mHardBitmapCache.put(cacheKey, softBitmap);
				bitmap = softBitmap;
				mSoftBitmapCache.remove(cacheKey);
				return bitmap;
			} else {
				// Soft reference has been Garbage Collected
				mSoftBitmapCache.remove(cacheKey);
			}
		}
		return null;
	}
	/**
	 * 添加到缓存
	 */
	public void addBitmapToCache(String url, Bitmap bitmap) {
		// Null bitmaps are ignored, so a failed decode never creates an entry.
		if (bitmap != null) {
			String cacheKey = Util.hashUrl(url);
			Log.d("1","添加至缓存");
			synchronized (mHardBitmapCache) {
				if(mHardBitmapCache.size() > HARD_CACHE_CAPACITY){
					
				}
				Log.d("2", "添加至缓存" + cacheKey  + "#####" +bitmap.toString());
				// removeEldestEntry enforces the capacity during this put.
				mHardBitmapCache.put(cacheKey, bitmap);
			}
			

		}
	}
}
