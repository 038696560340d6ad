/*
 * Feeds a news list from string-keyed maps and can also build a swiping carousel of recommended
 * stories. getView picks one of two row layouts from each map's "issubject" and "disptype" values.
 * It wires taps to open either the story detail screen or the related-news screen for a topic.
 * initViewPager turns each recommended map into a full-width image page, keeps its title at the
 * same index in recTitleList, and records the time of the last drag in adDragTime. adHandler reads
 * that time and advances the carousel only after adFlyInternal ms without a drag, so pageViews,
 * recTitleList and mViewPager are state shared by the builder, GuidePageAdapter and the handler.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.NewsDetailActivity;
import com.evrotix.NewsRelatedActivity;
import com.evrotix.R;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 新闻列表适配器
 * @see BaseAdapter
 */
public class TestNewsListAdapter extends BaseAdapter {
	//显示上下文
	private Context mContext;
	//每行数据模型
	private List<HashMap> data;
	/**
	 * Entries for the carousel, read only by initViewPager; each map needs non-null "id" and
	 * "create_dt" values, because toString is called on them, and also supplies "img" and "title".
	 */
	private List<HashMap> recommendData;
	//每行的布局
	private int listItemLayout;
	/**
	 * Root of the carousel layout, inflated once by initViewPager together with mViewPager.
	 */
	private RelativeLayout mViewPagerWrap;
	/**
	 * Null until initViewPager runs; that method uses it as a run-once guard, and adHandler skips
	 * its work while it is null.
	 */
	private ViewPager mViewPager;
	/**
	 * One ImageView per recommended entry, in recommendData order, shared with GuidePageAdapter
	 * and adHandler.
	 */
	private ArrayList<View> pageViews;
	private List<ImageView> guideImageList = new ArrayList<ImageView>();
	/**
	 * Page titles kept at the same indexes as pageViews, so a selected page index finds its
	 * caption.
	 */
	private ArrayList<String> recTitleList;
	private GuidePageAdapter guideAdapter;

	private Timer adTimer;
	/**
	 * Starts at construction time, so the first automatic page change waits a full interval even
	 * without any drag.
	 */
	private Date adDragTime = new Date();
	/**
	 * 6 * 1000 = 6000 ms: the carousel advances only after this long without a drag.
	 */
	private int adFlyInternal = 6 * 1000;
	
	// 0: 不足两页, 1: 最后一页, -1: 第一页, 2: 中间页
	public int judgeViewPagerPos(){
		int pos = 0;
		
		// Size is tested first so a single page reports 0 instead of matching both the first and
		// last cases; with 3 pages, item 2 gives 1, item 0 gives -1 and item 1 gives 2.
		if (pageViews.size() <= 1) 				{ pos = 0; }
		else if (mViewPager.getCurrentItem() ==  pageViews.size() - 1){ 
												  pos = 1; 
		} else if(mViewPager.getCurrentItem() == 0){
				pos = -1;
		} else 									{ pos = 2; }
		return pos;
	}
	
	/**
	 * Stores the raw lists unchecked and as given: rows of data and entries of recommendData must
	 * be string-keyed maps, and the adapter reads the caller's lists, not copies.
	 */
	@SuppressWarnings("unchecked")
	public TestNewsListAdapter(Context context, List data, int resource, List recommendData) {
		this.mContext = context;
		this.data = data;
		this.listItemLayout = resource;
		this.recommendData = recommendData;
		
		this.pageViews = new ArrayList<View>();
		this.recTitleList = new ArrayList<String>();
		guideAdapter = new GuidePageAdapter();
	}

	/**
	 * Builds the carousel only on its first call, since that call sets mViewPager; later calls
	 * return without reading recommendData again.
	 */
	private void initViewPager(ViewGroup parentGroup){
		if (mViewPager == null) {
			mViewPagerWrap = (RelativeLayout) View.inflate(mContext, R.layout.ad_view_pager, null);
			mViewPager = (ViewPager) mViewPagerWrap.findViewById(R.id.guidePages);
			TextView recTextView = (TextView) mViewPagerWrap.findViewById(R.id.rec_title);
			RelativeLayout lin_rec_itv = (RelativeLayout) mViewPagerWrap.findViewById(R.id.linear_rec_itv);
			
			LinearLayout flyPagerGuidLayout = (LinearLayout) mViewPagerWrap.findViewById(R.id.flyPagerGuidLayout);
			pageViews.clear();
			
			//初始化图片资源
			for (Map<String, String> m : recommendData) {
				ImageView iv = new ImageView(mContext);
	
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);	//注意scaleType
				iv.setLayoutParams(lp);
				// The image URL rides in the view's tag until all pages exist, when the loading
				// loop reads it back; a null "img" would make that toString throw.
				iv.setTag(m.get("img"));
				
				// Copied into finals so each page's listener opens its own entry; a missing "id"
				// or "create_dt" throws NullPointerException here.
				final String id = m.get("id").toString();
				final String create_dt = m.get("create_dt").toString();
				
				iv.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	//关联新闻详情
	                	Intent intent = new Intent(mContext, NewsDetailActivity.class);
	                	Bundle bundel = new Bundle();
	                	// Unlike list rows, carousel pages pass their real create_dt as the
	                	// "createDt" extra.
	                	bundel.putString("id", id);
	        			bundel.putString("createDt", create_dt);
	        			intent.putExtras(bundel);
	                	mContext.startActivity(intent);
	                }
	            });
			
				pageViews.add(iv);
				// Added in the same step as the page, so both lists keep matching indexes.
				recTitleList.add(m.get("title"));
			}
			
			
			//清空引导图标
			flyPagerGuidLayout.removeAllViews();

			/* 图片加载显示 */
			for(View iv : pageViews){
				ImageUtil.setImageSource((ImageView)iv , iv.getTag().toString());
			}

			// 设置viewPager滚动时间
			Util.flySetViewPagerDuration(mViewPager, 1000);
			
			// 设置触碰监听
			mViewPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only ACTION_MOVE counts as a drag that postpones auto-advance; returning
					// false leaves the touch for the pager to scroll.
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						adDragTime = new Date();
					}
					return false;
				}
			});

			// A fresh adapter is needed here because GuidePageAdapter fixes its page count when it
			// is created. guideAdapter was built in the constructor while pageViews was still
			// empty, so its count is 0.
			mViewPager.setAdapter(new GuidePageAdapter());
			
			// An alpha of 200 out of 255 leaves the caption strip partly see-through.
			lin_rec_itv.getBackground().setAlpha(200);	 //设置标题底部色的透明度
			
			if(pageViews.size() > 0 ){
				lin_rec_itv.setVisibility(View.VISIBLE);
			}
			
			// Titles and pages are added together, so the caption shows only when there is at
			// least one page.
			if(recTitleList.size() > 0){
				lin_rec_itv.setVisibility(View.VISIBLE);
				recTextView.setVisibility(View.VISIBLE);
			}else {
				lin_rec_itv.setVisibility(View.GONE);
				recTextView.setVisibility(View.GONE);
			}
			
			ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
	            public void onPageScrollStateChanged(int state) {}

	            //滚动执行此方法
	            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	            //切换页面执行此方法
	            public void onPageSelected(int index) {
	                // 新闻标题栏联动
					if(index < recTitleList.size()){
						// Indexes at or past the title count blank the caption instead of
						// throwing.
						recTextView.setText(recTitleList.get(index));
					}else{
						recTextView.setText("");
					}
	            }
	        };
				
			mViewPager.setOnPageChangeListener(mOnPageChangeListener);
			
			if(pageViews.size() > 0){
				// The listener is attached after the adapter, so the first page's caption is set
				// by calling it directly.
				mOnPageChangeListener.onPageSelected(0);
			}
			
		}
	}
	
	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView through the ViewHolder in its tag, then fills layout1 for a plain story
	 * or layout2 for a topic or image story and hides the other. Rows are recycled, so each branch
	 * resets both layouts and every image's visibility rather than trusting what the previous row
	 * left.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		
		if(position == 0 && this.mViewPager == null){
		} 

		Log.d("ViewPager TEST","adapther:" + this + "," +position + ",convertViewA:" + convertView);
		
		// A fresh row looks up its child views once and keeps them in the holder, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			//不带图标的布局
			vh.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
			vh.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
			vh.desc_txt = (TextView) convertView.findViewById(R.id.desc_txt);
			vh.parise_txt = (TextView) convertView.findViewById(R.id.parise_txt);
			vh.date_txt = (TextView) convertView.findViewById(R.id.date_txt);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			//带图标的布局
			vh.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
			vh.icon_subject_iv = (ImageView) convertView.findViewById(R.id.icon_subject_iv);
			vh.sub_title_txt = (TextView) convertView.findViewById(R.id.sub_title_txt);
			vh.sub_img1 = (ImageView) convertView.findViewById(R.id.subject_img1);
			vh.sub_img2 = (ImageView) convertView.findViewById(R.id.subject_img2);
			vh.sub_img3 = (ImageView) convertView.findViewById(R.id.subject_img3);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Log.d("ViewPager TEST",position+",convertViewB:" + convertView + "vh = " + vh);
		
		HashMap m = this.data.get(position);
		
		//根据是否是主题，显示不同的布局
		//是主题的布局
		if(Integer.parseInt( m.get("issubject").toString()) == 1){
			vh.layout1.setVisibility(View.GONE);
			vh.layout2.setVisibility(View.VISIBLE);
			
			// All three images are shown first because a recycled row may have had some hidden by
			// a shorter list.
			vh.sub_img1.setVisibility(View.VISIBLE);
			vh.sub_img2.setVisibility(View.VISIBLE);
			vh.sub_img3.setVisibility(View.VISIBLE);
			vh.icon_subject_iv.setVisibility(View.VISIBLE);
			
			vh.sub_title_txt.setText(m.get("title").toString());
			
			// A comma-separated list of which at most the first three are shown; "a.jpg,b.jpg"
			// gives length 2, so sub_img3 is hidden.
			String[] imgs = m.get("imgs").toString().split(",");
			if(imgs.length>0){
				ImageUtil.setImageSource(vh.sub_img1, imgs[0]);
			}else {
				vh.sub_img1.setVisibility(View.GONE);
			}
			
			if(imgs.length>1){
				ImageUtil.setImageSource(vh.sub_img2, imgs[1]);
			}else {
				vh.sub_img2.setVisibility(View.GONE);
			}
			
			if(imgs.length>2){
				ImageUtil.setImageSource(vh.sub_img3, imgs[2]);
			}else {
				vh.sub_img3.setVisibility(View.GONE);
			}
			
			
		}else if(Integer.parseInt( m.get("issubject").toString()) == 0){ 
			//不是主题
			//带有文章图片的布局
			if(m.containsKey("disptype") && m.get("disptype").toString().equals("1")){
				vh.layout1.setVisibility(View.GONE);
				vh.layout2.setVisibility(View.VISIBLE);

				vh.sub_img1.setVisibility(View.VISIBLE);
				vh.sub_img2.setVisibility(View.VISIBLE);
				vh.sub_img3.setVisibility(View.VISIBLE);
				// The topic icon is hidden so a plain story in the image layout is not marked as a
				// topic.
				vh.icon_subject_iv.setVisibility(View.GONE);
				
				vh.sub_title_txt.setText(m.get("title").toString());
				
				// Here the comma-separated list comes from "img", not from "imgs" as for topics.
				String[] imgs = m.get("img").toString().split(",");
				if(imgs.length>0){
					ImageUtil.setImageSource(vh.sub_img1,imgs[0]);
				}else {
					vh.sub_img1.setVisibility(View.GONE);
				}
				
				if(imgs.length>1){
					ImageUtil.setImageSource(vh.sub_img2,imgs[1]);
				}else {
					vh.sub_img2.setVisibility(View.GONE);
				}
				
				if(imgs.length>2){
					ImageUtil.setImageSource(vh.sub_img3,imgs[2]);
				}else {
					vh.sub_img3.setVisibility(View.GONE);
				}
				
			}else{
				//不带有文章图片的布局
				vh.layout1.setVisibility(View.VISIBLE);
				vh.layout2.setVisibility(View.GONE);
				
				vh.title_txt.setText(m.get("title").toString());
				vh.desc_txt.setText(m.get("desc").toString());
				vh.parise_txt.setText(m.get("parise_num").toString());
				
				// Parsing then formatting keeps only the day part, since parse reads a leading
				// yyyy-MM-dd and ignores any time after it; text that does not parse is logged and
				// shown unchanged by the catch.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	//定义新闻发布时的时间格式
				try {
					vh.date_txt.setText((sdf.format(sdf.parse(m.get("create_dt").toString()))));
				} catch (Exception e) {
					Log.e(this.toString(),e.toString());
					vh.date_txt.setText((m.get("create_dt").toString()));
				}
				//图片加载
				ImageUtil.setImageSource(vh.img,m.get("img").toString());
			}
		}
		
		// Read after the layout branches so every row's listeners, whatever its layout, carry this
		// position's id and title.
		final String id = m.get("id").toString();
		final String title = m.get("title").toString();
		final int issubject = Integer.parseInt( m.get("issubject").toString());
		
		//设置监听 
		vh.layout1.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Intent intent = new Intent(mContext, NewsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", id);
				bundle.putString("createDt", null);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
	        }
	    });
		
		vh.layout2.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	//如果是主题
	        	if(issubject == 1){//跳转到相关新闻
	        		Intent intent = new Intent(mContext, NewsRelatedActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("subjectId", id);
					bundle.putString("title", title);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
	        	}else {//跳转到新闻详情
	        		Intent intent = new Intent(mContext, NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("createDt", null);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
	        }
	    });
		
		return convertView;
	}

	/**
	 * Moves the carousel one page per message, wrapping from the last page to the first; it does
	 * nothing before the carousel exists or within adFlyInternal ms of the last drag. A Handler
	 * made this way is bound to the looper of the thread that creates the adapter.
	 */
	private Handler adHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(pageViews == null)
				return ;
			
			Date now = new Date();
			
			if (mViewPager != null && pageViews.size() > 0 && (now.getTime() - adDragTime.getTime()) > adFlyInternal) {
				
				// With 3 pages at item 2, 2 + 1 >= 3, so index becomes 0; at item 0 it becomes 1.
				int index = mViewPager.getCurrentItem() + 1 >= pageViews.size() ? 0 : mViewPager.getCurrentItem() + 1;
				mViewPager.setCurrentItem(index);
			}
		};
	};

	/**
	 * Serves the views already held in pageViews as pages rather than creating new ones, so each
	 * page's key object is its own view.
	 */
	class GuidePageAdapter extends PagerAdapter {
		int mCount = pageViews.size();
				
		public int getCount() {
			return mCount;
		}

		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(View container, int position, Object object) {
			// Positions past the end of pageViews are skipped, so a shrunk list does not throw
			// here.
			if(position < pageViews.size()){
				((ViewPager) container).removeView(pageViews.get(position));
			}
		}

		/**
		 * Adds the shared page view at child index 0 and returns it as the key; an addView
		 * failure, such as a view that already has a parent, is only logged, and the view is still
		 * returned.
		 */
		public Object instantiateItem(View container, int position) {
			Log.d(toString(), ".............viewpager instantiateItem................");
			// 根据position，找到相应位置的View ，container来自于哪个View, 就添到哪个View里
			try {
				((ViewPager) container).addView(pageViews.get(position) , 0);
			} catch (Exception e) {
				Log.e("","gudiAdapter error:" + e.getMessage());
			}
			return pageViews.get(position);
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, so nothing is restored after recreation.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
			
		}
	}

	/**
	 * 定义一个内部类,这个类就相当于每个需要显示项的模型
	 */
	class ViewHolder {
		//viewpager
		public ViewPager viewPager;
		public LinearLayout flyPagerGuidLayout;
		public RelativeLayout layout3;
		public TextView recTextView;
		public RelativeLayout lin_rec_itv;
		//不带图标的布局
		public LinearLayout layout1;
		
		public TextView title_txt;//文章标题
		public TextView desc_txt;//文章描述
		public TextView parise_txt;//点赞数量
		public TextView date_txt;//文章日期
		public ImageView img;//文章缩略图
		//带图标的布局
		public LinearLayout layout2;
		
		public ImageView icon_subject_iv;//关联新闻类
		public TextView sub_title_txt;//关联新闻的标题
		public ImageView sub_img1;//关联新闻图片集中的第一个
		public ImageView sub_img2;//关联新闻图片集中的第二个
		public ImageView sub_img3;//关联新闻图片集中的第三个
	}

}
