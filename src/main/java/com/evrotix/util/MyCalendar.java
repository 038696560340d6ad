/*
 * Date helpers built on one shared yyyy-MM-dd format: a weekday number, a whole-day difference,
 * and the first and last day of a month. They also compute a finance period made of 28-day blocks
 * counted from a fixed anchor day. That period calculation uses dateDiffByDate to find which block
 * a date falls in.
 */
package com.evrotix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyCalendar {
	
	/**
	 * Used by every method here for both parsing and formatting, so dates go in and come out as
	 * yyyy-MM-dd strings.
	 */
	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	
	/**
	 * 获取星期
	 * @param date
	 * @return
	 */
	public static int getDay_week(Date date){
		 Calendar calendar = Calendar.getInstance();
		 calendar.setTime(date);
		 // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the result is 0 for Sunday
		 // through 6 for Saturday.
		 return  calendar.get(Calendar.DAY_OF_WEEK)-1;
	}
	
	 /**
     * 两个时间之间的天数
     * 
     * @param startTime
     * @param endTime
     * @return
     */
    public static int dateDiffByDate(Date startTime, Date endTime) {
    	//通过时间秒毫秒数判断两个时间的间隔
        long nd = 1000 * 24 * 60 * 60;
        // Computed as startTime minus endTime, so a start before the end gives a negative count.
        // Integer division truncates toward zero: 36 hours gives 1 and minus 36 hours gives -1.
        long diff = startTime.getTime() - endTime.getTime();
        Long day = diff / nd;
        return day.intValue();
    }
    
    /**
     * 取得月份的第一天
     */
    public static String getMonthFirstDay(String date) {

		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(sdf.parse(date));
			calendar.set(Calendar.DAY_OF_MONTH,calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			// On a parse failure the calendar still holds the current time, so today's date is
			// returned instead of a month start.
			e.printStackTrace();
		}
		return sdf.format(calendar.getTime());
	}

	// 该月的最后一天 YYYY-MM-dd
    public static String getMonthLastDay(String date) {
		Calendar calendar = Calendar.getInstance();
		// 获得该月现在一共有多少天
		try {
			calendar.setTime(sdf.parse(date));
			// getActualMaximum follows the parsed month, e.g. 30 for a 30-day month and 29 for
			// February of a leap year. An unparsable input returns today's date, as in
			// getMonthFirstDay.
			calendar.set(Calendar.DAY_OF_MONTH,	calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sdf.format(calendar.getTime());

	}
    
    /**
     * 计算财务结算月
     * @param startDt 开始时间
     * @return start_dt 开始时间，end_dt 结束时间
     */
    public static Map<String,Object> calculateFinanceDay(String startDt){
    	Map<String,Object> map = new HashMap<String,Object>();
    	String time[]= new String[4];
    	try {
    		int startYear=2012;
    		Calendar cd = Calendar.getInstance();
        	cd.setTime(sdf.parse("2012-09-29"));
    		Date now = new Date();//当前时间
    		// An empty startDt uses the current moment, including its time of day; any other value
    		// is parsed as midnight of that day.
    		if(!startDt.equals("")){
    			now = sdf.parse(startDt);
    		}
    		int days = MyCalendar.dateDiffByDate(now,cd.getTime());
    		// With 30 days past the anchor, month is 2. The start is then anchor plus 28 days, the
    		// end anchor plus 55 days, and next_start_dt anchor plus 56 days.
    		int month = days/28+1;
    		cd.add(Calendar.DAY_OF_YEAR, (month-1)*28);
    		time[0] = sdf.format(cd.getTime());//结算开始时间
    		map.put("start_dt", sdf.format(cd.getTime()));
    		
    		cd.add(Calendar.DAY_OF_YEAR, 28);//结束前推一天
			Calendar cal = Calendar.getInstance();
			cal.setTime(cd.getTime());
			cal.add(Calendar.DATE,-1);
    		
    		time[1] = sdf.format(cal.getTime());//结算结束时间
    		map.put("end_dt", sdf.format(cal.getTime()));
    		
    		time[2] = sdf.format(cd.getTime());//下月开始时间
    		map.put("next_start_dt", sdf.format(cd.getTime()));
    		int year = startYear+(month%13==0?month/13-1:month/13);
    			//计算结算月
   			String tips = "第"+(month%13==0?13:month%13)+"结算月";
   			
   			time[3] = tips;
   			map.put("month_tips", tips);
    	} catch (Exception e) {
			e.printStackTrace();
		}	
    	return map;
    }
}
