/*
 * Tests the article picture screen under Robolectric. A successful download saves the picture to
 * the app's download directory and to a fake media gallery, and the share and back buttons follow.
 * A picture missing on the server makes the save report failure. Gallery is a ContentProvider
 * registered under the "media" authority. Its insert appends id 1 to the uri it gets, and every
 * query returns a one-row cursor whose _data column names a cache file. install() must run before
 * the screen saves, so that writes to PICTURE land in that file and the test can decode them
 * afterwards.
 */
package com.evrotix.news.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.evrotix.AppTest;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.UserTest;
import com.evrotix.util.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The picture of an article, saved to the download folder and the gallery, and shared. */
@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest extends AppTest {

	/** The phone's gallery (MediaStore): a picture is written to a file that a query of its uri names in _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * PICTURE ends in id 1, the id that insert appends, so an insert into the images table
		 * returns the uri that install() binds to a file.
		 */
		public static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");

		/**
		 * The provider is registered and the output stream for PICTURE is bound before any save.
		 * The stream is opened at once, so the cache file exists from this call on.
		 */
		public static void install() throws FileNotFoundException {
			Robolectric.setupContentProvider(Gallery.class, "media");
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(PICTURE,
					new FileOutputStream(file(PICTURE)));
		}

		/**
		 * The name comes from the uri's numeric id: PICTURE (id 1) maps to gallery1.jpg in the app
		 * cache directory. parseId throws for a uri whose last segment is not a number.
		 */
		public static File file(Uri uri) {
			return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + ContentUris.parseId(uri) + ".jpg");
		}

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, 1);
		}

		/**
		 * Projection, selection and order are ignored: every query gets a single _data row, so the
		 * lookup of a media uri resolves to its cache file.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { file(uri).getPath() });
			return c;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	@Test
	public void pictureSavedAndShared() throws Exception {
		Gallery.install();
		// The id "1" selects the stub article that the screen loads.
		Intent article = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("id", "1");
		open(NewsDetailActivity.class, article); // the share text comes from the article
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("image", "http://i.newsportal.example/static/n1.png");
		// setup() runs the activity through resume, and the window focus change is delivered in
		// addition, as a shown window would receive it.
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().windowFocusChanged(true).get();
		a.findViewById(R.id.ib_down).performClick();
		// The save finishes asynchronously, so the test polls until the success toast shows
		// instead of asserting right after the click.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "图片已下载到手机相册！".equals(toast());
			}
		});
		// Exactly one file is expected in the download directory, so a file already there would
		// break the count. listFiles returns null if the directory does not exist.
		File[] saved = new File(Util.getDownDir()).listFiles();
		assertEquals(1, saved.length);
		// Checks that the saved file decodes to an image 64 pixels wide, not merely that a file
		// exists.
		assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
		// The gallery copy only has to decode. It is read from the file that install() bound to
		// PICTURE.
		assertTrue(BitmapFactory.decodeFile(Gallery.file(Gallery.PICTURE).getPath()) != null);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is checked: the media scan request must be the last one sent
		// after the save.
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());

		// Share and back are clicked in this order. Only back is asserted, through the finishing
		// state.
		a.findViewById(R.id.ib_share).performClick();
		a.findViewById(R.id.ib_back).performClick();
		assertTrue(a.isFinishing());
	}

	/**
	 * Unlike the first test, Gallery.install() is not called here.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: an error page gives no picture
	public void pictureMissingOnServerFailsTheSave() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class);
		intent.putExtra("image", "http://i.newsportal.example/static/none.png");
		ImageActivity a = Robolectric.buildActivity(ImageActivity.class, intent).setup().windowFocusChanged(true).get();
		a.findViewById(R.id.ib_down).performClick();
		waitFor(UserTest.toastIs("图片保存失败！"));
	}
}
