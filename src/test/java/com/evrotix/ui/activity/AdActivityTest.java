package com.evrotix.ui.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrotix.AppTest;
import com.evrotix.LoadingActivity;
import com.evrotix.R;
import com.evrotix.ui.activity.home.HomeTabActivity;

/** The ad's share icon opens the share board; once the board is closed the countdown goes on to home. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends AppTest {

	@Test
	public void countdownGoesOnAfterShare() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AdActivity ad = next(AdActivity.class);
		TextView count = (TextView) ad.findViewById(R.id.txt_count_down);
		ad.findViewById(R.id.img_share).performClick();
		next(HomeTabActivity.class);
		assertEquals("跳过广告 1", count.getText().toString());
	}
}
