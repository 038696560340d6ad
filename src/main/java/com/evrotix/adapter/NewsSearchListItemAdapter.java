/*
 * Binds news search results, one HashMap per row, into a recycled row that shows a title, a
 * description, an image and a date. Each occurrence of the search key in the title is coloured
 * red. The search page sets that key through setSearchKey before rows are bound, and an empty key
 * shows the plain title. Row colours are chosen again on every bind from Util.isDay(), so recycled
 * rows follow the current day or night mode.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.Util;

import java.util.HashMap;
import java.util.List;

/**
 * List自定义适配器
 *
 */
public class NewsSearchListItemAdapter extends BaseAdapter{
	/**
	 * Rows are addressed by list position: getItem returns the row map and getItemId returns the
	 * position itself.
	 */
	private List<HashMap> data;
	private Context mContext;
	/** 标红的关键词，由搜索页设置 */
	private String searchKey = "";


	/**
	 * Stores the given list without copying it, so getCount and getView always read the caller's
	 * current contents.
	 */
	public NewsSearchListItemAdapter(Context context, List data){

		this.mContext = context;
		this.data = data;
	}
	
	/**
	 * Must not be null, because getView calls equals on the key whenever a row has a title. It
	 * only affects rows bound after the call.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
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

	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap map = data.get(position);
		ViewHolder holder = null;
		// A new row is inflated only when no recycled view is offered. Its looked-up children are
		// cached in a ViewHolder tag so that later binds skip findViewById.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.news_search_item, null);
			holder = new ViewHolder();
			holder.linearItemBg=(LinearLayout) convertView.findViewById(R.id.linear_item_bg);
			holder.newTitleView = (TextView) convertView.findViewById(R.id.news_title);
			holder.newsDescView = (TextView) convertView.findViewById(R.id.news_desc);
			holder.imgsUrlView = (ImageView) convertView.findViewById(R.id.imgs_url);
			holder.newsDateView = (TextView) convertView.findViewById(R.id.news_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		//set the values
		if (map.containsKey("title")) {
			//关键词标亮
			String title = map.get("title").toString();
		    String keyword = searchKey;
		    if(!keyword.equals("")){
				String word= keyword;
				SpannableStringBuilder builder = new SpannableStringBuilder(title);
				int matchStart=0;
				// Each pass searches from i and colours the match, then sets i to the match start,
				// so the loop's i++ resumes one character later. For title "abcab" and key "ab",
				// the matches are 0..2 and 3..5, and the next search from 4 returns -1 and stops.
				// Overlapping matches are all coloured: in "aaa" with key "aa", both 0..2 and 1..3
				// are coloured.
				for (int i =0; i<title.length(); i++){

					matchStart = title.indexOf(word, i);
					if (matchStart < 0) break;
					builder.setSpan(new ForegroundColorSpan(Color.RED), matchStart, matchStart + word.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					i=matchStart;
				}
		    	holder.newTitleView.setText(builder);
			}else{
		    	holder.newTitleView.setText(title);
			}
		}else{
			holder.newTitleView.setText("");
		}
		if (map.containsKey("desc")) {
			String desc = map.get("desc").toString();
			if(desc.length()>25){
			}
			holder.newsDescView.setText(desc);
		}else{
			holder.newsDescView.setText("");
		}
		// A row with no "img" gets the default drawable, so a recycled view never keeps the
		// previous row's picture.
		if (map.containsKey("img")) {
			String fileName = map.get("img").toString();
			holder.imgsUrlView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageUtil.setImageSource(holder.imgsUrlView, fileName);
		}else{
			holder.imgsUrlView.setImageResource(R.drawable.news_bg_default);
		}
		// Unlike the other fields, "create_dt" is read without a containsKey check, so every row
		// must carry it.
		holder.newsDateView.setText(map.get("create_dt").toString());

		// All four colours are set in both branches, so a view recycled from the other mode is
		// fully repainted.
		boolean isDay = Util.isDay();
		if(isDay){
			holder.linearItemBg.setBackgroundColor(mContext.getResources().getColor(R.color.color_f8f8f8));
			holder.newTitleView.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.newsDescView.setTextColor(mContext.getResources().getColor(R.color.color_7d7d7d));
			holder.newsDateView.setTextColor(mContext.getResources().getColor(R.color.color_7d7d7d));
		}else{
			holder.linearItemBg.setBackgroundColor(mContext.getResources().getColor(R.color.night_linear_bg_color));
			holder.newTitleView.setTextColor(mContext.getResources().getColor(R.color.night_list_title_color));
			holder.newsDescView.setTextColor(mContext.getResources().getColor(R.color.night_list_desc_color));
			holder.newsDateView.setTextColor(mContext.getResources().getColor(R.color.night_list_title_color));
		}
		return convertView;
	}

	class ViewHolder {

	    public LinearLayout linearItemBg;
		public TextView newTitleView;
		public TextView newsDescView;
		public ImageView imgsUrlView;
		public TextView newsDateView;
	}

	
}
