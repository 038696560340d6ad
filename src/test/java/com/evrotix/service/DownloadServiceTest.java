/*
 * Tests the update path. With the stub server reporting V4.2, LoadingActivity asks whether to
 * update, and the positive button starts DownloadService. The service's notification ends with an
 * install intent for the downloaded APK, whose bytes must equal the stub server's file, and then
 * the start goes on to AdActivity. Robolectric's package manager gets the same signatures for the
 * installed app and for the archive path. The @After method sets the server back to V4.1 after
 * each test, whatever its outcome.
 */
package com.evrotix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import com.evrotix.AppTest;
import com.evrotix.LoadingActivity;
import com.evrotix.R;
import com.evrotix.ui.activity.AdActivity;
import com.evrotix.util.Util;

import stubserver.StubServer;

/** A newer version on the server: the start asks, 确定 downloads the APK with a notification that installs it, and the app goes on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends AppTest {

	@After
	public void sameVersion() {
		StubServer.setConfig("version", "V4.1");
	}

	@Test
	public void newerVersionAskedThenDownloadedAndInstalledFromTheNotification() throws Exception {
		// The server version is changed before LoadingActivity is built, because the check runs
		// during the start.
		StubServer.setConfig("version", "V4.2");
		final Application app = RuntimeEnvironment.getApplication();
		// the device's part: the app is signed, and the downloaded file reads as this app signed alike
		Signature[] signed = { new Signature("30820122") };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.evrotix").signatures = signed;
		PackageInfo apk = new PackageInfo();
		apk.packageName = "com.evrotix";
		apk.signatures = signed;
		// The archive info is keyed by this exact path, and the install intent's data is compared
		// with it below, so it must be where the service writes the APK.
		String path = Util.getCacheDir() + "evrotix.apk";
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(path, apk);

		// The controller is not kept, since the dialog is found through ShadowAlertDialog.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新版的客户端，是否现在就更新？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		run(200);

		// The positive button only requests the service, and Robolectric does not run it. The test
		// therefore builds the service from the recorded intent and delivers one start command
		// (flags 0, start id 1).
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download runs asynchronously, so the test waits until the notification with this id
		// carries a content intent with a data uri.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Notification n = shadowOf(nm).getNotification(198501204);
				return n != null && n.contentIntent != null && shadowOf(n.contentIntent).getSavedIntent().getData() != null;
			}
		});
		Notification n = shadowOf(nm).getNotification(198501204);
		// The label lives in the notification's RemoteViews, so apply inflates them to read the
		// text.
		TextView label = (TextView) n.contentView.apply(app, null).findViewById(R.id.down_tv);
		assertEquals("下载完成,点击安装!", label.getText().toString());
		Intent install = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(path, install.getData().getPath());
		// Compares the stub server's file and the downloaded one byte for byte, reading both files
		// whole.
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/www/download/evrotix.apk").toPath()),
				Files.readAllBytes(new File(path).toPath())));

		next(AdActivity.class); // and the app goes on
	}
}
