package com.evrotix;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrotix.ui.activity.AdActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

	@Test
	public void splashAdThenHomeWithNews() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AdActivity ad = next(AdActivity.class);
		assertTrue(texts(ad.getWindow().getDecorView()), texts(ad.getWindow().getDecorView()).contains("跳过广告"));
		HomeTabActivity home = next(HomeTabActivity.class);
		run(3000);
		assertTrue(texts(home.getWindow().getDecorView()), texts(home.getWindow().getDecorView()).contains("新闻"));
	}
}
