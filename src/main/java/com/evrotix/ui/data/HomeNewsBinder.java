/*
 * Builds a swipeable news screen on an inflated view. It shows a row of four tab labels inside a
 * horizontal scroll view, an indicator image under them, and a ViewPager holding four
 * NewsIndicatorFragment pages. Bind must run first, with a context that is a FragmentActivity,
 * because it measures the screen and sets item_width, which every later position calculation uses.
 * The page listener moves the indicator with zero-length translate animations, and its callbacks
 * share beginPosition, endPosition, currentFragmentIndex and isEnd. Tab clicks go back into the
 * pager through onClick.
 */
package com.evrotix.ui.data;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.ui.fragment.news.NewsIndicatorFragment;

import java.util.ArrayList;

/**
 * 新闻界面Binder
 */
@Deprecated
public class HomeNewsBinder implements View.OnClickListener{
	/**
	 * Set while the pager is settling and cleared when a drag starts; while it is true,
	 * onPageScrolled leaves the indicator alone.
	 */
	private boolean isEnd;
	public View view;
	private ViewPager pager;
	private ArrayList<Fragment> fragments;
	//上标
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ImageView mImageView;// 动画图片
	private int mScreenWidth; // 屏幕宽度
	private int item_width;
	/**
	 * beginPosition and endPosition are the indicator's pixel x offsets; at rest they are
	 * multiples of item_width.
	 */
	private int beginPosition; // 当前滚动的位置
	private int currentFragmentIndex; // 当前fragment的标号
	private int endPosition; // 移动终止位置
	
	private Context context;
	public void Bind(View view,Context context){
		this.view=view;
		this.context=context;
		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		((FragmentActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		
		//上标
		mHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content);
		mImageView = ((ImageView) view.findViewById(R.id.img1));
		
		// A quarter of the screen width, rounded to the nearest pixel: 1080 px gives (int)(270.0 +
		// 0.5) = 270. This is both the indicator width and the step between tab slots.
		item_width = (int) (mScreenWidth*1.0/4+0.5);//item的宽度
		mImageView.getLayoutParams().width = item_width;
		//viewPager
		pager=(ViewPager) view.findViewById(R.id.view_pager);
		
		initNav();
		initViewPager();
	}
	
	/**
	 * 初始化上标
	 */
	private void initNav(){
		for(int i=0;i<4;i++){
			RelativeLayout mRelativeLayout  = new RelativeLayout(context);
			TextView tabText = new TextView(context);
			tabText.setText("第"+(i+1)+"个");
			//居中
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mRelativeLayout.addView(tabText,params);
			
			// Each tab is a quarter of the screen wide and 50 px high; 1080/4 is integer division,
			// so 1080 gives 270, matching item_width.
			mLinearLayout.addView(mRelativeLayout,(int) (mScreenWidth/4+0.5f),50);
			mRelativeLayout.setOnClickListener(this);
			// The tag is the tab index that onClick passes to setCurrentItem.
			mRelativeLayout.setTag(i);
		}
	}
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){
		fragments=new ArrayList<Fragment>();
		
		fragments.add(new NewsIndicatorFragment());
		
		fragments.add(new NewsIndicatorFragment());
		
		fragments.add(new NewsIndicatorFragment());
		
		fragments.add(new NewsIndicatorFragment());
		
		// The constructor already stores this list, so setFragments below finds it non-null. It
		// runs a remove transaction for these same fragment objects and executes it at once before
		// calling notifyDataSetChanged.
		MyFragmentPagerAdapter fragmentPagerAdapter =new MyFragmentPagerAdapter(((FragmentActivity)(context)).getSupportFragmentManager(), fragments);
		pager.setAdapter(fragmentPagerAdapter);
		fragmentPagerAdapter.setFragments(fragments);
		pager.setOnPageChangeListener(new MyOnPageChangeListener());
		pager.setCurrentItem(0);
	}

	/**
	 * ViewPage切换监听方法
	 * 
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Jumps the indicator from endPosition to the selected slot and records that slot in
		 * beginPosition and currentFragmentIndex. The scroll view then moves to one slot left of
		 * the selected tab; for example, page 2 with item_width 270 scrolls to x = 270.
		 */
		@Override
		public void onPageSelected(int position) {
			
			// 位移动画
			// position 切换后的index
			// endPosition 当前所在index
			Animation animation = new TranslateAnimation(
					endPosition, item_width * position, 0, 0);
			beginPosition = item_width * position;
			currentFragmentIndex = position;
			// 将此属性设置为true可以使得图片停在动画结束时的位置
			if (animation != null) {
				animation.setFillAfter(true);
				// 动画持续时间，单位为毫秒
				animation.setDuration(0);
				// 是用ImageView来显示动画的
				mImageView.startAnimation(animation);
				mHorizontalScrollView.smoothScrollTo((currentFragmentIndex - 1)
						* item_width, 0);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// Tracks the finger. When position equals currentFragmentIndex, the next page is
			// entering from the right; when position is one less, the previous page is entering.
			// With item_width 270 and current index 1, offset 0.5 in the first case gives 270 +
			// 135 = 405, and offset 0.3 in the second gives 270 - 189 = 81.
			if (isEnd == false) {
				if (currentFragmentIndex == position) {// 向右滑动
					endPosition = item_width * currentFragmentIndex
							+ (int) (item_width * positionOffset);
				}
				if (currentFragmentIndex == position + 1) { // 向左滑动
					endPosition = item_width * currentFragmentIndex
							- (int) (item_width * (1 - positionOffset));
				}

				// 平移动画
				Animation mAnimation = new TranslateAnimation(beginPosition,
						endPosition, 0, 0);
				// 动画结束时停在结束位置
				mAnimation.setFillAfter(true);
				mAnimation.setDuration(0);
				// Each call animates from the previous endPosition, kept in beginPosition, to the
				// new one, so successive frames chain without a jump.
				mImageView.startAnimation(mAnimation);
				// 相当于invalidate(),强制刷新界面
				mHorizontalScrollView.invalidate();
				// 更新当前的滚动位置
				beginPosition = endPosition;
			}
		}

		/**
		 * Dragging re-enables scroll tracking. Settling stops it and resets beginPosition to the
		 * current slot. When the pager is already on currentFragmentIndex, it also snaps the
		 * indicator from wherever the drag left it back to that slot and stores the slot as
		 * endPosition.
		 */
		@Override
		public void onPageScrollStateChanged(int state) { 
			// Idle changes nothing.
			if (state == ViewPager.SCROLL_STATE_DRAGGING) {
				isEnd = false;
			} else if (state == ViewPager.SCROLL_STATE_SETTLING) {
				isEnd = true;
				beginPosition = currentFragmentIndex * item_width;
				if (pager.getCurrentItem() == currentFragmentIndex) {
					mImageView.clearAnimation();
					Animation animation = new TranslateAnimation(endPosition,
							currentFragmentIndex * item_width, 0, 0);
					animation.setFillAfter(true);
					animation.setDuration(1);
					mImageView.startAnimation(animation);
					// 相当于invalidate(),强制刷新界面
					mHorizontalScrollView.invalidate();
					// 更新当前的滚动位置
					endPosition = currentFragmentIndex * item_width;
				}
			}
		}
	}
	
	/**
	 * ViewPager显示
	 * 
	 */
	private class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;
		private FragmentManager fm;
		
		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm=fm;
		}
		
		public MyFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm=fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			// The count comes from whichever list was last supplied through the constructor or
			// setFragments.
			return fragments.size();
		}

		/**得到每个item
		 */
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		
		/**
		 * Return POSITION_NONE if the item is no longer present in the adapter. 
		 * This can occur if an item has been removed or replaced. 
		 * In this case the object returned by instantiateItem
		 * (ViewGroup, int) will be removed by the adapter.
		 * */
		@Override
		public int getItemPosition(Object object) {
			//此处如果换成ull则每次切换都会调用instantiateItem(ViewGroup container, int position)函数，不会出现缓存（复用）机制。反之，则会出现缓存机制。
			return POSITION_NONE;
		}
		/**
		 * 设置fragments
		 * @param fragments
		 */
		public void setFragments(ArrayList<Fragment> fragments) {
			// Removes every fragment of the previous list from the manager and flushes the
			// transaction synchronously, so they are gone before the new list is stored and the
			// pager is told to refresh.
			if(this.fragments!=null){
				FragmentTransaction ft=fm.beginTransaction();
				for(Fragment f:this.fragments){
					 ft.remove(f);
				}
				ft.commit();
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in initNav is an Integer tab index, so a click selects the matching page,
		// which then triggers onPageSelected.
		pager.setCurrentItem((Integer)v.getTag());
	}
}
