/*
 * Counts the guide pictures shown on the home screen. Each guide is a fragment tagged
 * guide_user_dialog in the child fragment manager of the news fragment, the product fragment or
 * InfoFragment. closeGuide taps the shown guide, checks that it is gone and returns its drawable
 * id, so a return of 0 proves no guide showed. The @Before step puts 0 into two preference values
 * so that the product and 报道台 guides count as unseen.
 */
package com.evrotix.ui.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrotix.AppTest;
import com.evrotix.R;
import com.evrotix.StartTest;
import com.evrotix.cc.ConstPrefer;
import com.evrotix.ui.activity.home.HomeTabActivity;
import com.evrotix.ui.fragment.InfoFragment;
import com.evrotix.ui.fragment.ProductFragment;
import com.evrotix.utils.PreferenceUtil;

/** The guide pictures show the first time a channel or tab opens, once each, and a tap closes them. */
@RunWith(RobolectricTestRunner.class)
public class GuideUserDialogTest extends AppTest {

	@Before
	public void neverShown() {
		PreferenceUtil.getPreUtils(RuntimeEnvironment.getApplication()).put(ConstPrefer.Pre_product, 0);
		PreferenceUtil.getPreUtils(RuntimeEnvironment.getApplication()).put(ConstPrefer.Pre_baodat, 0);
	}

	@Test
	public void eachGuideOnce() {
		HomeTabActivity home = StartTest.home();
		// Channel guides live in the news fragment's child manager, not in the activity's.
		FragmentManager news = home.newsFg.getChildFragmentManager();
		assertEquals(R.drawable.guide_news, closeGuide(news));
		channel(home, "图展");
		assertEquals(R.drawable.guide_photos, closeGuide(news));
		channel(home, "新闻");
		// Coming back to 新闻 shows nothing, because each guide is shown once.
		assertEquals(0, closeGuide(news));
		// 炫酷地带 and its neighbour 报道台 show a guide each; a tap closes the one tapped
		channel(home, "炫酷地带");
		assertEquals(R.drawable.guide_h5, closeGuide(news));
		// The 报道台 guide sits in InfoFragment's own child manager, one level below the news
		// manager.
		assertEquals(R.drawable.guide_baodat, closeGuide(child(news, InfoFragment.class)));

		home.findViewById(R.id.rbtn_product).performClick();
		run(500);
		assertEquals(R.drawable.guide_product, closeGuide(product(home)));
		home.findViewById(R.id.rbtn_news).performClick();
		home.findViewById(R.id.rbtn_product).performClick();
		run(500);
		// Leaving the product tab and coming back does not show its guide again.
		assertEquals(0, closeGuide(product(home)));
	}

	/** The picture of the guide shown (0 when none), closed by a tap on it. */
	private static int closeGuide(FragmentManager fm) {
		Fragment guide = fm.findFragmentByTag("guide_user_dialog");
		if (guide == null)
			return 0;
		ImageView img = (ImageView) guide.getView().findViewById(R.id.img_guide);
		img.performClick();
		run(200);
		assertNull(fm.findFragmentByTag("guide_user_dialog"));
		// The image view keeps its drawable after the dialog closes, so the id can be read once
		// the close has been checked.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	private static void channel(HomeTabActivity home, String title) {
		ViewGroup channels = (ViewGroup) home.findViewById(R.id.hsv_content);
		// Every child whose text equals the title is clicked. An unknown title clicks nothing and
		// only waits.
		for (int i = 0; i < channels.getChildCount(); i++)
			if (((TextView) channels.getChildAt(i)).getText().equals(title))
				channels.getChildAt(i).performClick();
		run(1000);
	}

	private static FragmentManager product(HomeTabActivity home) {
		return child(home.getSupportFragmentManager(), ProductFragment.class);
	}

	private static FragmentManager child(FragmentManager fm, Class<?> cls) {
		for (Fragment f : fm.getFragments())
			if (cls.isInstance(f))
				return f.getChildFragmentManager();
		throw new AssertionError("no " + cls.getSimpleName());
	}
}
