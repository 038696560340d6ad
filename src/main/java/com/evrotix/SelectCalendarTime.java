/*
 * Shows a popup with five wheels (year, month, day, hour and minute) and sends the chosen date and
 * time to a Handler. Near the present the wheels are offsets from now: in the current year the
 * month wheel starts at this month, in this month the day wheel starts at today, and today the
 * hour wheel starts at this hour. Otherwise a wheel lists absolute values. Each wheel change calls
 * updateDays with a type code; it rebuilds the wheels below and recomputes selectedTime, the
 * shared text that onClick reformats and posts. The constructor builds the wheels, attaches
 * listeners after the first build, and can restore an earlier choice through toWheelIndexes.
 */
package com.evrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.widget.ArrayWheelAdapter;
import com.example.widget.NumericWheelAdapter;
import com.example.widget.OnWheelChangedListener;
import com.example.widget.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit Locale, which df,
 * toWheelIndexes and onClick all do.
 */
@SuppressLint("SimpleDateFormat")
public class SelectCalendarTime extends PopupWindow implements View.OnClickListener
{

    /**
     * Receives the chosen time on submit. When it is null, submit only dismisses the popup.
     */
    private Handler messageHandler;
    private View mMenuView;
    private WheelView year;
    private WheelView month;
    private WheelView day;
    private WheelView hour;
    private WheelView minute;
    private Button btn_submit, btn_cancel;
    /**
     * The Activity used for the adapters and the resource lookup. It is also the popup's context.
     */
    private Activity mContext;
    private ViewFlipper viewFlipper;
    /**
     * These fields hold the latest adapter only; updateDays replaces the month and day adapters
     * each time it rebuilds those wheels.
     */
    private DateNumericAdapter yearAdapter;
    private DateNumericAdapter monthAdapter;
    private DateNumericAdapter dayAdapter;

    /**
     * Lets the anonymous cancel listener reach this popup, where a bare this would refer to the
     * listener itself.
     */
    private SelectCalendarTime mySelf = this;

    /**
     * The constructor overwrites these only when selectedTime was seeded from today. When an
     * earlier selectDate exists, the defaults remain, so mCurMonth 5 later puts a future year's
     * month wheel on month 6.
     */
    private int mCurYear = 80;
    private int mCurMonth = 5 ;
    private int mCurDay = 14;
    private String[] dateType;
    /**
     * Kept as unpadded "y-M-d H:m:00" text by updateDays; onClick pads it.
     */
    private String selectedTime;
    /**
     * Each entry's index equals its value, so on a wheel using these lists the index is the hour
     * or minute itself.
     */
    private String[] hours = null;
    private String[] minutes = null;
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

    @SuppressLint("SimpleDateFormat")
    public SelectCalendarTime(Activity context, Handler messageHandler)
    {
        super(context);

        mContext = context;
        // selectedTime is seeded with today's date only when no earlier selection is stored. Otherwise the
        // stored selection is applied to the wheels further down.
        if(ProgrammeManagerActivity.selectDate.equals("")){
            selectedTime= df.format(new Date());
        }
        this.messageHandler = messageHandler;

        // The text ends with a comma, and String.split drops the trailing empty piece, so hours
        // holds exactly 24 strings, "0" to "23".
        String hourPmList = "";
        for (int i = 0; i < 24; i++)
        {
            hourPmList += i + ",";
        }
        hours = hourPmList.split(",");

        String minuteList = "";
        // In the same way, this yields 60 strings, "0" to "59".
        for (int i = 0; i < 60; i++)
        {
            minuteList += i + ",";
        }
        minutes = minuteList.split(",");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.select_calendar_time, null);
        // The inflated layout becomes the flipper's only child, and the flipper becomes the popup
        // content at the end of the constructor.
        viewFlipper = new ViewFlipper(context);
        viewFlipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 获得控件实例
        year = (WheelView) mMenuView.findViewById(R.id.year);
        month = (WheelView) mMenuView.findViewById(R.id.month);
        day = (WheelView) mMenuView.findViewById(R.id.day);
        hour = (WheelView) mMenuView.findViewById(R.id.hour);
        minute = (WheelView) mMenuView.findViewById(R.id.minute);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());

        minute.setViewAdapter(new ArrayWheelAdapter<String>(context, minutes));
        // The minute list starts at 0, so the current minute is also its index.
        minute.setCurrentItem(cal.get(Calendar.MINUTE));
        // The hour wheel starts today at the current hour. At 14h it lists 14 to 23, so index 0
        // means now.
        DateNumericAdapter hourAdapter = new DateNumericAdapter(mContext, cal.get(Calendar.HOUR_OF_DAY), 23, 0);
        hour.setViewAdapter(hourAdapter);
        hour.setCurrentItem(0);
        // 获得按钮实例
        btn_submit = (Button) mMenuView.findViewById(R.id.submit);
        btn_cancel = (Button) mMenuView.findViewById(R.id.cancel);

        // Submit goes through onClick, which posts the time. Cancel only dismisses.
        btn_submit.setOnClickListener(this);
        btn_cancel.setOnClickListener(cancelClick);
        OnWheelChangedListener listener1 = new OnWheelChangedListener()
        { // 未注册到任何控件
            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {

                updateDays(year, month, day, hour,minute,0);

            }
        };

        // The type codes map year to 1, month to 2, day to 3, and both hour and minute to 4.
        OnWheelChangedListener yearListener = new OnWheelChangedListener()
        { // 年份改变后的监听

            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {
                updateDays(year, month, day, hour,minute,1);

            }
        };

        OnWheelChangedListener monthListener = new OnWheelChangedListener()
        { // 月份改变后的监听

            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {

                updateDays(year, month, day, hour,minute,2);
            }
        };

        OnWheelChangedListener dayListener = new OnWheelChangedListener()
        { // 天数改变后的监听

            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {

                updateDays(year, month, day, hour, minute,3);
            }
        };
        OnWheelChangedListener hourListener = new OnWheelChangedListener()
        { // 时改变后的监听

            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {

                updateDays(year, month, day, hour, minute,4);
            }
        };
        OnWheelChangedListener minuteListener = new OnWheelChangedListener()
        { // 分改变后的监听

            public void onChanged(WheelView wheel, int oldValue, int newValue)
            {

                updateDays(year, month, day, hour, minute,4);
            }
        };
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);

        // selectedTime is set only when selectDate is empty, so this parse runs only for a fresh
        // popup.
        if (selectedTime != null && selectedTime.contains("-"))
        {

            String[] dateParts = selectedTime.split("-");
            // A year equal to the current one gives 100, and one two years ahead gives 102.
            mCurYear = 100 - (curYear - Integer.parseInt(dateParts[0]));
            mCurMonth = Integer.parseInt(dateParts[1]) - 1;
            // Month and day are zero-padded in the "yyyy-MM-dd" text, and parseInt accepts "06" as
            // 6.
            mCurDay = Integer.parseInt(dateParts[2]) - 1;
        }

        dateType = mContext.getResources().getStringArray(R.array.date);
        // The month wheel runs from the current month to 12, so index 0 is this month, where the
        // day and hour wheels also start at now.
        monthAdapter = new DateNumericAdapter(context, calendar.get(Calendar.MONTH) + 1, 12, 0);
        month.setViewAdapter(monthAdapter);
        month.setCurrentItem(0);
        month.addChangingListener(monthListener);

        // This lists 101 years, from now to 100 ahead, so the index counts years ahead. The last
        // argument is only stored by the adapter.
        yearAdapter = new DateNumericAdapter(context, curYear, curYear + 100, 80);
        year.setViewAdapter(yearAdapter);
        // The index is set before the listener is attached, so this call triggers no type 1
        // rebuild.
        year.setCurrentItem(0);
        year.addChangingListener(yearListener);

        // This first call builds the day wheel from the year and month just set. The day is
        // restored after it, and a second call rebuilds selectedTime so it includes that day.
        updateDays(year, month, day, hour, minute,0);

        day.setCurrentItem(mCurDay);
        updateDays(year, month, day, hour, minute,0);

        // The day, hour and minute listeners are attached only now, so setting mCurDay above
        // caused no type 3 rebuild.
        day.addChangingListener(dayListener);

        hour.addChangingListener(hourListener);

        minute.addChangingListener(minuteListener);



        Log.d(this.toString(), "......................selectDate = "+ProgrammeManagerActivity.selectDate);
        if(!ProgrammeManagerActivity.selectDate.equals("")){
            // A parse failure comes back as all zeros, which selects now on every offset wheel and
            // minute 0.
            int[] selectdate = toWheelIndexes(ProgrammeManagerActivity.selectDate);
            Log.d(this.toString(), "..............selectdate 0= "+selectdate[0]);
            Log.d(this.toString(), "..............selectdate 1= "+selectdate[1]);
            Log.d(this.toString(), "..............selectdate 2= "+selectdate[2]);
            Log.d(this.toString(), "..............selectdate 3= "+selectdate[3]);
            Log.d(this.toString(), "..............selectdate 4= "+selectdate[4]);
            // The listeners are attached by now, so a change to any index rebuilds the wheels
            // below it. A year change resets month, day and hour, and a month change resets day and
            // hour. These calls therefore have to run from year down to minute.
            year.setCurrentItem(selectdate[0]);
            month.setCurrentItem(selectdate[1]);
            day.setCurrentItem(selectdate[2]);
            hour.setCurrentItem(selectdate[3]);
            minute.setCurrentItem(selectdate[4]);
        }

        viewFlipper.addView(mMenuView);

        // 6000000 ms is 100 minutes between flips.
        viewFlipper.setFlipInterval(6000000);
        this.setContentView(viewFlipper);
        // The popup spans the full width and is as tall as its content.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Alpha 0 makes the background fully transparent, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        this.update();

    }

    /*
     * (non-Javadoc)
     * @see android.widget.PopupWindow#showAtLocation(android.view.View, int,
     * int, int)
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y)
    {
        super.showAtLocation(parent, gravity, x, y);
        // Flipping begins only once the popup is shown, not at construction.
        viewFlipper.startFlipping();
    }

    // 监听取消
    android.view.View.OnClickListener cancelClick = new android.view.View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // This dismisses without posting anything to messageHandler.
            mySelf.dismiss();
        }
    };

    /**
     * 根据时间和类型更新年月日时分的内码
     *
     * @param year
     * @param month
     * @param day
     * @param type 0：更新日； 1：更新月；2：更新日及时；3：更新时；4更新分
     */
    private void updateDays(WheelView year, WheelView month, WheelView day, WheelView hour,WheelView minute,int type)
    {


        // Rebuilds the affected wheels and recomputes selectedTime from the wheel indexes. type 0 rebuilds
        // days, 1 rebuilds month, hour and then day, 2 rebuilds day and hour, 3 rebuilds hour, and
        // 4 rebuilds minute.
        Calendar nowcal = Calendar.getInstance();
        nowcal.setTime(new Date());

        Calendar calendar = Calendar.getInstance();
        // The year index is added to this year, so index 2 means two years ahead. The month index
        // is set as if it were an absolute 0-based month. Later code reads only the year and
        // DAY_OF_MONTH from this calendar.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        // This value is replaced at the getDaysOfMonth call below, which uses the true month.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        int years = calendar.get(Calendar.YEAR);

        // realMonth is the real 1-based month. In the current year it is the offset index plus the
        // current month, so index 2 in month 5 gives 7.
        int realMonth  = (nowcal.get(Calendar.MONTH)+1);
        // Each comparison below adds the same current value to both sides, so it reduces to a
        // wheel index being above 0.
        if(years > nowcal.get(Calendar.YEAR)){
            realMonth = month.getCurrentItem()  + 1;
        }else{
            if(month.getCurrentItem()+0+(nowcal.get(Calendar.MONTH)+1) > (nowcal.get(Calendar.MONTH)+1)
                    ||day.getCurrentItem()+0+nowcal.get(Calendar.DAY_OF_MONTH) > nowcal.get(Calendar.DAY_OF_MONTH)){
                realMonth = month.getCurrentItem() + nowcal.get(Calendar.MONTH)+1;
            }
        }
        Log.d(this.toString(), ".....................计算月份取得最大月份 === "+realMonth);
        // realMonth is 1-based, so index 2 in month 5 gives month 7 and 31 days.
        maxDays = getDaysOfMonth(years, realMonth);
        // A year change resets the month and hour wheels, then chains to type 2 for days. This
        // outer call then rebuilds selectedTime from the new indexes.
        if (type == 1 )//更新月
        {
            if(years > nowcal.get(Calendar.YEAR)){
                // A later year gets all twelve months and all 24 hours. The month is placed at
                // index mCurMonth, and the hour index is kept.
                monthAdapter = new DateNumericAdapter(mContext, 1, 12, 5);
                month.setViewAdapter(monthAdapter);
                month.setCurrentItem(mCurMonth);

                hour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours));
            }else{
                // Back in the current year, the month and hour wheels start again at now, index 0.
                monthAdapter = new DateNumericAdapter(mContext, (nowcal.get(Calendar.MONTH)+1), 12, 0);
                month.setViewAdapter(monthAdapter);
                month.setCurrentItem(0);
                DateNumericAdapter hourAdapter = new DateNumericAdapter(mContext, nowcal.get(Calendar.HOUR_OF_DAY), 23, 0);
                hour.setViewAdapter(hourAdapter);
                hour.setCurrentItem(0);
            }
            // The day wheel follows the month's new reading even when the month index is unchanged
            // and so fires no change.
            updateDays(year, month, day, hour, minute, 2);
        }

        if (type == 2)//更新日
        {
            if(years > nowcal.get(Calendar.YEAR)){
                // The day index is clamped to the new month. For example, index 30 (day 31) moving
                // to a 30-day month gives min(30, 31) = 30, then index 29.
                dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                day.setViewAdapter(dayAdapter);

                int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
                day.setCurrentItem(curDay - 1, true);
                hour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours));
            }else{
                // A later month in the current year gets full days and hours, like a later year.
                if(month.getCurrentItem()+0+(nowcal.get(Calendar.MONTH)+1) > (nowcal.get(Calendar.MONTH)+1)){
                    dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    day.setViewAdapter(dayAdapter);

                    int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
                    day.setCurrentItem(curDay - 1, true);
                    hour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours));
                }else{
                    // In this month the days start at today. On day 20 of a 31-day month that is
                    // 12 items, and both day and hour reset to now.
                    dayAdapter = new DateNumericAdapter(mContext, nowcal.get(Calendar.DAY_OF_MONTH), maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    day.setViewAdapter(dayAdapter);
                    day.setCurrentItem(0);
                    DateNumericAdapter hourAdapter = new DateNumericAdapter(mContext, nowcal.get(Calendar.HOUR_OF_DAY), 23, 0);
                    hour.setViewAdapter(hourAdapter);
                    hour.setCurrentItem(0);
                }

            }

        }

        if (type ==3)//更新时
        {
            // This is true only when the year is current and the month and day indexes are 0,
            // which means today.
            if(years <= nowcal.get(Calendar.YEAR) && month.getCurrentItem()+0+(nowcal.get(Calendar.MONTH)+1) <= (nowcal.get(Calendar.MONTH)+1) && day.getCurrentItem()+0+nowcal.get(Calendar.DAY_OF_MONTH) <= nowcal.get(Calendar.DAY_OF_MONTH)){
                DateNumericAdapter hourAdapter = new DateNumericAdapter(mContext, nowcal.get(Calendar.HOUR_OF_DAY), 23, 0);
                hour.setViewAdapter(hourAdapter);
                hour.setCurrentItem(0);
            }else{
                // The index is kept on the full list, so an index of 2 that read 16 on the wheel
                // that starts at 14h now reads 2.
                hour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, hours));
            }
        }

        // This matches type 2 but leaves the hour wheel alone. It is used for the constructor's
        // initial builds.
        if (type ==0)//更新日
        {
            if(years > nowcal.get(Calendar.YEAR)){
                dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                day.setViewAdapter(dayAdapter);

                int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
                day.setCurrentItem(curDay - 1, true);
            }else{
                if(month.getCurrentItem()+0+(nowcal.get(Calendar.MONTH)+1) > (nowcal.get(Calendar.MONTH)+1)){
                    dayAdapter = new DateNumericAdapter(mContext, 1, maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    day.setViewAdapter(dayAdapter);

                    int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
                    day.setCurrentItem(curDay - 1, true);
                }else{
                    dayAdapter = new DateNumericAdapter(mContext, nowcal.get(Calendar.DAY_OF_MONTH), maxDays, calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    day.setViewAdapter(dayAdapter);
                    day.setCurrentItem(0);
                }
            }
        }

        if(type ==4){
            // This reinstalls the same 0 to 59 list; the minute wheel's meaning never depends on
            // the date.
            minute.setViewAdapter(new ArrayWheelAdapter<String>(mContext, minutes));
        }


        // selectedTime is written as "y-M-d H:m:00", with each part made absolute. Month and day add the
        // current value only in the cases where their wheels are offsets. The hour adds the
        // current hour only when month and day are both at index 0. For example, at month 5, day
        // 20, 14h, indexes (0,0,2) give 5-20 16h.
        if(years > nowcal.get(Calendar.YEAR)){
            Log.d(this.toString(), "............................年大");
            selectedTime = years+"-"+(month.getCurrentItem() + 1)+"-"+(day.getCurrentItem() + 1)+" "+hour.getCurrentItem()+":"+minute.getCurrentItem()+":00";
        }
        else if(month.getCurrentItem()+0+(nowcal.get(Calendar.MONTH)+1) > (nowcal.get(Calendar.MONTH)+1) &&
                day.getCurrentItem()+0+nowcal.get(Calendar.DAY_OF_MONTH) > nowcal.get(Calendar.DAY_OF_MONTH)){
            Log.d(this.toString(), "............................月 和 天 都 大");
            selectedTime = years+"-"+(month.getCurrentItem()+nowcal.get(Calendar.MONTH) + 1)+"-"+(day.getCurrentItem() + 1)+" "+hour.getCurrentItem()+":"+minute.getCurrentItem()+":00";
        }
        else if(month.getCurrentItem()+0+(nowcal.get(Calendar.MONTH)+1) > (nowcal.get(Calendar.MONTH)+1)){
            Log.d(this.toString(), "............................月大");
            selectedTime = years+"-"+(month.getCurrentItem()+nowcal.get(Calendar.MONTH) + 1)+"-"+(day.getCurrentItem() + 1)+" "+hour.getCurrentItem()+":"+minute.getCurrentItem()+":00";
        }else if(day.getCurrentItem()+0+nowcal.get(Calendar.DAY_OF_MONTH) > nowcal.get(Calendar.DAY_OF_MONTH)){
            Log.d(this.toString(), "............................天大");
            selectedTime = years+"-"+(month.getCurrentItem()+nowcal.get(Calendar.MONTH) + 1)+"-"+(day.getCurrentItem() + nowcal.get(Calendar.DAY_OF_MONTH))+" "+hour.getCurrentItem()+":"+minute.getCurrentItem()+":00";
        }else{

            Log.d(this.toString(), "...........。。。。。。。。。。。。。。。什么都不大");
            selectedTime = years+"-"+(month.getCurrentItem()+nowcal.get(Calendar.MONTH) + 1)+"-"+(day.getCurrentItem() + nowcal.get(Calendar.DAY_OF_MONTH))+" "+(hour.getCurrentItem()+nowcal.get(Calendar.HOUR_OF_DAY))+":"+minute.getCurrentItem()+":00";
        }

    }

    /**
     * Takes a 1-based month. Any value other than 1 to 12, such as 0 or 13, falls through to 30.
     */
    private int getDaysOfMonth(int year, int month)
    {
        if (isLeap(year) && month == 2)
        {
            return 29;
        }
        else if (month == 2)
        {
            return 28;
        }
        else if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
        {
            return 31;
        }
        else
        {
            return 30;
        }
    }

    public static boolean isLeap(int year)
    {
        // && binds tighter than ||, so a year is leap when it is divisible by 4 and not by 100, or
        // when it is divisible by 400. A century year is therefore leap only when divisible by
        // 400.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }


    /**
     * 对象选择日期转为数组(0:年下标，1：月下标，2：日下标，3：小时下标，4：分钟下标)
     * @param selectDate 选择返回的日期(yyyy-MM-dd HH:mm:ss)
     * @return 返回一个数组(int[])
     */
    private int[] toWheelIndexes(String selectDate){
        // Java zero-fills the array, so a failed parse returns indexes of all 0.
        int values[] = new int[5];
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Calendar nowCalendar = Calendar.getInstance();
        Calendar selectCalendar = Calendar.getInstance();
        try {
            nowCalendar.setTime(new Date());
            // Text not in the "yyyy-MM-dd HH:mm:ss" form throws ParseException and goes to the
            // catch below.
            selectCalendar.setTime(sdf.parse(selectDate));

            int nowYear= nowCalendar.get(Calendar.YEAR);
            int nowMonth = (nowCalendar.get(Calendar.MONTH)+1);
            int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
            int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
            int selectYear= selectCalendar.get(Calendar.YEAR);
            int selectMonth = (selectCalendar.get(Calendar.MONTH)+1);
            int selectDay = selectCalendar.get(Calendar.DAY_OF_MONTH);
            int selectHour = selectCalendar.get(Calendar.HOUR_OF_DAY);
            // A time already past cannot be shown on wheels that start at now, so it opens on now.
            if (selectCalendar.before(nowCalendar)) {
                // Indexes 0 to 3 stay 0, which is now on the offset wheels. The minute list is
                // absolute, so the current minute is stored as it is.
                values[4] = nowCalendar.get(Calendar.MINUTE);
                return values;
            }
            int y =0;
            // This counts selectYear minus nowYear. A year beyond 100 ahead leaves y at 101, past
            // the last wheel item.
            for(int i = nowYear ;i<=nowYear+100;i++){
                if(i==selectYear){
                    break;
                }
                ++y;
            }
            values[0]= y;
            // The month index is an offset from now only within the current year; in a later year
            // it is the month minus 1. Now month 5 and selected month 7 give index 2.
            if(nowYear == selectYear && nowMonth== selectMonth){
                values[1]=0;
            }else if(nowYear == selectYear && selectMonth > nowMonth){
                values[1]= selectMonth - nowMonth;
            }else if(nowYear == selectYear && selectMonth < nowMonth){
                values[1]= 0;
            }else{

                values[1]=selectMonth-1;
            }
            // The day is an offset only within the current month. For example, now 5-20 and
            // selected 7-3 give index 2, the 3rd of a full month.
            if(nowYear == selectYear && nowMonth== selectMonth && nowDay == selectDay){
                values[2]=0;
            }else if(nowYear == selectYear && nowMonth== selectMonth && selectDay > nowDay){
                values[2]= selectDay - nowDay;
            }else if(nowYear == selectYear && nowMonth== selectMonth && selectDay < nowDay){
                values[2]= 0;
            }else{
                values[2]=selectDay-1;
            }
            // The hour is an offset only on today. Selected 9h on another day gives index 9, and
            // at 14h today 16h gives 2.
            if(nowYear == selectYear && nowMonth== selectMonth && nowDay == selectDay && selectHour == nowHour){
                values[3]=0;
            }else if(nowYear == selectYear && nowMonth== selectMonth && nowDay == selectDay && selectHour > nowHour){
                values[3]= selectHour - nowHour;
            }else if(nowYear == selectYear && nowMonth== selectMonth && nowDay == selectDay && selectHour < nowHour){
                values[3]= 0;
            }else{
                values[3]=selectHour;
            }

            Log.d(this.toString(), "......................>>>>>"+selectHour);
            // The minute is always the absolute minute, matching the 0 to 59 wheel.
            values[4]=selectCalendar.get(Calendar.MINUTE);

            return values;
        } catch (ParseException e) {
            Log.e(this.toString(), e.toString());
        }

        return values;
    }

    @Override
    public void onClick(View v)
    {
        // Without a handler, nothing is posted and the popup just closes.
        if (messageHandler != null)
        {
            try
            {
                // Parsing and re-formatting zero-pads the unpadded selectedTime text. For example, "5-7
                // 9:3:00" after the year comes out as "05-07 09:03:00".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Bundle bundle = new Bundle();
                bundle.putString("time", sdf.format(sdf.parse(selectedTime)));
                Message msg = new Message();
                // The caller receives what == 1, with the text under the key "time". If selectedTime does
                // not parse, nothing is sent, but the popup is still dismissed.
                msg.what = 1;
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
            catch (ParseException e)
            {
                Log.e(this.toString(), e.toString());
            }
        }
        // Runs after the message is sent or the parse fails, so every submit closes the popup.
        this.dismiss();
    }

    /**
     * Adapter for numeric wheels with a larger sans-serif text.
     */
    private class DateNumericAdapter extends NumericWheelAdapter
    {
        // Index of the last requested item
        int currentItem;
        // Value passed in as current
        int currentValue;

        /**
         * The adapter lists minValue to maxValue, so item index plus minValue is the shown number.
         * current is only kept in currentValue; the selected item comes from the wheel's
         * setCurrentItem calls.
         */
        public DateNumericAdapter(Context context, int minValue, int maxValue, int current)
        {
            super(context, minValue, maxValue);
            this.currentValue = current;
            // Every wheel built with this adapter shows 24-unit text; the minute wheel and the
            // full hour list use ArrayWheelAdapter and do not get it.
            setTextSize(24);
        }

        @Override
        protected void configureTextView(TextView view)
        {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public CharSequence getItemText(int index)
        {
            // This records the last index asked for before returning the superclass text
            // unchanged.
            currentItem = index;
            return super.getItemText(index);
        }
    }

}
