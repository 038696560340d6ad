/*
 * Lets the user create or edit one schedule entry (title, date-time, content, reminder lead time),
 * store it in the local database, and then either set a local alarm or sync the entry to the
 * calendar service. onCreate reads the intent's id to choose between new and edit mode and wires
 * the date picker and the reminder dialog. btnSaveClick validates the form, writes the row, and
 * hands off to AddProgrammeTask or UpdateProgrammeTask when an encryption token is present, or to
 * setAlrm otherwise. Before finishing, it sets static state in MainBoardActivity and
 * CalendarBinder so the main board shows the saved date.
 */
package com.evrotix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.data.CalendarBinder;
import com.evrotix.db.DBManager;
import com.evrotix.db.Programme;
import com.evrotix.receiver.AlarmReceiver;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.EvroTixUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProgrammeManagerActivity extends Activity{

	/**
	 * Local row id of the entry being edited; 0 means a new entry. It is read from the intent
	 * extras in onCreate.
	 */
	private int id = 0;
	/**
	 * Read from the intent extras. UpdateProgrammeTask sends an edit to the add endpoint instead
	 * of the update endpoint when this is 0.
	 */
	private int userid = 0;
	private int newsid = 0;
	/**
	 * Both fields are static, so they keep their values after this activity finishes. For a new
	 * entry, a non-empty selectDate pre-fills the date field.
	 */
	public static String nowTime ="";
	public static String selectDate="";
	
	public TextView proManagerTitle;
	
	private ProgrammeManagerActivity mySelf = this;
	
	private EditText proTitleEt;
	/**
	 * Static, unlike the other inputs, so each new instance of the activity replaces it in
	 * onCreate.
	 */
	private static EditText proDateEt;
	private EditText proContentEt;
	
	private LinearLayout tipslayout;
	private TextView tipsTitleTxt;
	private TextView tipsContentTxt;
	
	private LinearLayout selectDateLin;
	
	/**
	 * The reminder dialog lists these labels in this order. clickEvent and initEditInfo match on
	 * the exact text.
	 */
	private String[] tipsOptions = {"30分钟前","1天前","3天前","7天前"};
	/**
	 * Reminder lead time: 30 means minutes, and 1, 3 or 7 mean days. It stays 0 until the user
	 * picks an option, and 0 means no local alarm and a remind_dt equal to push_dt.
	 */
	private int tipsTime = 0;
	
	private AlarmManager alarmManager;
	
	/**
	 * Uses the same pattern that the picker text and stored push_dt values must follow. The edit
	 * path parses the field with it, and initEditInfo uses it to reformat the stored time.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// dc is a field initializer, so it already exists when onCreate runs. Only the value
		// "night" selects the night layout.
		if(dc.get(Const.NIGHT_KEY)!=null && dc.get(Const.NIGHT_KEY).equals("night")){
			setContentView(R.layout.programme_manager_night);
		}else{
			setContentView(R.layout.programme_manager);
		}
		
		// Used by cancelAlrm. setAlrm looks up its own instance.
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		proManagerTitle = (TextView)findViewById(R.id.pro_man_title);
		final Button backBtn = (Button) findViewById(R.id.reback_btn);
		if(backBtn!=null)
		backBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The save path sets this flag to true. Both back controls reset it to false
				// before finishing.
				CalendarBinder.isBind = false;
				mySelf.finish();
			}
		});
		
		LinearLayout back_layout = (LinearLayout)findViewById(R.id.back_layout);
		back_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CalendarBinder.isBind = false;
				mySelf.finish();
			}
		});
		
		Bundle bundle = this.getIntent().getExtras();
		
		// Both extras must be present and numeric, or onCreate throws.
		id = Integer.parseInt(bundle.get("id").toString());
		userid = Integer.parseInt(bundle.get("userid").toString());
		
		if(id == 0)
			proManagerTitle.setText("新建日程");
		else
			proManagerTitle.setText("编辑日程");
		
		
		proTitleEt = (EditText)findViewById(R.id.pro_title_et);
		proDateEt = (EditText)findViewById(R.id.pro_date_et);
		proContentEt = (EditText)findViewById(R.id.pro_content_et);
		
		tipslayout = (LinearLayout)findViewById(R.id.tips_linearlay);
		tipsTitleTxt = (TextView)findViewById(R.id.tips_title_txt);
		tipsContentTxt = (TextView)findViewById(R.id.tips_content_txt);
		selectDateLin = (LinearLayout)findViewById(R.id.select_date_lin);
		
		// Not focusable, so the keyboard never opens and the date can only come from the picker.
		proDateEt.setFocusable(false);
		
		selectDateLin.setOnClickListener(selectTimeEvent);
		proDateEt.setOnClickListener(selectTimeEvent);
		tipslayout.setOnClickListener(clickEvent);
		tipsTitleTxt.setOnClickListener(clickEvent);
		tipsContentTxt.setOnClickListener(clickEvent);
		
		if(id != 0)
			initEditInfo();
		else{
			if(!selectDate.equals("")){
				proDateEt.setText(selectDate);
			}else{
				selectDate = "";
			}
		}
		
	}
	
	/**
	 * 选择时间的点击事件
	 */
	SelectCalendarTime selectTime;
	/**
	 * Opens a fresh picker on each tap. Only a message with what == 1 is used, and its "time"
	 * value is copied into nowTime, selectDate and the date field.
	 */
	View.OnClickListener selectTimeEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			selectTime = new SelectCalendarTime(mySelf, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						Bundle bundle = msg.getData();
						nowTime = bundle.get("time").toString();
						selectDate = bundle.get("time").toString();
						proDateEt.setText(nowTime);
					}
				}
			});
			selectTime.showAtLocation((View) mySelf.findViewById(R.id.root),
					Gravity.BOTTOM, 0, 0);
		}
	};
	
	/**
	 * 提醒的点击事件
	 */
	View.OnClickListener clickEvent = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Choosing an item sets both the label and tipsTime. Cancel leaves the previous choice
			// as it was.
			new AlertDialog.Builder(mySelf)  
			.setTitle("提醒时间")  
			.setItems(tipsOptions, new DialogInterface.OnClickListener() {  
		        public void onClick(DialogInterface dialog, int which) {  

		        	String title = tipsOptions[which];
		        	tipsContentTxt.setText(title);
		        	
		        	// This must stay in step with tipsOptions. The "30分钟前" entry falls to the last branch
		        	// and stores 30.
		        	if(title.equals("7天前"))
		        		tipsTime = 7;
		        	else if(title.equals("1天前"))
		        		tipsTime = 1;
		        	else if(title.equals("3天前"))
		        		tipsTime = 3;
		        	else 
		        		tipsTime = 30;
		        }  
			})  
			.setNegativeButton("取消", null)  
			.show(); 
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The hardware back key finishes the activity but, unlike the back controls, does not
		// reset CalendarBinder.isBind.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * 数据库操作
	 */
	DiskCache dc = DiskCache.getInstance();
	Global g = Global.getInstance();
	/**
	 * The database manager comes from the Global singleton and is shared with both sync tasks.
	 */
	DBManager db = g.getDBManager();
	
	/**
	 * Set only by the new-entry path of btnSaveClick. AddProgrammeTask reads title, contents,
	 * pushdt and tipsdate from it on its background thread.
	 */
	private Programme pro = null;

	/**
	 * Title is checked first and date second; either one empty shows a toast and saves nothing.
	 * After a successful write, both modes reach the hand-off block and finish the activity, even
	 * while a sync task is still running.
	 */
	public void btnSaveClick(View v){
		
		String title = proTitleEt.getText().toString();
		String date = proDateEt.getText().toString();
		String content = proContentEt.getText().toString();
		
		if(title.equals("")){
			Toast toast = Toast.makeText(mySelf, "请输入日程标题", Toast.LENGTH_SHORT);
			toast.show();
		}else if(date.equals("")){
			Toast toast = Toast.makeText(mySelf, "请选择日程时间", Toast.LENGTH_SHORT);
			toast.show();			
		}else{
			
			if(id == 0){
				
				pro = new Programme();
				pro.pid = 0;
				// descs always mirrors the title. The edit branch's update passes the title twice
				// for the same reason.
				pro.title = title;
				pro.descs = title;
				pro.contents = content;
				pro.createdt = new Date();
				
				SimpleDateFormat pushdt_sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					// If parsing fails, the error is logged and pushdt stays unset on the new
					// Programme.
					pro.pushdt = pushdt_sdf.parse(date);
				} catch (ParseException e) {
					Log.e(toString(), e.toString());
				}
				pro.state = 0;
				pro.tipsdate = tipsTime;
				pro.issync = 0;
				pro.newsid = 0;
				
				// An empty encryption token is treated as logged out: the row gets userid 0 and
				// type 1, and otherwise the current user's id and type 3.
				if(g.getEncryption().equals("")){
					pro.userid = 0;
					pro.type = 1;
				}
				else{
					pro.userid = g.getUserid();
					pro.type = 3;
				}
					
				// This local id shadows the field. It holds the id that addProgramme returns and
				// feeds both the sync task and the alarm.
				int id = db.addProgramme(pro);
				if(!g.getEncryption().equals("")){//登陆状态下
					// Only the sync task runs on this branch. No local alarm is set, and the
					// result toast comes from the task.
					AddProgrammeTask task = new AddProgrammeTask(); 
					task.setId(id);
					task.execute(0);		
				}
				else{//未登录状态下
					// A tipsTime of 0, meaning no reminder was picked, skips the alarm.
					if(tipsTime>0)
						setAlrm(id,title);
					
					Toast toast = Toast.makeText(mySelf, "添加日程成功", Toast.LENGTH_SHORT);
					toast.show();
				}
				//日程添加积分策略
				EvroTixUtil.markScore(Const.MARK_TYPE_ADD_PROGRAMME, mySelf);
			}else{//编辑状态
				Date pushdt = null;
				try {
					pushdt = df.parse(date);
				} catch (ParseException e) {
					Log.e(toString(), e.toString());
				}
				Log.d(toString(), "...........programme edit tips time = " + tipsTime);
				// Any alarm for this row is cleared before the new one is set; it was set under the
				// stored title. In the logged-in branch no alarm is set again here.
				cancelAlrm(this.id, db.getProgrammeModelById(this.id).get(0).get("title").toString());
				// Title is passed twice because descs mirrors the title.
				db.updateProgramme(title, title, content, pushdt, tipsTime, this.id);
				if(!g.getEncryption().equals("")){//登陆状态下
					// The row is read again after the update so that the task sends the new
					// values. Here id is the field, because the shadowing local exists only in the
					// new-entry branch.
					List<Map<String, Object>> maps = db.getProgrammeModelById(id);
					UpdateProgrammeTask task = new UpdateProgrammeTask();
					task.setMap(maps.get(0));
					task.execute(0);
				}else{//未登录状态下
					if(tipsTime>0)
						setAlrm(this.id,title);
					
					Toast toast = Toast.makeText(mySelf, "编辑日程成功", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			//传回用户日程界面的参数
			MainBoardActivity.viewId = "calendar";
			CalendarBinder.isBind = true;
			CalendarBinder.startDt = date;
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			try {
				// parse reads only the leading "yyyy-MM-dd" part of a "yyyy-MM-dd HH:mm:ss" value,
				// so format gives back just the date.
				CalendarBinder.selectDate = sdf.format(sdf.parse(date));
			}catch ( Exception e) {
				Log.e(toString(), e.getMessage());
			}
			Global.getInstance().sendMainBoardResume();
			mySelf.finish();
		}
	}
	
	/**
	 * Fills the form from the stored row. If the id has no row, the fields stay empty and tipsTime
	 * stays 0.
	 */
	public void initEditInfo(){
		
		List<Map<String,Object>> list = db.getProgrammeModelById(id);
		if(list.size()>0){
			Map<String,Object> proDetailMap = list.get(0);
			proTitleEt.setText(proDetailMap.get("title").toString());
			// Holds the raw stored value, while the field below shows it reformatted through df.
			selectDate = proDetailMap.get("push_dt").toString();
			Log.d(toString(), "...................programme old time = " + proDetailMap.get("push_dt").toString());
			try {
				proDateEt.setText(df.format(df.parse(proDetailMap.get("push_dt").toString())));
				Log.d(toString(), "...................programme new time = " + df.format(df.parse(proDetailMap.get("push_dt").toString())));
			} catch (ParseException e) {
				Log.e(toString(), e.toString());
			}
			String content = proDetailMap.get("content").toString();
			// Stored content uses <br> for line breaks, and these are turned back into newlines
			// for editing.
			if(content != null && !content.equals(""))
				proContentEt.setText(content.replace("<br>", "\n"));	
			else
				proContentEt.setText(content);
			tipsTitleTxt.setText("");

			String tips = "";
			// Any stored value other than 30, 1 or 3, including 0, is shown as "7天前" and sets
			// tipsTime to 7.
			int tipsdate = Integer.parseInt(proDetailMap.get("tipsdate").toString());
			if(tipsdate == 30){
				tips = "30分钟前";
				tipsTime = 30;
			}else if(tipsdate == 1){
				tips = "1天前";
				tipsTime = 1;
			}else if(tipsdate == 3){
				tips = "3天前";
				tipsTime = 3;
			}
			else{
				tips = "7天前";
				tipsTime = 7;
			}
			tipsContentTxt.setText(tips);
		}
	}
	
	/**
	 * For cancel to match, the PendingIntent must equal the one setAlrm used. That means the same
	 * request code (id), and an Intent with the same action (title), type and target. Extras are
	 * not compared.
	 */
	private void cancelAlrm(int id,String title){
		Intent intent = new Intent(mySelf, AlarmReceiver.class);
		intent.putExtra("id", id);
		intent.setAction(title);
		intent.setType("user");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mySelf, id, intent, 0);
		alarmManager.cancel(pendingIntent);
	}
	
	/**
	 * Reads tipsdate and push_dt from the stored row, not from the form. For example, push_dt
	 * 09:00 with tipsdate 30 fires at 08:30 the same day, and with tipsdate 3 it fires at 09:00
	 * three days earlier.
	 */
	private void setAlrm(int id,String title){

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		List<Map<String, Object>> list = db.getProgrammeModelById(id);
		if (list.size() > 0) {
		    Map<String, Object> resultMap = list.get(0);
			Calendar cal = Calendar.getInstance();
			
			try {
				int backDay = Integer.parseInt(resultMap.get("tipsdate").toString());
				cal.setTime(sdf.parse(resultMap.get("push_dt").toString()));
				
				if(backDay == 30)//设置提前30分钟提醒
					cal.add(Calendar.MINUTE, -backDay);
				else//设置提前多少天提醒
					cal.add(Calendar.DATE , -backDay);
			} catch (ParseException e) {
				Log.e(toString(), e.toString());
			}
			
			// A reminder time already in the past is skipped, so no alarm is set.
			if (!cal.getTime().before(new Date())) {
				
				//闹钟时间取整分钟，秒和毫秒置0
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				
				Intent intent = new Intent(mySelf, AlarmReceiver.class);
				intent.putExtra("id", id);
				intent.setAction(title);
				intent.setType("user");
				// The row id serves as the request code, so each entry has at most one reminder
				// slot. Setting it again replaces the earlier alarm with the same intent.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mySelf, id, intent, 0);
				
				AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				Log.d("hu", "calendar.getTime() = " + sdf.format(cal.getTime()));
				Log.d("hu", "calendar.getTimeInMillis() = " + cal.getTimeInMillis());
				// RTC_WAKEUP uses wall-clock milliseconds and wakes the device at that exact
				// minute.
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
			}
		}
	}
	
	/**
	 * Sends the new entry to the add endpoint. On success it marks the local row as synced and
	 * stores the server's id as pid.
	 */
	class AddProgrammeTask extends AsyncTask<Integer,Integer,String>{
		
		String tips = "";
		int id = 0;
		
		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			String url = "";
			String ret = "1";
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "details");
			url = "https://calendar-service.example/NewEvroTix/Calendar_addProgramme.do";
			
			Calendar cal = Calendar.getInstance();
			// remind_dt is derived the same way as in setAlrm. With tipsdate 0, cal.add moves by
			// zero days, so remind_dt equals push_dt.
			int backDay = pro.tipsdate;
			cal.setTime(pro.pushdt);
			String push_dt = sdf.format(cal.getTime());
			if(backDay == 30)//30分钟前
				cal.add(Calendar.MINUTE, -backDay);
			else//提前天数
				cal.add(Calendar.DATE, -backDay);
			String remind_dt = sdf.format(cal.getTime());
			
			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("title", pro.title);
			jl_params.put("content", pro.contents);
			jl_params.put("push_dt", push_dt);
			jl_params.put("remind_dt", remind_dt);
			jl_params.put("encryption", Global.getInstance().getEncryption());
			
			final Map<String, Object> serviceMap = (Map<String, Object>) HttpUtil.syncRequest(url, jl_params, parser);
			Log.d(toString(), "................ programme AddProgrammeTask serviceMap = " + serviceMap);
			
			// Only a result of "1" counts as success. Any other result keeps the row unsynced, and
			// msg is passed to onPostExecute through tips.
			if (serviceMap.get("result").equals("1")) {
				Map<String,Object> map = (Map<String, Object>) serviceMap.get("details");
				db.updateProgrammeIssync(getId(),1);
				db.updateProgrammePid(getId(),Integer.parseInt(map.get("id").toString()));
			}else{
				tips = serviceMap.get("msg").toString();
				ret = "0";
			}
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result){
			// The expiry message text sends the user to LoginActivity. Other failures show msg and
			// point to re-syncing from settings.
			if(result.equals("0")){
				
				if(tips.equals("用户已经过期")){
					Toast toast = Toast.makeText(mySelf, "日程同步失败，用户登录已过期，重新登录后到设置中再次同步", Toast.LENGTH_SHORT);
					toast.show();
					Intent intent = new Intent(mySelf,LoginActivity.class);
					mySelf.startActivity(intent);
				}else{
					Toast toast = Toast.makeText(mySelf, "日程同步失败," + tips + ",可以到设置中再次同步", Toast.LENGTH_SHORT);
					toast.show();
				}
				
			}else{
				Toast toast = Toast.makeText(mySelf, "添加成功，并已同步！", Toast.LENGTH_SHORT);
				toast.show();
				
				super.onPostExecute(result);
			}
		}
	}
	
	/**
	 * Syncs an edited row taken from the database map. Unlike AddProgrammeTask, it sets issync to
	 * 0 when the sync fails.
	 */
	class UpdateProgrammeTask extends AsyncTask<Integer,Integer,String>{
		
		String tips = "";
		int id = 0;
		int proid = 0;
		
		Map<String,Object> map = null;
		
		public Map<String, Object> getMap() {
			return map;
		}

		public void setMap(Map<String, Object> map) {
			this.map = map;
		}

		@Override
		protected String doInBackground(Integer... params) {
			
			String url = "";
			String ret = "1";
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			OneKeyAndListXmlParser parseradd = new OneKeyAndListXmlParser();
			parseradd.setKey("", "details");
			
			String push_dt = "";
			
			Calendar cal = Calendar.getInstance();
			
			// These locals shadow the task's id and proid fields, which keep their value of 0.
			int id = Integer.parseInt(map.get("id").toString());
			int proid = Integer.parseInt(map.get("pid").toString());
			int backDay = Integer.parseInt(map.get("tipsdate").toString());
			try {
				cal.setTime(sdf.parse(map.get("push_dt").toString()));
				push_dt = sdf.format(cal.getTime());
			} catch (ParseException e) {
				Log.e(toString(), e.toString());
			}
			if(backDay == 30)//30分钟前
				cal.add(Calendar.MINUTE, -backDay);
			else//提前天数
				cal.add(Calendar.DATE, -backDay);
			String remind_dt = sdf.format(cal.getTime());
			
			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("proid", proid + "");
			jl_params.put("title", map.get("title").toString());
			jl_params.put("content", map.get("content").toString());
			jl_params.put("push_dt", push_dt);
			jl_params.put("remind_dt", remind_dt);
			jl_params.put("encryption", Global.getInstance().getEncryption());
			
			Map<String, Object> serviceMap = new HashMap<String,Object>();

			// Chooses the endpoint from the activity's userid. Only the add endpoint's reply is
			// parsed for details, because parseradd keys it.
			if(userid == 0){//应该走 addProgramme.do
				url = "https://calendar-service.example/NewEvroTix/Calendar_addProgramme.do";
				serviceMap = (Map<String, Object>) HttpUtil.syncRequest(url, jl_params, parseradd);
			}else{//走 updateProgramme.do
				url = "https://calendar-service.example/NewEvroTix/Calendar_updateProgramme.do";
				serviceMap = (Map<String, Object>) HttpUtil.syncRequest(url, jl_params, parser);
			}
			
			Log.d(toString(), "................ programme UpdateProgrammeTask serviceMap = " + serviceMap);
			if (serviceMap.get("result").equals("1")) {
				db.updateProgrammeIssync(id,1);
				
				// Only the add endpoint returns a server id, so pid is updated only on this
				// branch.
				if(userid == 0){
					Map<String,Object> map = (Map<String, Object>) serviceMap.get("details");
					db.updateProgrammePid(id,Integer.parseInt(map.get("id").toString()));
				}
				
			}else{
				db.updateProgrammeIssync(id,0);
				tips = serviceMap.get("msg").toString();
				
				ret = "0";
			}
			return ret;
		}
			
		@Override
		protected void onPostExecute(String result){
			// Shows the same failure and expiry handling as AddProgrammeTask, with its own success
			// text.
			if(result.equals("0")){
				if(tips.equals("用户已经过期")){
					Toast toast = Toast.makeText(mySelf, "日程同步失败，用户登录已过期，重新登录后到设置中再次同步", Toast.LENGTH_SHORT);
					toast.show();
					Intent intent = new Intent(mySelf,LoginActivity.class);
					mySelf.startActivity(intent);
				}else{
					Toast toast = Toast.makeText(mySelf, "日程同步失败," + tips + ",可以到设置中再次同步", Toast.LENGTH_SHORT);
					toast.show();
				}
			}else{
				Toast toast = Toast.makeText(mySelf, "编辑成功，并已同步！", Toast.LENGTH_SHORT);
				toast.show();
				
				super.onPostExecute(result);
			}
		}
	
	}
	//页面统计
	@Override
	public void onResume(){
		// Page statistics: each onResume report is paired with the onPause report below.
		super.onResume();
		StatService.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
}
