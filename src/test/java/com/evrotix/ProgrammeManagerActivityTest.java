/*
 * Tests the schedule screens against a fresh DBManager put into Global. A programme is written
 * through the date wheels and the reminder dialog, then saved with one exact alarm at the chosen
 * time minus the reminder lead. The alarm fires into a notification that opens the programme's
 * detail, and an edit moves the alarm. Signed-in saves are synced, and the server entry's detail
 * can take its own reminder. Static fields of the screens are reset after each test because they
 * outlive it.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.example.widget.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Programmes written, reminded and synced; a server entry shown and reminded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgrammeManagerActivityTest extends AppTest {
	/**
	 * Same format as the date field, used to parse the field back into milliseconds for expected
	 * alarm times.
	 */
	static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	DBManager oldDb;

	@Before
	public void database() {
		// the programme screens work on the database that the app's start opens
		oldDb = Global.getInstance().getDBManager();
		Global.getInstance().setDBManger(new DBManager(RuntimeEnvironment.getApplication()));
		// selectDate is static, so a value left by another test would reach the new screen.
		ProgrammeManagerActivity.selectDate = "";
	}

	@After
	public void restore() {
		Global.getInstance().setDBManger(oldDb);
		Global.getInstance().setEncryption("");
		Global.getInstance().setUserid(0);
		ProgrammeManagerActivity.selectDate = "";
		ProgrammeManagerActivity.nowTime = "";
		MainBoardActivity.viewId = "news";
	}

	static ProgrammeManagerActivity manager(int id, int userid) {
		// id 0 gives the new-programme title; an existing row id gives the edit title with that
		// row's date, as the tests below assert.
		return open(ProgrammeManagerActivity.class, new Intent().putExtra("id", id).putExtra("userid", userid));
	}

	/** Opens the wheels from the view, moves them a year ahead and confirms. */
	static void nextYear(View opener) {
		opener.performClick();
		View p = OldScreens.popup();
		// One item past the current year item moves the date into next year, so the programme and
		// its reminder lie ahead of now.
		OldScreens.wheel(p, R.id.year, ((WheelView) p.findViewById(R.id.year)).getCurrentItem() + 1);
		p.findViewById(R.id.submit).performClick();
		run(100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void programmeRemindsAndEdits() throws Exception {
		ProgrammeManagerActivity m = manager(0, 0);
		assertEquals("新建日程", ((TextView) m.findViewById(R.id.pro_man_title)).getText().toString());
		// the wheels open on now, each showing its value
		m.findViewById(R.id.pro_date_et).performClick();
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		assertTrue(OldScreens.showValues(OldScreens.popup(), R.id.year, R.id.month, R.id.day, R.id.hour, R.id.minute));
		OldScreens.popup().findViewById(R.id.submit).performClick();
		run(100);
		// The wheels have no seconds, so the field ends in :00.
		assertEquals(now + ":00", ((TextView) m.findViewById(R.id.pro_date_et)).getText().toString());

		nextYear(m.findViewById(R.id.pro_date_et));
		final String date = text(m, R.id.pro_date_et);
		((TextView) m.findViewById(R.id.pro_title_et)).setText("体检");
		((TextView) m.findViewById(R.id.pro_content_et)).setText("空腹");
		m.findViewById(R.id.tips_linearlay).performClick();
		// Item 0 of the reminder list is 30分钟前, half an hour before the programme.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("30分钟前", ((TextView) m.findViewById(R.id.tips_content_txt)).getText().toString());
		OldScreens.find(m.getWindow().getDecorView(), "保存").performClick();
		assertEquals("添加日程成功", toast());
		assertTrue(m.isFinishing());

		// one exact alarm, half an hour ahead of the programme
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(1, set.size());
		ScheduledAlarm alarm = set.get(0);
		// Expected trigger: the programme time parsed with DF minus 30 * 60 * 1000 = 1,800,000 ms.
		assertEquals(DF.parse(date).getTime() - 30 * 60 * 1000, alarm.getTriggerAtMs());
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
		assertEquals(0, alarm.getIntervalMs());

		// it fires: the notification opens the programme
		alarm.operation.send();
		// Sending the alarm's PendingIntent does what the alarm firing would do, and the
		// notification is read after a short run.
		run(200);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("体检", shadowOf(n).getContentTitle().toString());
		// The notification's content intent is opened as a plain activity start; it carries the
		// programme id read further down.
		final ProgrammeDetailActivity d = open(ProgrammeDetailActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(d.getWindow().getDecorView()).contains("体检|" + date + "|空腹");
			}
		});
		// The detail of a local programme hides the reminder block; a server entry's detail shows
		// it (second test).
		assertEquals(View.GONE, d.findViewById(R.id.calendar_tips_layout).getVisibility());

		// editing the title and reminder moves the alarm
		int id = d.getIntent().getIntExtra("id", 0);
		m = manager(id, 0);
		assertEquals("编辑日程", ((TextView) m.findViewById(R.id.pro_man_title)).getText().toString());
		assertEquals(date, ((TextView) m.findViewById(R.id.pro_date_et)).getText().toString());
		((TextView) m.findViewById(R.id.pro_title_et)).setText("复查");
		m.findViewById(R.id.tips_linearlay).performClick();
		// Item 1 of the reminder list gives a trigger one day before the programme, computed with
		// Calendar below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		OldScreens.find(m.getWindow().getDecorView(), "保存").performClick();
		assertEquals("编辑日程成功", toast());
		set = alarms().getScheduledAlarms();
		assertEquals(1, set.size());
		// The alarm intent carries the title as its action, so the new title with a count of 1
		// shows the alarm was replaced, not added.
		assertEquals("复查", shadowOf(set.get(0).operation).getSavedIntent().getAction());
		Calendar c = Calendar.getInstance();
		c.setTime(DF.parse(date));
		c.add(Calendar.DATE, -1);
		// Adding -1 to DATE keeps the time of day and steps back one calendar day.
		assertEquals(c.getTimeInMillis(), set.get(0).getTriggerAtMs());
	}

	@Test
	public void syncedProgrammeShownAndReminded() throws Exception {
		// A token and a user id make the save sync to the server.
		Global.getInstance().setEncryption("tok-zhangsan");
		Global.getInstance().setUserid(1);
		ProgrammeManagerActivity m = manager(0, 1);
		nextYear(m.findViewById(R.id.pro_date_et));
		String date = text(m, R.id.pro_date_et);
		((TextView) m.findViewById(R.id.pro_title_et)).setText("年会");
		OldScreens.find(m.getWindow().getDecorView(), "保存").performClick();
		waitFor(toastIs("添加成功，并已同步！"));
		// The local row with _id 1 keeps the server's pid, which opens the server entry's detail.
		Map<String, Object> row = Global.getInstance().getDBManager().getProgrammeModelById(1).get(0);
		final int pid = (Integer) row.get("pid");

		// edited while logged in: the server's entry follows
		m = manager(1, 1);
		((TextView) m.findViewById(R.id.pro_title_et)).setText("年会彩排");
		OldScreens.find(m.getWindow().getDecorView(), "保存").performClick();
		waitFor(toastIs("编辑成功，并已同步！"));

		// id 0 with a pid opens the entry as the server holds it, so the edited title shows the
		// edit was synced.
		final ProgrammeDetailActivity d = open(ProgrammeDetailActivity.class, new Intent().putExtra("id", 0).putExtra("pid", pid));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(d.getWindow().getDecorView()).contains("年会彩排|");
			}
		});
		// The detail shows only the yyyy-MM-dd part, the first ten characters of the field.
		assertEquals(date.substring(0, 10), ((TextView) d.findViewById(R.id.pro_date)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.calendar_tips_layout).getVisibility());

		// a reminder for the server entry
		nextYear(d.findViewById(R.id.calendar_tips_layout));
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(1, set.size());
		Intent fired = shadowOf(set.get(0).operation).getSavedIntent();
		assertEquals("年会彩排", fired.getAction());
		// A reminder for a server entry is marked with type sys and carries the pid as its id
		// extra.
		assertEquals("sys", fired.getType());
		assertEquals(pid, fired.getIntExtra("id", 0));
		assertEquals(ShadowAlarmManager.WINDOW_EXACT, set.get(0).getWindowLengthMs());
		assertEquals("提醒时间：" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(set.get(0).getTriggerAtMs()), toast());
	}

	/** Back from January of next year to this year: the wheels read from now again. */
	@Test
	public void wheelsBackToThisYear() {
		ProgrammeManagerActivity m = manager(0, 0);
		m.findViewById(R.id.pro_date_et).performClick();
		View p = OldScreens.popup();
		// Wheel items are indexes: year 1 is next year, month 0 January, day 4 the fifth; going
		// back to year 0 must bring every wheel back to now.
		OldScreens.wheel(p, R.id.year, 1);
		OldScreens.wheel(p, R.id.month, 0);
		OldScreens.wheel(p, R.id.day, 4);
		OldScreens.wheel(p, R.id.year, 0);
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		p.findViewById(R.id.submit).performClick();
		run(100);
		assertEquals(now + ":00", text(m, R.id.pro_date_et));
	}

	/** A reminder picked for a server entry that could not load sets nothing. */
	@Test
	public void reminderWithoutEntry() {
		StubServer.setDown(true);
		ProgrammeDetailActivity d = open(ProgrammeDetailActivity.class, new Intent().putExtra("id", 0).putExtra("pid", 3));
		waitFor(toastIs("好像出现了一点小问题，请稍后再试~~"));
		nextYear(d.findViewById(R.id.calendar_tips_layout));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	@Test
	public void olderDatabaseKeepsEveryProgramme() {
		// a programme of the app's older database, kept without a description
		Context app = RuntimeEnvironment.getApplication();
		// Starts from no file, so the table created below is the only programme table there.
		app.deleteDatabase("evrotix.db");
		SQLiteDatabase old = app.openOrCreateDatabase("evrotix.db", 0, null);
		old.execSQL("CREATE TABLE programme(_id INTEGER PRIMARY KEY AUTOINCREMENT, pid INTEGER, title varchar, descs varchar,"
				+ " createdt Date, pushdt Date, contents varchar, state INTEGER, tipsdate)");
		old.execSQL("INSERT INTO programme (pid, title, descs, state) VALUES (0, '体检', '', 0)");
		old.setVersion(99);
		old.close();
		// The row written without a description must still be read back, with its title, by a new
		// DBManager on this file.
		assertEquals("体检", new DBManager(app).getProgrammeModelById(1).get(0).get("title"));
	}

	static Callable<Boolean> toastIs(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// showedToast looks at every toast shown so far, not only the latest, so a wait
				// still passes after a later toast has covered it.
				return ShadowToast.showedToast(text);
			}
		};
	}
}
