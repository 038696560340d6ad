/*
 * Static helpers shared by screens. They cover night mode read from DiskCache, a double-click
 * guard, first-run flags in SharedPreferences, app storage directories, MD5 file names, and date
 * text in one fixed pattern. They also check numbers and phone numbers, compute reminder lead
 * times, tweak lists and pagers, and set up Universal Image Loader. isFastDoubleClick is the only
 * method that keeps state, in a static field shared by every caller.
 */
package com.evrotix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.application.APP;
import com.evrotix.cc.Const;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共静态方法
 */
public class Util {

	/**
	 * Shared by both parseDate overloads, so text written by one parses back with the other.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Zero means no click has happened yet, so the first click is never counted as fast.
	 */
	private static long lastClickTime;

	/** 日间模式：DiskCache 的 NIGHT_KEY 不是 "night" */
	public static boolean isDay() {
		return !"night".equals(DiskCache.getInstance().get(Const.NIGHT_KEY));
	}

	/** 500 毫秒内的再次点击返回 true */
	public static boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// For clicks at 1000 and 1400 ms, 400 < 500 gives true; the time is stored even then, so a
		// third click at 1800 ms is fast too.
		boolean fast = lastClickTime != 0 && now - lastClickTime < 500;
		lastClickTime = now;
		return fast;
	}

	/** 每个 key 只在第一次调用时返回 true */
	public static boolean isFirstTimeStart(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("evrotix_first_start", Context.MODE_PRIVATE);
		// The flag is written on the first call, so later calls for the same key return false
		// until the app's data is cleared.
		if (sp.getBoolean(key, false)) {
			return false;
		}
		// commit writes synchronously, so the flag is on disk before true is returned.
		sp.edit().putBoolean(key, true).commit();
		return true;
	}

	/** 缓存目录(DiskCache、下载的安装包)，以分隔符结尾 */
	public static String getCacheDir() throws IOException {
		return appDir("cache");
	}

	/** 保存图片的目录，以分隔符结尾 */
	public static String getDownDir() throws IOException {
		return appDir("download");
	}

	/** 应用的外部存储目录，不可用时用应用内部的 files 目录 */
	private static String appDir(String name) throws IOException {
		Context c = APP.getInstance();
		if (c == null) {
			throw new IOException("no application");
		}
		// getExternalFilesDir gives null when external storage is unavailable, and internal files
		// storage is used instead.
		File base = c.getExternalFilesDir(null);
		File dir = new File(base != null ? base : c.getFilesDir(), name);
		// If the chosen directory cannot be made, internal files storage is tried once more before
		// giving up.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			dir = new File(c.getFilesDir(), name);
			if (!dir.isDirectory() && !dir.mkdirs()) {
				throw new IOException("cannot create " + dir);
			}
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** 缓存文件名：MD5 十六进制 */
	public static String hashUrl(String url) {
		try {
			// String.valueOf turns a null URL into the text null, so it still hashes.
			byte[] md5 = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// %02x keeps leading zeros, giving 32 hex digits for the 16 MD5 bytes.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			// Falls back to the decimal String.hashCode, which can begin with a minus sign.
			return String.valueOf(String.valueOf(url).hashCode());
		}
	}

	/** "yyyy-MM-dd HH:mm:ss" 转日期，格式不对返回 null */
	public static Date parseDate(String date) {
		try {
			// A new SimpleDateFormat is made on each call because the class is not thread-safe; it
			// is lenient by default, so out-of-range fields roll over instead of failing.
			return new SimpleDateFormat(DATE_FORMAT).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 日期转 "yyyy-MM-dd HH:mm:ss"，null 返回 null */
	public static String parseDate(Date date) {
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT).format(date);
	}

	public static boolean isNumber(String str) {
		// Only the ASCII digits 0-9, at least one of them; a sign, a space or an empty string
		// gives false.
		return str != null && str.matches("\\d+");
	}

	/** 手机号：1 开头的 11 位数字 */
	public static boolean checkMobilePhone(String phone) {
		// The second digit must be 3 to 9 and there must be exactly 11 digits: 13812345678 passes,
		// 12812345678 does not.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/** 提醒提前量：30 表示提前 30 分钟，否则为提前的天数 */
	public static int calculateTipsTime(String remindDt, String pushDt) {
		Date remind = parseDate(remindDt);
		Date push = parseDate(pushDt);
		// Missing or unparseable times, or a remind time that is not before the push time, give 0.
		if (remind == null || push == null || !remind.before(push)) {
			return 0;
		}
		// Whole minutes, truncated.
		long minutes = (push.getTime() - remind.getTime()) / 60000;
		if (minutes == 30) {
			return 30;
		}
		// Rounded days: a 2160-minute gap is 1.5 days and gives 2, and a 60-minute gap gives 0.
		return (int) Math.round(minutes / 1440.0);
	}

	/** ScrollView 里的 ListView 按全部行的高度显示 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		// Rows are measured no wider than the list once it has a width, otherwise with no width
		// bound.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), listView.getWidth() > 0
				? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is a fresh view with no recycling, so the cost grows with the row count.
			View item = adapter.getView(i, null, listView);
			// Rows inflated without a parent have no layout params, so a default is set before
			// measuring.
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit between rows, so n rows add n-1 divider heights; three 100 px rows with 2
		// px dividers and no padding give 304.
		params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/** ViewPager 翻页动画时长 */
	public static void flySetViewPagerDuration(ViewPager pager, final int duration) {
		try {
			// Reflection on ViewPager's private mScroller; if the field is absent, the exception
			// is only logged and the default duration stays.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(pager, new Scroller(pager.getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					// The duration ViewPager asks for is ignored, and the fixed one is used for
					// every page change.
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			Log.e("Util", "flySetViewPagerDuration", e);
		}
	}

	/** 配置 Universal Image Loader(只配置一次) */
	public static void initImageLoader(Context context, String cacheDirName) {
		// Passing null makes the global singleton the loader.
		initImageLoader(context, null, cacheDirName);
	}

	public static com.nostra13.universalimageloader.core.ImageLoader initImageLoader(Context context,
			com.nostra13.universalimageloader.core.ImageLoader loader, String cacheDirName) {
		if (loader == null) {
			loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		}
		// init runs only once per loader, so later calls, with any cacheDirName, return the loader
		// unchanged.
		if (!loader.isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha; LIFO loads the
			// most recently requested images first.
			loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					.threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
					.diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, cacheDirName), null,
							new Md5FileNameGenerator()))
					.tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(options).build());
		}
		return loader;
	}
}
