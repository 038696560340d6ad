/*
 * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into a short relative label: today, yesterday, a weekday
 * name within the current week, or a full date and time otherwise. An unparseable input yields an
 * empty string.
 */
package com.evrotix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Static formatters are shared by every call.
	 */
	static SimpleDateFormat longFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	static SimpleDateFormat millDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	static SimpleDateFormat forMart = new SimpleDateFormat("MM月dd");
	public static String parseTip(String time) {
        String result = "";
        try {
        	Calendar cal=Calendar.getInstance();
        	Date d=longFormat.parse(time);
             cal.setTime(new Date());
			
            // Truncating the current time to midnight gives the boundary for "today"; one day
            // earlier is the boundary for "yesterday".
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            // With Monday as the first day of the week, WEEK_OF_YEAR groups Monday through Sunday.
            // The setting stays on cal when setTime is later called on it.
            cal.setFirstDayOfWeek(Calendar.MONDAY);
            if (d.after(cal.getTime())) {
            	result = "今天 "+make2Words(d.getHours())+":"+make2Words(d.getMinutes());
                return result;
            } else {
                cal.add(Calendar.DATE, -1);
                if (d.after(cal.getTime())) {
                	result = "昨天 "+make2Words(d.getHours())+":"+make2Words(d.getMinutes());
                    return result;
                } else {
                	cal.setTime(d);
                    // Week numbers of the timestamp and of now are compared on the same Calendar,
                    // so both use the Monday-first rule.
                    int weekOfDate =cal.get(Calendar.WEEK_OF_YEAR); 
					cal.setTime(new Date());
                    if (weekOfDate == cal.get(Calendar.WEEK_OF_YEAR)) {
                    	cal.setTime(d);
                        result =  getWeekName(cal.get(Calendar.DAY_OF_WEEK) - 1)+
                                " "+make2Words(d.getHours())+":"+make2Words(d.getMinutes());
                    } else {
                        // Older timestamps show as "yyyy-MM-dd HH:mm" without seconds.
                        result = millDateFormat.format(d);
                    }
                    return result;
                }
            }

		} catch (ParseException e) {
		}
        return result;
    }
    /**
     * Pads single digits to two characters, e.g. 7 becomes "07".
     */
    private static String make2Words(int time) {
        return time < 10 ? ("0" + time) : String.valueOf(time);
    }
    /**
     * Codes 1–7 map to weekday names; any other code yields an empty string.
     */
    private static String getWeekName(int code) {
        String result = "";
        switch (code) {
            case 1:
                result = "星期一";
                break;
            case 2:
                result = "星期二";
                break;
            case 3:
                result = "星期三";
                break;
            case 4:
                result = "星期四";
                break;
            case 5:
                result = "星期五";
                break;
            case 6:
                result = "星期六";
                break;
            case 7:
                result = "星期天";
                break;
        }
        return result;
    }
}
