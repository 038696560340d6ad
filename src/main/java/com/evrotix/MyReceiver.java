/*
 * Handles JPush broadcasts, logging each action with its extras; only a tapped notification leads
 * to any action. For a tap, processCustomMessage turns the extras JSON into a type and an id, the
 * type picks MainBoardActivity.viewId, and isRunning decides the next step. Type 3 opens
 * ProgrammeDetailActivity and type 1 opens NewsDetailActivity whether or not the app is running.
 * Any other type sets the refresh flag and then either resumes the main board or starts
 * LoadingActivity.
 */
package com.evrotix;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evrotix.cc.Global;

import java.util.List;

import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "1onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
		
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "2接收Registration Id : " + regId);
                        
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "4接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "5接收到推送下来的通知");
			
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "6接收到推送下来的通知的ID: " + notificationId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "7用户点击打开了通知");
			
			// Holds {type, id}, both 0 when parsing fails.
			int[] channels = processCustomMessage(context, bundle);
			
			// For example type 2 gives "figure"; 0 or any unknown type gives "news".
			if(channels[0] == 1){
				MainBoardActivity.viewId="news";
			}else if(channels[0] == 2){
				MainBoardActivity.viewId="figure";
			}else if(channels[0] == 3){
				MainBoardActivity.viewId="calendar";
			}else{
				MainBoardActivity.viewId="news";
			}
			
			//打开自定义的Activity
			if(isRunning(context)){
				Log.d(TAG, "应用已经启动了");
				// Passing id 0 with the pid makes ProgrammeDetailActivity load the entry from the
				// server rather than the local database.
				if(channels[0] == 3){
					Intent i = new Intent(context, ProgrammeDetailActivity.class);
					Bundle bundle_other = new Bundle();
					// A receiver's context is not an Activity, so a new task is needed to start
					// one from here.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle_other.putInt("id", 0);
					bundle_other.putInt("pid", channels[1]);
					i.putExtras(bundle_other);
					context.startActivity(i);
				}else if(channels[0] == 1){
					Intent i = new Intent(context, NewsDetailActivity.class);
					Bundle bundle_other = new Bundle();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The news id travels as a string and createDt is left null.
					bundle_other.putString("id", channels[1]+"");
					bundle_other.putString("createDt", null);
					i.putExtras(bundle_other);
					context.startActivity(i);
				}else{
					// Types other than 1 and 3 do not open a detail screen; they force a data
					// refresh and ask the running main board to resume.
					Global.getInstance().setEnforceRefreshData(true);
					Global.getInstance().sendMainBoardResume();
				}
			}else{
				Log.d(TAG, "应用还没有启动！！！！！");
				if(channels[0] == 3){
					Intent i = new Intent(context, ProgrammeDetailActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle_other = new Bundle();
					bundle_other.putInt("id", 0);
					bundle_other.putInt("pid", channels[1]);
					i.putExtras(bundle_other);
					context.startActivity(i);
				}else if(channels[0] == 1){
					Intent i = new Intent(context, NewsDetailActivity.class);
					Bundle bundle_other = new Bundle();
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					bundle_other.putString("id", channels[1]+"");
					bundle_other.putString("createDt", null);
					i.putExtras(bundle_other);
					context.startActivity(i);
				}else{
					Global.getInstance().setEnforceRefreshData(true);
					// The app is not running, so the refresh flag is set and the app starts from
					// LoadingActivity instead.
					Intent i = new Intent(context, LoadingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "8用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			
		} else {
			Log.d(TAG, "9Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so reading it with getString would not
			// return its value.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	// 解析通知附加字段：channels[0]为类型，channels[1]为日历ID
	private int[] processCustomMessage(Context context, Bundle bundle) {
		String type = null;
		// Missing extras give null, which the JSONObject constructor rejects; the catch below
		// handles that.
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		int[] channels = new int[2];
		
		try {
			JSONObject extrasJson = new JSONObject(extras);
			// optString returns an empty string for an absent key, and parseInt then throws.
			type = extrasJson.optString("type");
			String id = extrasJson.optString("caledarId");
			
			Log.d(TAG, "..............type:"+type);
			Log.d(TAG, "..............id:"+id);
			
			// Parsing is in order, so a valid type with a bad id keeps the type, e.g.
			// {"type":"3","caledarId":"x"} gives {3, 0}.
			channels[0] = Integer.parseInt(type);
			channels[1] = Integer.parseInt(id);
		} catch (Exception e) {
			Log.e(TAG, "Unexpected: extras is not a valid json", e);
		}
		
		// extras that are missing or not JSON leave type 0, which falls back to news
		return channels;
	}
	
	/**
	 * Reports whether any of up to 100 running tasks has a top or base activity from the package
	 * "com.evrotix", stopping at the first match.
	 */
	private boolean isRunning(Context context) {
		//App 所在的包名（用于判断app是否已经退出运行了）
		String MY_PKG_NAME = "com.evrotix";
		boolean isAppRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if(info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
				isAppRunning = true;
				Log.i(TAG, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()="+info.baseActivity.getPackageName());
				break;
			}
		}
		
		return isAppRunning;
	}
}
