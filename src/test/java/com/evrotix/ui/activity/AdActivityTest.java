package com.evrotix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.evrotix.AppTest;
import com.evrotix.LoadingActivity;
import com.evrotix.R;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.umeng.socialize.controller.UMSocialService;

/** The ad's share icon opens the share board; the countdown waits while it is open and goes on after. */
@RunWith(RobolectricTestRunner.class)
public class AdActivityTest extends AppTest {

	@After
	public void boardClosed() {
		UMSocialService.closeShareBoard();
	}

	@Test
	public void shareBoardHoldsTheCountdown() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		AdActivity ad = next(AdActivity.class);
		TextView count = (TextView) ad.findViewById(R.id.txt_count_down);
		ad.findViewById(R.id.img_share).performClick();
		assertTrue(UMSocialService.isShareBoardOpen());
		String held = count.getText().toString();
		realTime(2500); // the countdown's timer ticks in real time
		assertEquals(held, count.getText().toString());
		assertNull(shadowOf(ad).getNextStartedActivity());
		UMSocialService.closeShareBoard();
		next(HomeTabActivity.class);
		assertFalse(count.getText().toString().equals(held));
	}

	private static void realTime(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
