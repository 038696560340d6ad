/*
 * Scans a QR code from a camera photo. The camera opens at once and again on each scan tap, and
 * ZXing decodes the returned bitmap. A web address opens SpecialDetialActivity with sharing on;
 * any other text is shown on screen.
 */
package com.evrotix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.evrotix.util.Util;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 扫一扫：用相机拍下二维码并识别。网址打开专题详情，其他内容直接显示。
 */
public class ZxingActivity extends Activity {
	/**
	 * Request code that onActivityResult matches to pick out the camera's reply.
	 */
	private static final int REQUEST_CAMERA = 1;
	private ZxingActivity mySelf = this;
	private TextView resultTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing);
		findViewById(R.id.title).setBackgroundResource(Util.isDay() ? R.drawable.title_bg : R.drawable.title_bg_night);
		resultTxt = (TextView) findViewById(R.id.result_txt);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});
		findViewById(R.id.scan_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		takePhoto();
	}

	private void takePhoto() {
		// 不给 EXTRA_OUTPUT：相机把照片作为 data 返回
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			resultTxt.setText("无法打开相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot or any other request is ignored, and the previous text stays.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK)
			return;
		// A missing intent, extras or bitmap all end in the not-found message.
		Bitmap bitmap = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		String text = bitmap == null ? null : decode(bitmap);
		if (text == null) {
			resultTxt.setText("未发现二维码，请重新扫描");
		} else if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(mySelf, SpecialDetialActivity.class);
			intent.putExtra("url", text);
			intent.putExtra("is_share", true);
			startActivity(intent);
			// Finishes, so that back from the page skips the scanner.
			finish();
		} else {
			resultTxt.setText(text);
		}
	}

	private String decode(Bitmap bitmap) {
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// One ARGB int per pixel, row by row with a stride equal to the width; a 160 by 120 bitmap
		// gives 19200 values.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// TRY_HARDER spends more time searching the image; UTF-8 is the character set for the text
		// bytes in the code.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (Exception e) {
			return null;
		}
	}
}
