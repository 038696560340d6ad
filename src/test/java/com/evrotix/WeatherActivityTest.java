/*
 * Tests the weather screen: the forecast for the city in Global, then other cities chosen on the
 * province, city and area wheels. Each choice is checked through the location label's heading,
 * "<city>天气预报\nPM2.5:", once that city's forecast has arrived. The @After step sets the weather
 * city back to 北京, the city the first wait expects.
 */
package com.evrotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.cc.Global;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The forecast of the chosen city, and another city chosen on the region wheels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherActivityTest extends AppTest {

	@After
	public void city() {
		Global.getInstance().setWeatherCity("北京");
	}

	@Test
	public void forecastThenAnotherCity() {
		final WeatherActivity w = open(WeatherActivity.class, null);
		final TextView location = (TextView) w.findViewById(R.id.location_txt);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the forecast has arrived and the label shows its heading and PM2.5
				// line for 北京.
				return location.getText().toString().startsWith("北京天气预报\nPM2.5:");
			}
		});
		ListView days = (ListView) w.findViewById(R.id.list_view_data);
		assertEquals(View.VISIBLE, w.findViewById(R.id.scroll_view).getVisibility());
		assertEquals(true, days.getCount() > 0 && ((ListView) w.findViewById(R.id.list_view_index)).getCount() > 0);

		// 选择: province, city and area wheels from the shipped regions
		w.findViewById(R.id.select_location_txt).performClick();
		View p = OldScreens.popup();
		assertTrue(OldScreens.showValues(p, R.id.province, R.id.city, R.id.area));
		// Province 2, city 1 and area 2 lead to 深圳, which the screen then shows and saves in
		// Global.
		OldScreens.wheel(p, R.id.province, 2);
		OldScreens.wheel(p, R.id.city, 1);
		OldScreens.wheel(p, R.id.area, 2);
		p.findViewById(R.id.submit).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return location.getText().toString().startsWith("深圳天气预报\nPM2.5:");
			}
		});
		assertEquals("深圳", Global.getInstance().getWeatherCity());

		// every city of the shipped regions has its forecast
		String[] cities = { "北京", "上海", "广州", "深圳", "杭州", "宁波", "成都", "绵阳" };
		// The province index for each city in the same order: 广州 and 深圳 share 2, 杭州 and 宁波 share
		// 3, and 成都 and 绵阳 share 4.
		int[] provinces = { 0, 1, 2, 2, 3, 3, 4, 4 };
		for (int i = 0; i < cities.length; i++) {
			final String city = cities[i];
			w.findViewById(R.id.select_location_txt).performClick();
			p = OldScreens.popup();
			OldScreens.wheel(p, R.id.province, provinces[i]);
			// 北京 and 上海 (i < 2) take city 0. The pairs after them alternate with i % 2: 广州 at i =
			// 2 takes 0, and 深圳 at i = 3 takes 1. The area wheel is left as it is.
			OldScreens.wheel(p, R.id.city, i < 2 ? 0 : i % 2);
			p.findViewById(R.id.submit).performClick();
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return location.getText().toString().startsWith(city + "天气预报\nPM2.5:");
				}
			});
		}
	}
}
