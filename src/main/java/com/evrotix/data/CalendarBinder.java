package com.evrotix.data;

/**
 * 日程页的状态：isBind 为 true 时日程页重新绑定并跳到保存的日程
 */
public class CalendarBinder {
	public static boolean isBind;
	/** 保存的日程时间 yyyy-MM-dd HH:mm:ss */
	public static String startDt = "";
	/** 保存的日程日期 yyyy-MM-dd */
	public static String selectDate = "";
}
