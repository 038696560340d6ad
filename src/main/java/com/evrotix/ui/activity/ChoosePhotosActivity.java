/*
 * Shows no layout of its own: it starts the system image picker once, turns the returned file or
 * content URI into a file path and finishes, handing the path back to its caller.
 */
package com.evrotix.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.evrotix.utils.UIUtils;

/**
 * 从相册选一张图片，把文件路径作为 url_path 返回；取消时不返回数据
 */
public class ChoosePhotosActivity extends Activity {
	private static final int REQUEST_PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After recreation the picker request is still pending, so starting another one would open
		// a second picker.
		if (savedInstanceState != null)
			return;
		try {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
		} catch (ActivityNotFoundException e) {
			UIUtils.showToast(this, "没有可用的相册");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
		String path = null;
		if (uri != null && "file".equals(uri.getScheme())) {
			path = uri.getPath();
		} else if (uri != null) {
			// A content URI is resolved by querying its DATA column; a null cursor or an empty
			// result leaves path null.
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst())
					path = cursor.getString(0);
				cursor.close();
			}
		}
		if (path != null) {
			setResult(RESULT_OK, new Intent().putExtra("url_path", path));
		} else if (uri != null) {
			UIUtils.showToast(this, "选择图片文件出错");
		}
		finish();
	}
}
