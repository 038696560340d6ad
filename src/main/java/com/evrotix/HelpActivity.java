/*
 * Shows the help images in a ViewPager, one ImageView per page. Tapping a page moves to the next
 * one. Tapping the last page goes through onBackPressed, which first opens the home screen when
 * isLoadingMain is set and then finishes.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrotix.ui.activity.home.HomeTabActivity;

/**
 * 帮助：逐页显示帮助图片，点击翻页，最后一页点击（或返回键）结束
 */
public class HelpActivity extends Activity {
	/** true：看完进入首页；false（从设置打开）：看完关闭 */
	public static boolean isLoadingMain = false;
	private static final int[] PICS = { R.drawable.help_zhuanti, R.drawable.help_pic, R.drawable.help_news,
			R.drawable.help_agenda, R.drawable.help_product, R.drawable.help_usercenter, R.drawable.help_news_detail };
	private HelpActivity mySelf = this;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		pager = (ViewPager) findViewById(R.id.help_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PICS.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				ImageView img = new ImageView(mySelf);
				img.setImageResource(PICS[position]);
				img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With seven images, positions 0 to 5 advance and position 6 ends the
						// guide.
						if (position < PICS.length - 1)
							pager.setCurrentItem(position + 1);
						else
							onBackPressed();
					}
				});
				container.addView(img);
				return img;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Detaches pages the pager no longer keeps, so only the pages around the current
				// one stay in the container.
				container.removeView((View) object);
			}
		});
	}

	@Override
	public void onBackPressed() {
		if (isLoadingMain)
			startActivity(new Intent(mySelf, HomeTabActivity.class));
		finish();
	}
}
