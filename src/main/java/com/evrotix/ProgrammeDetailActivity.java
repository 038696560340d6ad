/*
 * Shows one calendar programme entry with its title, date and content. When pid is 0 the entry
 * comes from the local database by id; otherwise it is fetched from the server by pid, with
 * getData running on LoadTask's background thread and onPostExecute filling the views. For server
 * entries the user can pick a reminder time, which replaces any earlier alarm for that pid with an
 * exact alarm broadcast to AlarmReceiver. The back button, the back layout and the back key share
 * one rule: from the task root the activity starts LoadingActivity and sets CalendarBinder.isBind
 * to true, otherwise it sets it to false, and then it finishes.
 */
package com.evrotix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.data.CalendarBinder;
import com.evrotix.db.DBManager;
import com.evrotix.receiver.AlarmReceiver;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgrammeDetailActivity extends Activity{
	private TextView proTitleTxt;
	private TextView proDateTxt;
	private TextView proContentTxt;
	private ProgressBar loadingPb;
	/**
	 * Null until a load succeeds; written on the background thread and read by onPostExecute and
	 * the reminder handler.
	 */
	private Map<String,Object> proDetailMap;
	/**
	 * id is the local database key; pid is the server id, where 0 marks a local entry.
	 */
	private int id,pid;
	private ProgrammeDetailActivity mySelf = this;
	private ImageView timerImgView;
	private LinearLayout calendarAddTipsLayout;//日历提醒设置入口
	DiskCache dc=DiskCache.getInstance();
	Global g = Global.getInstance();
	DBManager db = g.getDBManager();
	private AlarmManager alarmManager;
	
	SelectCalendarTime selectTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The night layout is used only when the cached NIGHT_KEY value is exactly "night".
		if(dc.get(Const.NIGHT_KEY)!=null&&dc.get(Const.NIGHT_KEY).equals("night"))
		{
			setContentView(R.layout.programme_details_night);		
		}else
		{
		setContentView(R.layout.programme_details);		
		}
		
		alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		
		timerImgView = (ImageView) findViewById(R.id.icon_time1);
		
		Button backBtn = (Button) findViewById(R.id.reback_btn);
		if (backBtn != null) {
			backBtn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Being task root means nothing lies beneath, as when opened from a
					// notification, so LoadingActivity is started to keep the user in the app.
					if (mySelf.isTaskRoot()) {
						CalendarBinder.isBind=true;
						Intent intent = new Intent(mySelf, LoadingActivity.class);
						mySelf.startActivity(intent);
					}else {
						CalendarBinder.isBind = false;
					}
					mySelf.finish();
				}
			});
		}
		
		LinearLayout back_layout = (LinearLayout)findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mySelf.isTaskRoot()) {
					CalendarBinder.isBind=true;
					Intent intent = new Intent(mySelf, LoadingActivity.class);
					mySelf.startActivity(intent);
				}else {
					CalendarBinder.isBind = false;
				}
				mySelf.finish();
			}
		});
		
		Bundle bundle = this.getIntent().getExtras();		
		// Both extras must be present; toString plus parseInt accepts them whether sent as int or
		// as string.
		id=Integer.parseInt(bundle.get("id").toString());
		pid=Integer.parseInt(bundle.get("pid").toString());			
		
		Log.d(this.toString(), "....................id -<<>>- "+id);
		Log.d(this.toString(), "....................pid -<<>>- "+pid);
		
		loadingPb = (ProgressBar)this.findViewById(R.id.loading_pb);
		loadingPb.setVisibility (View.VISIBLE);
		
		proTitleTxt = (TextView)this.findViewById(R.id.pro_title);
		proDateTxt = (TextView)this.findViewById(R.id.pro_date);
		proContentTxt = (TextView)this.findViewById(R.id.pro_content);
		calendarAddTipsLayout = (LinearLayout)this.findViewById(R.id.calendar_tips_layout);
		// Only server entries offer a reminder.
		calendarAddTipsLayout.setVisibility(pid == 0 ? View.GONE : View.VISIBLE);
		
		calendarAddTipsLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker reports through msg.what 1 with a "time" string in the yyyy-MM-dd
				// HH:mm:ss form that setAlrm parses.
				selectTime = new SelectCalendarTime(mySelf, new Handler(){
					@Override
					public void handleMessage(Message msg) {
						if(msg.what == 1 && proDetailMap != null){
							String time = msg.getData().get("time").toString();
							// The previous alarm for this pid is cancelled first so that a new
							// pick replaces it instead of adding a second one. The title comes
							// from the loaded entry, so nothing is set before it has loaded.
							cancelAlrm(pid, proDetailMap.get("title").toString());
							setAlrm(pid, proDetailMap.get("title").toString(), time);
						}
					}
				});
				
				selectTime.showAtLocation((View) mySelf.findViewById(R.id.pro_details_root), Gravity.BOTTOM, 0, 0);
			}
		});
		
		// onResume follows onCreate and starts its own task, so the first display loads the entry
		// twice.
		LoadTask task = new LoadTask();
		task.execute(0);
		
		
		
	}
	
/**
 * The intent is built exactly as in setAlrm, with the same component, action, type and request
 * code, so the PendingIntent matches and its alarm is cancelled; extras do not take part in that
 * match.
 */
private void cancelAlrm(int id, String title){
		
		Intent intent = new Intent(mySelf, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.setAction(title);
		intent.setType("sys");		
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mySelf, id, intent, 0);
		
		alarmManager.cancel(pendingIntent);
		
	}

/**
 * Parses tipsDate, drops past times, zeroes seconds and milliseconds, then schedules the alarm and
 * toasts the chosen time.
 */
private void setAlrm(int id, String title, String tipsDate){
	
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	// A second format is used only for the toast text.
	SimpleDateFormat sd = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	Calendar calendar = Calendar.getInstance();
	try {
		calendar.setTime(sdf.parse(tipsDate));
	} catch (ParseException e) {
		Log.e(this.toString(), e.toString());
	}
	// A time already past sets no alarm and shows no toast.
	if(calendar.getTime().before(new Date())){
		return;
	}
	// For example a pick of 08:30:45 fires at 08:30:00.
	calendar.set(Calendar.SECOND, 0);
	calendar.set(Calendar.MILLISECOND, 0);
	
	Intent intent = new Intent(mySelf, AlarmReceiver.class);
	intent.putExtra("id", id);
	intent.setAction(title);
	intent.setType("sys");
	PendingIntent pendingIntent = PendingIntent.getBroadcast(mySelf, id, intent, 0);
	AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	Log.d("hu", "calendar.getTime() = "+sdf.format(calendar.getTime()));
	Log.d("hu", "calendar.getTimeInMillis() = "+calendar.getTimeInMillis());
	// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
	alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	Toast.makeText(this, "提醒时间："+sd.format(calendar.getTime()), Toast.LENGTH_SHORT).show();
}
	
	@Override
	public void onResume() {
	    super.onResume();
	    StatService.onResume(this);
	    LoadTask task = new LoadTask();
		task.execute(0);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    StatService.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the two back controls and returns true to consume
		// the event.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (mySelf.isTaskRoot()) {
				CalendarBinder.isBind=true;
				Intent intent = new Intent(mySelf, LoadingActivity.class);
				mySelf.startActivity(intent);
			}else {
				CalendarBinder.isBind = false;
			}
			mySelf.finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Runs on the background thread and returns "1" when proDetailMap was filled, else "0".
	 */
	private String getData(){
		if(pid==0)
		{
			// The shared DBManager is created in Global on first need and then read back.
			if(db==null)
			{
				g.setDBManger( new DBManager(mySelf));
			}
			db=g.getDBManager();
			List<Map<String, Object>> list = db.getProgrammeModelById(id);
			// Only the first matching row is used.
			if(list.size()>0)
			{
				proDetailMap = list.get(0);
				return "1";
			}
			else
			{
				return "0";
			}
		}
		else
		{
			OneKeyAndListXmlParser xmlParser=new OneKeyAndListXmlParser();
			xmlParser.setKey("", "details");
			LinkedHashMap<String, String> jl_params=new LinkedHashMap<String, String>();
			
			jl_params.put("id", pid+"");
			
			Map<String,Object> result=(Map<String,Object>)HttpUtil.syncRequest("http://app-server.example/NewEvroTix/Calendar_queryCalendarDetails.do", jl_params, xmlParser);
			// Success needs result "1"; the entry is then the parsed details map.
			if(result.get("result").equals("1"))
			{
				proDetailMap=(Map<String,Object>)result.get("details");
				return "1";
			}
			else
			{
				return "0";
			}
		}
	}
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected String doInBackground(Integer... params) {
			return getData();
		}
		
		@Override
		protected void onPostExecute(String result) {	
			// A failed or empty load shows a generic error toast and leaves the progress bar
			// visible.
			if(result.equals("0")||proDetailMap==null)
			{
				Toast toast=Toast.makeText(mySelf, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			proTitleTxt.setText(proDetailMap.get("title").toString());			
			try {
				// Parsing and then reformatting normalises push_dt: local entries keep date and
				// time, server entries keep only the date. A parse failure leaves the date view as
				// it was.
				if(pid==0)
					proDateTxt.setText(sdf.format(sdf.parse(proDetailMap.get("push_dt").toString())));
				else
					proDateTxt.setText(df.format(df.parse(proDetailMap.get("push_dt").toString())));
			} catch (ParseException e) {
				Log.e(this.toString(), e.toString());
			}
			// The timer icon differs for local and server entries.
			if(pid==0)
			{
				timerImgView.setBackgroundResource(R.drawable.icon_time2);
			}else{
				timerImgView.setBackgroundResource(R.drawable.icon_time1);
			}
			
			proContentTxt.setText(proDetailMap.get("content").toString());
			loadingPb.setVisibility (View.GONE);
			super.onPostExecute(result);
		}
		
	}


}
