/*
 * Modal dialog that downloads one file and shows its progress. Callers set the URL, and optionally
 * the open flag and an outer Handler, before showing it; onCreate then starts a thread that runs
 * HttpDownloader.download with this dialog's handler. The handler turns status codes into progress
 * updates, an optional installer launch for package files, toasts and dismissal. The back key asks
 * for confirmation and, on yes, tells the downloader to stop.
 */
package com.evrotix.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotix.R;
import com.evrotix.util.HttpDownloader;

import java.io.File;

/**
 * 下载提示信息类
 * 
 */
public class DownloadDialog extends Dialog {
	private DownloadDialog mySelf = this;
	private TextView downPercentTxt;
	private ProgressBar downPb;
	private HttpDownloader downloader;
	/**
	 * Total size taken from the start message; it is the divisor for the percentage.
	 */
	int maxLength = 0;
	/**
	 * When true, a finished download whose path ends in apk or i is opened with the package
	 * installer.
	 */
	boolean isOpen = false;
	private Handler downDialogHanlder;
	String downloadUrl = "";

	public DownloadDialog(Context context) {
		super(context, R.style.dialog);
	}

	public void setDownDialogHanlder(Handler downDialogHanlder) {
		this.downDialogHanlder = downDialogHanlder;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_dialog);
		downPercentTxt = (TextView) findViewById(R.id.down_percent_txt);
		downPb = (ProgressBar) findViewById(R.id.down_pb);
		downloader = new HttpDownloader();
		// The download runs off the UI thread and reads downloadUrl there, so setDownloadUrl must
		// be called before the dialog is first shown.
		new Thread(new downloadRunable()).start();
	}

	class downloadRunable implements Runnable {
		@Override
		public void run() {
			Log.d("DownloadDialog", "downloadUrl:" + downloadUrl);
			downloader.download(downloadUrl, null, handler);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(this.toString(), "OnKEY DOWN:" + keyCode);
		// Only the back key raises the confirmation. Choosing yes sets the downloader's stop flag,
		// and choosing no just closes the prompt.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mySelf.getContext());
			builder.setTitle("提示");
			builder.setPositiveButton("是",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							downloader.setStop(true);
						}
					});
			builder.setNegativeButton("否",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setMessage("确定取消下载吗？");
			builder.show();
		}

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the dialog, and messages from the download thread are handled there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Log.d("下载中", "handleMessage:" + msg.what + "," + msg.arg1);
			switch (msg.what) {
			case 0:// 开始下载
				maxLength = msg.arg1;
				downPb.setMax(maxLength);
				break;
			case 1:// 下载中
				// Integer percent from bytes done: 512 of 2048 gives 512*100/2048 = 25%.
				downPercentTxt.setText("下载中(" + msg.arg1 * 100 / maxLength
						+ "%)");
				downPb.setProgress(msg.arg1);
				break;
			case 2:// 下载完成
				Log.d("DownloadDialog", "downloader savePath:" + downloader.getSavedPath());
				// The outer Handler is told of completion with what 2 before any installer launch
				// and the dismissal.
				if (downDialogHanlder != null) {
					Message outMsg = new Message();
					outMsg.what = 2;
					downDialogHanlder.sendMessage(outMsg);
				}
				// At most one of these two checks can pass, since they need different final
				// characters. FLAG_ACTIVITY_NEW_TASK lets the installer start from the dialog's
				// context.
				if (isOpen && downloader.getSavedPath().endsWith("i")) {
					Uri uri = Uri.fromFile(new File(downloader.getSavedPath()));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent
							.setDataAndType(uri,
									"application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mySelf.getContext().startActivity(installIntent);
				}
				if (isOpen && downloader.getSavedPath().endsWith("apk")) {
					Uri uri = Uri.fromFile(new File(downloader.getSavedPath()));
					Intent installIntent = new Intent(Intent.ACTION_VIEW);
					installIntent
							.setDataAndType(uri,
									"application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mySelf.getContext().startActivity(installIntent);
				}
				mySelf.dismiss();
				break;
			case -1:// 下载失败
				Toast failToast = Toast.makeText(mySelf.getContext().getApplicationContext(), "",
						20);
				failToast.setText("下载失败，检查网络是否正常?");
				failToast.show();
				mySelf.dismiss();
				break;
			// Closes without showing any message.
			case -2:
				mySelf.dismiss();
				break;
			// Reports missing external storage, then closes.
			case -101:
				Toast sdToast = Toast.makeText(mySelf.getContext().getApplicationContext(), "",
						20);
				sdToast.setText("NO SD CARD FOUND.");
				sdToast.show();
				mySelf.dismiss();
				break;
			}
		}
	};

	public boolean isOpen() {
		return isOpen;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
