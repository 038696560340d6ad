package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored night flag decides the colours, and Global's refresh pair recolours the registered home screen. */
@RunWith(RobolectricTestRunner.class)
public class DayNightTest extends AppTest {

	@After
	public void day() {
		DiskCache.getInstance().store(Const.NIGHT_KEY, "day");
	}

	@Test
	public void isDayFollowsTheStoredFlag() {
		DiskCache.getInstance().store(Const.NIGHT_KEY, "night");
		assertFalse(Util.isDay());
		DiskCache.getInstance().store(Const.NIGHT_KEY, "day");
		assertTrue(Util.isDay());
	}

	@Test
	public void refreshPairRecoloursHome() {
		HomeTabActivity home = open(HomeTabActivity.class, null);
		DiskCache.getInstance().store(Const.NIGHT_KEY, "night");
		Global.getInstance().sendHomeTabActivityResume(0);
		run(200);
		View bar = home.findViewById(R.id.rg_home_tab);
		assertEquals(home.getResources().getColor(R.color.night_bg_color), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(View.GONE, home.findViewById(R.id.view_line).getVisibility());
	}
}
