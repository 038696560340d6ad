/*
 * Switches the home screen to the 产品 tab and checks its two lists. On the left are the categories,
 * with the picked one drawn in left_menu_click_bg; beside them are the products of the picked
 * category. Picking the second category must move the highlight and replace the products. A
 * product row then starts SpecialDetialActivity with its extras, and the search and scan buttons
 * start their own screens.
 */
package com.evrotix.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.evrotix.AppTest;
import com.evrotix.R;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.ZxingActivity;
import com.evrotix.entity.ProductEntity;
import com.evrotix.search.SearchActivity;
import com.evrotix.ui.activity.home.HomeTabActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 产品 tab lists the server's categories and their products; a product opens its page. */
@RunWith(RobolectricTestRunner.class)
public class ProductFragmentTest extends AppTest {

	@Test
	public void categoriesProductsAndPage() {
		final HomeTabActivity home = open(HomeTabActivity.class, new Intent());
		home.findViewById(R.id.rbtn_product).performClick();
		// The tab's views exist only after the click is handled, so the check guards against a
		// null view before reading its texts.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return home.findViewById(R.id.list_product) != null
						&& texts(home.findViewById(R.id.list_product)).contains("地铁线路图丝巾");
			}
		});
		// Reading texts from the root view takes in both lists and the header at once.
		String shown = texts(home.findViewById(R.id.linear_all).getRootView());
		assertTrue(shown, shown.contains("安康产品|") && shown.contains("文创礼品|城市书店|") && shown.contains("城墙书签|"));
		final ListView categories = (ListView) home.findViewById(R.id.list_product_category);
		int picked = home.getResources().getColor(R.color.left_menu_click_bg);
		assertEquals(picked, ((ColorDrawable) categories.getChildAt(0).getBackground()).getColor());

		// Position 1 with id 1 picks the second category.
		categories.performItemClick(categories.getChildAt(1), 1, 1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(home.findViewById(R.id.list_product)).contains("年度阅读卡|");
			}
		});
		run(100);
		assertEquals(picked, ((ColorDrawable) categories.getChildAt(1).getBackground()).getColor());
		assertTrue(picked != ((ColorDrawable) categories.getChildAt(0).getBackground()).getColor());
		// The first category's product 城墙书签 is gone, so the list was replaced rather than appended
		// to.
		assertTrue(!texts(home.findViewById(R.id.list_product)).contains("城墙书签"));

		ListView products = (ListView) home.findViewById(R.id.list_product);
		products.performItemClick(products.getChildAt(1), 1, 1);
		Intent page = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialDetialActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getBooleanExtra("is_share", false));
		assertEquals("读书节帆布袋", ((ProductEntity.Product) page.getSerializableExtra("product_entity")).getName());
		// The page address ends with the product's id, 4. Opening the intent as given shows the
		// product's name.
		assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/jm/product.jsp?id=4"));
		assertTrue(texts(open(SpecialDetialActivity.class, page).getWindow().getDecorView()).contains("读书节帆布袋"));

		home.findViewById(R.id.linear_search).performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.linear_livevedio).performClick();
		assertEquals(ZxingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
