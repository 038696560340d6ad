/*
 * Tests the user's profile screen: name and phone validation on save, a new head picture taken by
 * the camera and uploaded, and logging out. The nested provider answers the screen's media-store
 * queries with one file the test writes. A JPEG picture and then a file that is not a picture are
 * fed back as camera results. A fresh login checks what the server kept.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.evrotix.cc.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // a file that is no picture does not decode
public class BasicActivityTest extends UserTest {

	/** The phone's media store: every picture in it is the one file the camera saved last. */
	public static class Media extends ContentProvider {
		/**
		 * Must be set before the screen queries the provider, because query returns its path for
		 * every picture.
		 */
		static File photo;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Any inserted picture gets the id "1" appended to the given uri.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		/**
		 * Whatever the uri or selection, the cursor holds exactly one row, with the path of the
		 * file in photo.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Fills both fields, taps save and waits until the latest toast is the expected one, so each
	 * call checks one validation outcome.
	 */
	private static void save(Activity basic, String name, String phone, String toast) {
		type(basic, R.id.name_txt, name);
		type(basic, R.id.tel_txt, phone);
		basic.findViewById(R.id.save_btn).performClick();
		waitFor(toastIs(toast));
	}

	@Test
	public void editSaveNewPictureAndLogOut() throws Exception {
		// newUser's result is the login name, which the profile text must contain.
		String name = newUser("赵六", "pw6666");
		login(name, "pw6666");
		BasicActivity basic = open(BasicActivity.class, null);
		String shown = texts(basic.getWindow().getDecorView());
		// Texts are collected depth first, so the back label, the user's name and the points line
		// come first in this order.
		assertTrue(shown, shown.startsWith("返回|赵六|积分：0 分|") && shown.contains(name));
		// Checks run in order: an empty name, then an empty phone, then a phone that is too short.
		// Only the last call passes all three.
		save(basic, "", "13900000006", "姓名不能为空");
		save(basic, "赵六六", "", "手机不能为空");
		save(basic, "赵六六", "139000", "手机格式不正确");
		save(basic, "赵六六", "13900000006", "修改成功");
		assertTrue(basic.isFinishing());
		assertEquals("赵六六", Global.getInstance().getUsername());
		assertEquals("13900000006", basic.getSharedPreferences("evrotix_login", 0).getString("phone", ""));

		// a new picture from the camera: 300 x 200, cut square and uploaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers Media under the media store's authority, so the screen's insert and query
		// reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		basic = open(BasicActivity.class, null);
		basic.findViewById(R.id.user_head_view).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.take_photo_btn).performClick();
		run(100);
		// The photo action starts the camera for a result, and this intent is the one answered
		// below.
		ShadowActivity.IntentForResult camera = shadowOf(basic).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Media.photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		Media.photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(Media.photo);
		// A 300 x 200 picture. It is cut square, and the check further down expects 200 x 200 from
		// the server.
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(basic).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitFor(toastIs("头像更改成功！"));
		// a picture file that does not decode is refused
		FileOutputStream bad = new FileOutputStream(Media.photo);
		bad.write("no picture".getBytes());
		bad.close();
		shadowOf(basic).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Read at once without waiting, because the refusal toast is shown before any upload.
		assertEquals("选择图片文件不正确", toast());
		// the server keeps it as the user's picture, which the next login reads
		logOut();
		login(name, "pw6666");
		assertEquals("赵六六", Global.getInstance().getUsername()); // the server kept the edit
		// The picture is fetched from the address the login returned, to prove the server stored
		// the cropped upload.
		InputStream in = new URL(Global.getInstance().getUserimg()).openStream();
		Bitmap pic = BitmapFactory.decodeStream(in);
		in.close();
		assertEquals(200, pic.getWidth());
		assertEquals(200, pic.getHeight());

		// 退出: logged out, nothing saved for the next start
		basic = open(BasicActivity.class, null);
		View exit = byText(basic.getWindow().getDecorView(), "退出登录");
		exit.performClick();
		confirm("确定要退出吗？");
		// After confirming, the next screen started is the login screen.
		assertEquals(LoginActivity.class.getName(), started());
		assertEquals("", Global.getInstance().getEncryption());
		assertEquals("", Global.getInstance().getUserimg());
		SharedPreferences spf = basic.getSharedPreferences("evrotix_login", 0);
		// The saved credentials are cleared, so the next start has nothing to log in with.
		assertEquals("", spf.getString("loginname", ""));
		assertEquals("", spf.getString("password", ""));
		assertEquals(0, spf.getInt("logintype", -1));
	}
}
