/*
 * Opens the first-run tip screen and checks three things: its full-screen image comes from the
 * news help drawable, the image is drawn at alpha 200 of 255, and a click on it finishes the
 * activity.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A tip picture over the screen; a tap closes it. */
@RunWith(RobolectricTestRunner.class)
public class FirstTipsActivityTest extends AppTest {

	@Test
	public void tipClosesOnTap() {
		FirstTipsActivity f = open(FirstTipsActivity.class, null);
		View tip = f.findViewById(R.id.first_tips_iv);
		assertEquals(R.drawable.help_news, shadowOf(tip.getBackground()).getCreatedFromResId());
		assertEquals(200, ((BitmapDrawable) tip.getBackground()).getPaint().getAlpha());
		tip.performClick();
		assertTrue(f.isFinishing());
	}
}
