/*
 * Tests ZxingActivity with pictures that the test hands back as the camera app's answer. The qr
 * method draws a real QR code into a Bitmap, and photo finds the screen's capture request and
 * answers it with that picture. A web address opens SpecialDetialActivity with sharing on and
 * closes the scanner. Other text appears in result_txt, and a blank picture gives the retry
 * message.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The camera app's picture of a QR code is decoded: a web address opens the page, other text is shown. */
@RunWith(RobolectricTestRunner.class)
public class ZxingActivityTest extends AppTest {

	@Test
	public void scanAddressTextAndNothing() throws Exception {
		ZxingActivity scan = open(ZxingActivity.class, new Intent());
		// A web address opens the special page with the same address, turns sharing on and closes
		// the scanner.
		photo(scan, qr("http://i.newsportal.example/jm/product.jsp?id=2"));
		Intent page = shadowOf(scan).getNextStartedActivity();
		assertEquals(SpecialDetialActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://i.newsportal.example/jm/product.jsp?id=2", page.getStringExtra("url"));
		assertTrue(page.getBooleanExtra("is_share", false));
		assertTrue(scan.isFinishing());

		scan = open(ZxingActivity.class, new Intent());
		photo(scan, qr("地铁三号线 首班车 6:00"));
		// Text that is not an address, Chinese and spaces included, is shown exactly as it was
		// encoded.
		assertEquals("地铁三号线 首班车 6:00", ((TextView) scan.findViewById(R.id.result_txt)).getText().toString());

		// 重新扫描 with a picture that holds no code
		scan.findViewById(R.id.scan_btn).performClick();
		// An all-white picture, with no code in it.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(0xFFFFFFFF);
		photo(scan, blank);
		assertEquals("未发现二维码，请重新扫描", ((TextView) scan.findViewById(R.id.result_txt)).getText().toString());
	}

	/** The camera app answers the screen's last capture request with the picture. */
	static void photo(Activity screen, Bitmap picture) {
		Intent capture = null;
		// Every started screen is drained and the last one kept, so the answer goes to the most
		// recent request, such as the one made after 重新扫描.
		for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null;)
			capture = i;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The picture goes back in the "data" extra, the extra a camera capture with no output
		// file uses for its picture.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	static Bitmap qr(String text) throws Exception {
		// The UTF-8 hint keeps Chinese text intact through encoding and decoding.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200,
				Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		// Set modules are painted opaque black and all other pixels opaque white, over the full
		// 200 × 200 picture.
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 200; x++)
				b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		return b;
	}
}
