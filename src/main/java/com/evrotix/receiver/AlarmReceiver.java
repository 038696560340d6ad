/*
 * Turns a reminder broadcast into a notification whose tap opens ProgrammeDetailActivity. The
 * broadcast type decides whether its id goes into the id extra or the pid extra, and the action
 * string becomes the title and ticker.
 */
package com.evrotix.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.evrotix.ProgrammeDetailActivity;
import com.evrotix.R;

/**
 * 日程提醒：action 是日程标题，extra id 是本地日程 id（type "user"）或服务器日程 pid（type "sys"）。
 * 通知点开日程详情。
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		int id = intent.getIntExtra("id", 0);
		boolean sys = "sys".equals(intent.getType());
		Intent detail = new Intent(context, ProgrammeDetailActivity.class);
		detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 两类 id 可能相同，用 action 区分各自的 PendingIntent
		detail.setAction(intent.getType());
		// A sys reminder passes its number as pid with id 0, and any other type passes it as id
		// with pid 0.
		detail.putExtra("id", sys ? 0 : id);
		detail.putExtra("pid", sys ? id : 0);
		// With FLAG_UPDATE_CURRENT, a later reminder with the same type and id updates the extras
		// of the existing pending intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, detail, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(intent.getAction())
				.setContentText("日程提醒")
				.setTicker(intent.getAction())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(NotificationCompat.DEFAULT_SOUND);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The type tag and the id together key the notification, so a repeat replaces the earlier
		// one while a user and a sys reminder with the same id stay apart.
		manager.notify(intent.getType(), id, builder.build());
	}
}
