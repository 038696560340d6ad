/*
 * Handles JPush broadcasts by comparing the intent action against the JPushInterface constants in
 * order. Registration, custom-message, notification-received and rich-push actions are only
 * logged. A notification tap parses the "type" and "caledarId" extras and opens one screen per
 * type: 1 news, 2 gallery, 3 subject, 4 special, anything else a refresh. isRunning decides
 * between CLEAR_TOP launches plus a main-board resume while the app is running, and plain new-task
 * launches plus LoadingActivity when it is not.
 */
package com.evrotix.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.evrotix.FigureShowDetailsActivity;
import com.evrotix.LoadingActivity;
import com.evrotix.NewsDetailActivity;
import com.evrotix.NewsRelatedActivity;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.cc.Global;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The bundle is printed before any branch, so every branch, including the unhandled one,
		// expects intent extras to be present.
		Log.d(TAG, "1onReceive - " + intent.getAction() + ", extras: "+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "2接收Registration Id : " + regId);
					
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "4接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "5接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "6接收到推送下来的通知的ID: " + notifactionId);
		
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "7用户点击打开了通知");
            
			//扩展类型 1 文章 2 图集 3专题
			String type=null,id = null;
			
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				// If the extras string is not valid JSON, the catch leaves type null, so the tap
				// opens nothing.
				JSONObject  extrasJson=new JSONObject(extras);
				// A missing type stays null, so nothing is opened for it.
				type =extrasJson.optString("type", null);
				// optString returns "" when caledarId is absent, so id is never null once parsing
				// succeeds.
				id =extrasJson.optString("caledarId");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(null!=type&&isRunning(context))
			{
				 Log.d(TAG, "应用已经启动了");
				
					// 打开自定义的Activity
					if(Integer.parseInt(type)==4)
					{
							Intent specialIntent = new Intent(context, SpecialDetialActivity.class);
				            // NEW_TASK is needed to start an activity from a receiver context;
				            // CLEAR_TOP removes activities above an existing instance in the
				            // running app.
				            specialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            // For type 4 the id is passed as the "url" extra, and is_share is set
				            // to true.
				            specialIntent.putExtra("url", id);
				            specialIntent.putExtra("is_share", true);
				            context.startActivity(specialIntent);
						}else if(Integer.parseInt(type)==3)
						{
					            Intent subjectIntent = new Intent(context, NewsRelatedActivity.class);
							    Bundle data = new Bundle();
							    subjectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							    data.putString("subjectId",id);
							    data.putString("title", "专题");
							    subjectIntent.putExtras(data);
							    context.startActivity(subjectIntent);
						}else if(Integer.parseInt(type)==2)
						{
								Intent graphicsIntent = new Intent(context, FigureShowDetailsActivity.class);
								// Resets the gallery's static Index to 0 before launch. The id is
								// converted with Integer.valueOf, so "123" gives 123, while ""
								// throws.
								FigureShowDetailsActivity.Index=0;
								Bundle graphicsData = new Bundle();
								graphicsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								graphicsData.putInt("id",Integer.valueOf(id));
						        graphicsIntent.putExtras(graphicsData);
								context.startActivity(graphicsIntent);
						}else if(Integer.parseInt(type)==1)
						{
							Intent newsIntent = new Intent(context, NewsDetailActivity.class);
				            Bundle data = new Bundle();
				            newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            data.putString("id",id);
				            // createDt is put explicitly as null, so the key exists but has no
				            // value.
				            data.putString("createDt",null);
				            newsIntent.putExtras(data);
				            context.startActivity(newsIntent);
						}
						else
						{
							// Any other number, for example 5, sets the forced-refresh flag and
							// asks the main board to resume without starting a new screen.
							Global.getInstance().setEnforceRefreshData(true);/* 通知主窗口 强制更新数据*/
							Global.getInstance().sendMainBoardResume();
						}
				
			}else if(null!=type){
				 Log.d(TAG, "应用还没有启动！！！！！");
				 if(Integer.parseInt(type)==4)
					{
							Intent specialIntent = new Intent(context, SpecialDetialActivity.class);
				            specialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            specialIntent.putExtra("url", id);
				            specialIntent.putExtra("is_share", true);
				            context.startActivity(specialIntent);
						}else if(Integer.parseInt(type)==3)
						{
					            Intent subjectIntent = new Intent(context, NewsRelatedActivity.class);
							    Bundle data = new Bundle();
							    subjectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							    data.putString("subjectId",id);
							    data.putString("title", "专题");
							    subjectIntent.putExtras(data);
							    context.startActivity(subjectIntent);
						}else if(Integer.parseInt(type)==2)
						{
								Intent graphicsIntent = new Intent(context, FigureShowDetailsActivity.class);
								FigureShowDetailsActivity.Index=0;
								Bundle graphicsData = new Bundle();
								graphicsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								graphicsData.putInt("id",Integer.valueOf(id));
						        graphicsIntent.putExtras(graphicsData);
								context.startActivity(graphicsIntent);
						}else if(Integer.parseInt(type)==1)
						{
							Intent newsIntent = new Intent(context, NewsDetailActivity.class);
				            Bundle data = new Bundle();
				            newsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				            data.putString("id",id);
				            data.putString("createDt",null);
				            newsIntent.putExtras(data);
				            context.startActivity(newsIntent);
						}
						else
						{
							// With the app not running, the refresh flag is set before
							// LoadingActivity starts.
							Global.getInstance().setEnforceRefreshData(true);/* 通知主窗口 强制更新数据*/
				            Intent loadingIntent = new Intent(context, LoadingActivity.class);
				            loadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(loadingIntent);
						}
				
			}
		
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "8用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
		
		} else {
			Log.d(TAG, "9Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的intent extra数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it is read with getInt; all other keys
			// go through getString, which yields null for non-string values.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 解析自定义消息中的类型和id
	private int[] processCustomMessage(Context context, Bundle bundle) {
		// Returns the type and id as ints, or null only when an exception occurs before type is
		// assigned. A later failure returns a partly filled array, e.g. type "2" with id "" gives
		// [2, 0].
		String type=null;
		String id = null;
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		
		
		int[] typeAndId = new int[2];
		try {
			JSONObject  extrasJson=new JSONObject(extras);
			
		    type =extrasJson.optString("type");
		    id =extrasJson.optString("caledarId");
		   Log.d(TAG, "..............type:"+type);
		   Log.d(TAG, "..............id:"+id);
		   
		   typeAndId[0] = Integer.parseInt(type);
		   typeAndId[1] = Integer.parseInt(id); 
		
			
		} catch (Exception e) {
			Log.e(TAG, "Unexpected: extras is not a valid json", e);
		}
		
		if(type==null)
		{
			typeAndId=null;
		}
		
		return typeAndId;
	}

	
	//判断程序是否开启
	private boolean isRunning(Context context) {

		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE); 
		// Scans at most 100 tasks and stops at the first whose top or base activity belongs to the
		// com.evrotix package.
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100); 
		boolean isAppRunning = false; 
		String MY_PKG_NAME = "com.evrotix"; 
		for (ActivityManager.RunningTaskInfo info : list) { 
		    if (info.topActivity.getPackageName().equals(MY_PKG_NAME) || info.baseActivity.getPackageName().equals(MY_PKG_NAME)) { 
		    isAppRunning = true; 
		    Log.i(TAG, info.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + info.baseActivity.getPackageName()); 
		    break; 
		    } 
		   }
		
		return isAppRunning;
		
	}
}
