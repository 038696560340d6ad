/*
 * Tests the feedback screen for a logged-in user in night mode. Content that is too short is
 * refused. A photo picked in ChoosePhotosActivity, from a PNG written to the app files directory,
 * replaces the upload button. A send then records the request URL with an interceptor, to check
 * that content and contact reach the server unaltered, and both fields are emptied. The two
 * activity results are passed by hand with receiveResult: the chooser first, then its result
 * forwarded to the feedback screen. The @After method stores day mode again.
 */
package com.evrotix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evrotix.R;
import com.evrotix.UserTest;
import com.evrotix.cc.Const;
import com.evrotix.util.DiskCache;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FeedbackQuestionActivityTest extends UserTest {

	@After
	public void day() {
		DiskCache.getInstance().store(Const.NIGHT_KEY, "day");
	}

	@Test
	public void sendFeedbackWithAPhotoShown() throws Exception {
		login("lisi", "abc123");
		// Night mode is stored before the screen opens, so the root view ll must show the night
		// background 0xFF444444.
		DiskCache.getInstance().store(Const.NIGHT_KEY, "night");
		FeedbackQuestionActivity fb = open(FeedbackQuestionActivity.class, null);
		assertEquals(0xFF444444, ((ColorDrawable) fb.findViewById(R.id.ll).getBackground()).getColor());
		View send = fb.findViewById(R.id.txt_right);
		// One character is under the two-character minimum, so send only toasts the rule.
		type(fb, R.id.edit_content, "好");
		send.performClick();
		assertEquals("反馈内容不能少于2个字", toast());

		// a photo from the gallery through ChoosePhotosActivity
		fb.findViewById(R.id.upload_photos).performClick();
		// The request is taken from the shadow, and its intent is kept so the result can later be
		// delivered as the answer to that request.
		ShadowActivity.IntentForResult choose = shadowOf(fb).getNextStartedActivityForResult();
		ChoosePhotosActivity chooser = open(ChoosePhotosActivity.class, choose.intent);
		ShadowActivity.IntentForResult gallery = shadowOf(chooser).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
		FileOutputStream out = new FileOutputStream(photo);
		// A real 60 by 40 PNG is written so the chooser has an image to decode. The stream is
		// closed before the file uri is handed over.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(chooser).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The chooser finishes once it has the picked uri, so its result code and intent are ready
		// to forward.
		assertTrue(chooser.isFinishing());
		shadowOf(fb).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(View.GONE, fb.findViewById(R.id.upload_photos).getVisibility());
		final ImageView shown = (ImageView) fb.findViewById(R.id.img_upload_photos);
		assertEquals(View.VISIBLE, shown.getVisibility());
		// Waits until the ImageView's drawable no longer comes from the placeholder image_default,
		// which means the photo has loaded.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.image_default;
			}
		});

		// what the server is sent: the contact whole, signs included
		final HttpUrl[] sent = new HttpUrl[1];
		// Keeps the URL of every request made while it is registered, so sent[0] holds the last
		// one. The array gives the anonymous class a slot it can write.
		Interceptor record = new Interceptor() {
			public Response intercept(Chain chain) throws IOException {
				sent[0] = chain.request().httpUrl();
				return chain.proceed(chain.request());
			}
		};
		interceptors().add(record);
		type(fb, R.id.edit_content, "希望文章能调大字号");
		// '+', '&' and '#' would change a query string if sent raw. queryParameter decodes, so
		// equality shows they were escaped and kept.
		type(fb, R.id.edit_contact, "a+b@example.com&#2");
		send.performClick();
		waitFor(toastIs("反馈成功."));
		// Removed once the success toast has come, so sent[0] stays as recorded.
		interceptors().remove(record);
		assertEquals("a+b@example.com&#2", sent[0].queryParameter("contactInformation"));
		assertEquals("希望文章能调大字号", sent[0].queryParameter("content"));
		// A successful send clears both fields.
		assertEquals("", ((EditText) fb.findViewById(R.id.edit_content)).getText().toString());
		assertEquals("", ((EditText) fb.findViewById(R.id.edit_contact)).getText().toString());
	}
}
