/*
 * Builds a flat list of day entries for a calendar grid from two "yyyy-MM-dd" strings.
 * getCalendars concatenates three parts: leading filler days before the start (getDayBefore),
 * every day from start to end (getNow), and trailing filler days after the end (getBack). Each
 * entry is a map with "time" (formatted date), "day" (day of month) and "type" (0 inside the
 * range, 1 for filler). Parse failures are logged, and whatever was collected so far is returned.
 */
package com.evrotix.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取日期
 */
public class CalenderDays {
	String TAG = CalenderDays.class.getSimpleName();

	/**
	 * Returns the combined list. It is empty if the first parse fails, because each helper parses
	 * independently and catches its own errors.
	 */
	public List<Map<String, Object>> getCalendars(String startDt, String endDt) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		List<Map<String, Object>> listAll = new ArrayList<Map<String, Object>>();

		try {
			int diffDay = dateDiffByDate(df.parse(startDt), df.parse(endDt));
			// 获取开始时间前的天数
			List<Map<String, Object>> beforeList = getDayBefore(startDt);
			if (beforeList.size() > 0) {
				listAll.addAll(beforeList);
			}
			List<Map<String, Object>> nowList = getNow(startDt, endDt);
			listAll.addAll(nowList);

			// Trailing filler is only requested while the list is still shorter than 41 entries.
			if (listAll.size() > diffDay + 1 && listAll.size() < 41) { // 获取结束时间之后的数据
				List<Map<String, Object>> backList = getBack(endDt, listAll.size());
				if (backList.size() > 0) {
					listAll.addAll(backList);
				}
			}
		} catch (ParseException e) {
			Log.e(TAG, "时间转换异常：" + e.getMessage());
		}

		return listAll;
	}

	/**
	 * 获取结束日期后边的时间
	 * 
	 * @param endDt
	 * @param allSize
	 * @return
	 */
	public List<Map<String, Object>> getBack(String endDt, int allSize) {
		List<Map<String, Object>> backList = new ArrayList<Map<String, Object>>();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Calendar endDtCal = Calendar.getInstance();
			endDtCal.setTime(df.parse(endDt));

			Log.d(toString(), "............allsize=" + allSize);
			// The loop below runs from 0 to back inclusive, so it adds back + 1 days and the total
			// reaches 42, six weeks of seven. For example, allSize 35 gives back 6, seven days
			// appended, and 42 in all.
			int back = 41 - allSize;
			Log.d(toString(), "............back=" + back);
			for (int i = 0; i <= back; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				// Adding to DAY_OF_YEAR lets Calendar roll over month and year ends, so the
				// entries continue past the 31st into the next month.
				endDtCal.add(Calendar.DAY_OF_YEAR, 1);
				Date nextdt = endDtCal.getTime();
				endDtCal.setTime(nextdt);
				map.put("time", df.format(nextdt));
				map.put("day", endDtCal.get(Calendar.DATE));
				map.put("type", 1);
				backList.add(map);
			}
		} catch (ParseException e) {
			Log.e(TAG, "获取结束日期后边的时间异常：" + e.getMessage());
		}

		return backList;
	}

	/**
	 * 获取开始时间和结束时间之间的天数
	 * 
	 * @param startDt
	 * @param endDt
	 * @return
	 */
	public List<Map<String, Object>> getNow(String startDt, String endDt) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Calendar startDtCal = Calendar.getInstance();
			startDtCal.setTime(df.parse(startDt));
			// The arguments are passed end first, so this is the non-negative number of whole days
			// from start to end. For example, dates three days apart give 3, and the list gets 4
			// entries.
			int diffDay = dateDiffByDate(df.parse(endDt), df.parse(startDt));

			// The start day is always added first, even when end equals start, so the result is
			// never empty after a successful parse.
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("time", startDt);
			map1.put("day", startDtCal.get(Calendar.DATE));
			map1.put("type", 0);
			list.add(map1);
			Log.d(toString(), "startdt = " + startDt + ", enddt = " + endDt + "。。。diffday = " + diffDay);
			for (int i = 1; i <= diffDay; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				startDtCal.add(Calendar.DAY_OF_YEAR, 1);
				Date nextdt = startDtCal.getTime();
				startDtCal.setTime(nextdt);
				map.put("time", df.format(nextdt));
				map.put("day", startDtCal.get(Calendar.DATE));
				map.put("type", 0);
				list.add(map);
			}
		} catch (ParseException e) {
			Log.e("", "获取时间之内数据异常:" + e.getMessage());
		}

		return list;
	}

	/**
	 * 获取开始时间之前的天数
	 * 
	 * @param startDt
	 * @return
	 */
	public List<Map<String, Object>> getDayBefore(String startDt) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			// 开始日期是星期几
			int start_day_week = this.getDay_week(df.parse(startDt));

			Calendar cal = Calendar.getInstance();
			cal.setTime(df.parse(startDt));
			if (start_day_week < 6) {
				// The bound simplifies to i > -(w + 2), and entries are added only for negative i,
				// so w + 1 earlier days are produced. For example, w = 3 makes i run from 1 to -4
				// and adds four days. A Saturday start (w = 6) gets no leading filler.
				for (int i = 1; i > start_day_week - (start_day_week + start_day_week + 2); i--) {
					if (i < 0) {
						Map<String, Object> map = new HashMap<String, Object>();
						cal.add(Calendar.DAY_OF_YEAR, -1);
						Date nextdt = cal.getTime();
						cal.setTime(nextdt);

						Log.d(toString(), "............before date = " + df.format(nextdt));
						map.put("time", df.format(nextdt));
						map.put("day", cal.get(Calendar.DATE));
						map.put("type", 1);
						list.add(map);
					}
				}
			} else if (start_day_week == 7) {
				Map<String, Object> map = new HashMap<String, Object>();
				cal.add(Calendar.DAY_OF_YEAR, -1);
				Date nextdt = cal.getTime();
				cal.setTime(nextdt);
				map.put("time", df.format(nextdt));
				map.put("day", cal.get(Calendar.DATE));
				map.put("type", 1);
				list.add(map);
			}
			// Days were collected walking backwards, so reversing puts them in ascending order
			// before the start date.
			Collections.reverse(list);
		} catch (ParseException e) {
			Log.e("", "获取开始时间之前天数异常：" + e.getMessage());
		}

		return list;
	}

	/**
	 * Returns startTime minus endTime in whole days, truncated by integer division. Dates two days
	 * apart give ±2, and a negative result means the first argument is earlier.
	 */
	public static int dateDiffByDate(Date startTime, Date endTime) {
		int day = 0;
		// 1000 * 3600 * 24 = 86400000, which still fits in an int.
		long time = 1000 * 3600 * 24;
		day = (int) ((startTime.getTime() - endTime.getTime()) / time);
		return day;
	}

	// 获取当前月的最大天数
	public static int getMonthOFDay(int year, int month) {
		boolean isLpYear = isLeap(year);
		if (isLpYear && month == 2) {
			return 29;
		} else if (!isLpYear && month == 2) {
			return 28;
		} else if (month == 1 || month == 3 || month == 5 || month == 7 ||

		month == 8 || month == 10 || month == 12) {
			return 31;
		} else {
			// Any month not matched above, including values outside 1–12, falls through to 30.
			return 30;
		}
	}

	// 判断闰平年
	public static boolean isLeap(int year) {
		// Century years must also divide by 400, so 1900 is not a leap year and 2000 is.
		return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0–6 with
	 * Sunday as 0.
	 */
	public static int getDay_week(Date date) {
		Calendar nowCalendar = Calendar.getInstance();
		nowCalendar.setTime(date);
		int week = 0;// 星期日为0
		week = nowCalendar.get(java.util.Calendar.DAY_OF_WEEK) - 1;
		return week;
	}
}
