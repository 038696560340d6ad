/*
 * Checks that picking the largest size in the font dialog reaches an article that is already open.
 * The article is built, paused while the dialog runs, and on resume its WebView is given a script
 * that sets the body font to 22px. Before each test the Global database manager is swapped for a
 * new one, and after it the old one is put back.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 大/中/小 over an article set the size it is shown in. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeDialogTest extends AppTest {
	DBManager oldDb;

	@Before
	public void database() {
		oldDb = Global.getInstance().getDBManager();
		Global.getInstance().setDBManger(new DBManager(RuntimeEnvironment.getApplication()));
	}

	@After
	public void restore() {
		Global.getInstance().setDBManger(oldDb);
		// These fields of the article screen are static and outlive the test, so they are cleared
		// for the next one.
		NewsDetailActivity.font_size = "";
		NewsDetailActivity.isRefresh = false;
	}

	@Test
	public void largeFontForTheArticle() {
		ActivityController<NewsDetailActivity> c = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent().putExtra("id", 3)).setup();
		run(1000);
		c.pause();
		FontSizeDialog f = open(FontSizeDialog.class, null);
		f.findViewById(R.id.max_btn).performClick();
		assertTrue(f.isFinishing());
		c.resume();
		WebView web = (WebView) c.get().findViewById(R.id.web_view);
		assertEquals("javascript:document.body.style.fontSize='22px';", shadowOf(web).getLastLoadedUrl());
	}
}
