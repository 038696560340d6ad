/*
 * Downloads a new app package in the background and reports its progress through one status-bar
 * notification. onCreate builds the notification with a progress bar, then starts a worker thread
 * that passes the URL from Global and the handler to HttpDownloader. The handler then receives
 * status messages and updates the shared notification for each code. On completion it checks the
 * saved file's package name and signing certificates against the installed app before broadcasting
 * the saved path and offering an install prompt. The notification, the downloader and
 * downPbMaxLength are fields shared between the worker thread and the handler callbacks.
 */
package com.evrotix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.util.HttpDownloader;

import java.io.File;
import java.util.Arrays;

public class DownloadService extends Service{
	private Notification mNotification = null;
	private HttpDownloader downloader;
	private NotificationManager mNotifyManager = null;
	/**
	 * Total size from the code-0 message, used both as the progress bar maximum and as the divisor
	 * for the percentage text.
	 */
	int downPbMaxLength = 0;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so returning null means no client can bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mNotification = new Notification();
		mNotification.icon = R.drawable.sml_icon;
		mNotification.tickerText = "下载新版i晨光新闻客户端";
		mNotifyManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

		mNotification.contentView = new RemoteViews(getPackageName(),
				R.layout.download_notify);
		// The bar shows 0 of 100 until the code-0 message replaces the maximum with the real total
		// size.
		mNotification.contentView.setProgressBar(R.id.down_pb, 100, 0, false);

		new Thread(new DownloadRunnable()).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// System.exit ends the whole app process, not just this service.
		System.exit(0);
	}

	/**
	 * Returns true only when the archive at path declares this app's package name and its
	 * signature array equals the installed app's, element by element in the same order; missing
	 * archive info, missing signatures or a failed lookup all give false.
	 */
	private boolean isSignedLikeThisApp(String path) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	class DownloadRunnable implements Runnable {

		@Override
		public void run() {
			// Assigned on the worker thread, and later read by the handler through getSavedPath
			// when the download finishes.
			downloader = new HttpDownloader();
			Log.d(toString(), "download :"
					+ Global.getInstance().getNewApkUrl());
			downloader.download(Global.getInstance().getNewApkUrl(), null,
					handler);
		}

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Each message first resets the tap action to an intent with no target; only the
			// verified apk branch below swaps in the install intent.
			mNotification.contentIntent = PendingIntent.getActivity(
					DownloadService.this, 0, new Intent(), 0);

			// 0: total size known, -1: download error, 1: progress, 2: finished
			switch (msg.what) {
			case 0:
				downPbMaxLength = msg.arg1;
				mNotification.contentView.setProgressBar(R.id.down_pb,
						downPbMaxLength, 0, false);
				mNotifyManager.notify(198501204, mNotification);
				break;

			case -1:

				mNotification.contentView.setTextViewText(
						R.id.down_tv, "新版i晨光下载异常，请检查网络是否正常");

				mNotifyManager.notify(198501204, mNotification);
				break;

			case 1:

				mNotification.flags = Notification.FLAG_AUTO_CANCEL;

				// Integer math: 512 bytes of a 2048-byte total gives 512*100/2048 = 25, shown as
				// 25%.
				mNotification.contentView.setTextViewText(
						R.id.down_tv, "新版i晨光下载中(" + msg.arg1 * 100
						/ downPbMaxLength + "%)");
				
				mNotification.contentView.setProgressBar(R.id.down_pb,
						downPbMaxLength, msg.arg1, false);

				mNotifyManager
				.notify(198501204, mNotification);

				break;
			case 2:
				// A missing path or a failed signature check shows the error text and skips both
				// the broadcast and the install prompt.
				if (downloader.getSavedPath() == null
						|| !isSignedLikeThisApp(downloader.getSavedPath())) {
					mNotification.contentView.setTextViewText(
							R.id.down_tv, "新版i晨光下载异常，请检查网络是否正常");
					mNotifyManager.notify(198501204, mNotification);
					break;
				}
				Intent broad = new Intent();
				broad.setAction("android.intent.action.ijoymain.update_done");
				broad.setPackage(getPackageName());
				// Receivers must read the path under this exact key spelling.
				broad.putExtra("savaPath", downloader.getSavedPath());

				sendBroadcast(broad);

				mNotification.contentView.setTextViewText(
						R.id.down_tv, "下载完成,点击安装!");
				mNotification.contentView.setProgressBar(R.id.down_pb,
						downPbMaxLength, downPbMaxLength,false);

				// For a path not ending in apk the finished text and bar are set, but the
				// notification is not posted again here.
				if (downloader.getSavedPath().endsWith("apk")) {

					Uri uri = Uri.fromFile(new File(downloader.getSavedPath()));                
					Intent installIntent = new Intent(Intent.ACTION_VIEW);            
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");            
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentIntent = PendingIntent.getActivity(DownloadService.this, 0, installIntent, 0);

					mNotifyManager.notify(198501204, mNotification);

				}
				break;
			}
		}
	};
}
