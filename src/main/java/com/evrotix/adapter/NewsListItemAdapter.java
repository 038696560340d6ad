/*
 * Binds news feed entries to list rows; each entry is a HashMap whose "ids", "titles", "descs" and
 * "images" values hold pipe-separated parallel lists, plus a "create_dt" timestamp. An entry with
 * one title fills a single-story layout with title, description and image. An entry with several
 * titles fills a stack made of one lead item and up to four smaller items. Those item views are
 * built once per recycled row and kept in its ViewHolder. Every story view opens
 * NewsDetailActivity with its id and createDt, unless Global reports the left menu open.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.MainBoardActivity;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.util.DateUtil;
import com.evrotix.util.DiskCache;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsListItemAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap> data;
	private int listItemLayout;
	/**
	 * Read when a ViewHolder is created, so setNight affects only rows inflated afterwards;
	 * recycled rows keep the day or night sub-item layouts they were built with.
	 */
	boolean isNight = !Util.isDay();

	DiskCache dc = DiskCache.getInstance();

	/**
	 * The list is kept by reference, so callers change it and then call notifyDataSetChanged to
	 * update the view.
	 */
	public NewsListItemAdapter(Context c, List data,
			int listItemLayout) {
		super();
		mContext = c;
		this.data = data;
		this.listItemLayout = listItemLayout;
	}

	public void setNight(boolean isNight) {
		this.isNight = isNight;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across changes to the list.
		return position;
	}

	/**
	 * Caches view lookups for a row plus the lead item (item1) and four sub items (subItem) that
	 * the multi-story layout reuses on every bind.
	 */
	class ViewHolder {
		public TextView newsTitleView, newsDescView, timeTxtView, newDateView, moret;
		public TextView newsMoreView;
		public ImageView imgsUrlView;
		public LinearLayout oneNewsLay, moreNewsLay;
		public List<RelativeLayout> subItem;
		public LinearLayout item1;
		public RelativeLayout newsMoreLayout;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		final HashMap map = data.get(position);

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			holder = new ViewHolder();
			holder.newsTitleView = (TextView) convertView
					.findViewById(R.id.news_title);
			holder.imgsUrlView = (ImageView) convertView
					.findViewById(R.id.imgs_url);
			holder.newsDescView = (TextView) convertView
					.findViewById(R.id.news_desc);
			holder.newsMoreView = (TextView) convertView
					.findViewById(R.id.news_more);
			holder.oneNewsLay = (LinearLayout) convertView
					.findViewById(R.id.one_news_lin);
			holder.moreNewsLay = (LinearLayout) convertView
					.findViewById(R.id.more_news_lin);
			holder.timeTxtView = (TextView) convertView
					.findViewById(R.id.time_txt);
			holder.newDateView = (TextView) convertView
					.findViewById(R.id.news_date);
			holder.newsMoreLayout = (RelativeLayout) convertView
					.findViewById(R.id.new_more_layout);
			// Day or night layouts for the stacked items are fixed here, once per holder.
			if (!isNight) {
				holder.item1 = (LinearLayout) View.inflate(mContext,
						R.layout.news_more_first_item, null);
				holder.subItem = new ArrayList<RelativeLayout>();
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item, null));
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item, null));
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item, null));
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item, null));
			} else {
				holder.item1 = (LinearLayout) View.inflate(mContext,
						R.layout.news_more_first_item_night, null);
				holder.subItem = new ArrayList<RelativeLayout>();
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item_night, null));
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item_night, null));
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item_night, null));
				holder.subItem.add((RelativeLayout) inflater.inflate(
						R.layout.news_more_last_item_night, null));
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so both layouts and the image background are reset on every bind
		// before one is made visible again.
		holder.oneNewsLay.setVisibility(View.GONE);
		holder.moreNewsLay.setVisibility(View.GONE);
		holder.imgsUrlView.setBackgroundResource(0);

		// An entry without "titles" shows as an empty row; its other keys are never read.
		if (!map.containsKey("titles")) {
			return convertView;
		}

		// split takes a regex, so the pipe is escaped; "a|b|c" gives three ids. The same index i
		// is used in all four arrays, so they are matched by position.
		String ids[] = map.get("ids").toString().split("\\|");
		String titles[] = map.get("titles").toString().split("\\|");
		String descs[] = map.get("descs").toString().split("\\|");
		String images[] = map.get("images").toString().split("\\|");

		final String createDt = map.get("create_dt").toString();

		holder.timeTxtView.setText(DateUtil.parseTip(createDt));
		SimpleDateFormat forMart = new SimpleDateFormat("M月d日");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// createDt is read as yyyy-MM-dd HH:mm:ss and shown as month and day. If parsing fails,
		// the error is logged and the date view keeps its previous text.
		try {
			holder.newDateView.setText(forMart.format(sdf.parse(createDt)));
		} catch (ParseException e) {
			Log.d(toString(), e.toString());
		}

		// A value with no pipe gives titles.length == 1 and takes the single-story path.
		if (titles.length == 1) {
			if (ids.length == 0) {
				return convertView;
			}
			final String id = ids[0];
			holder.oneNewsLay.setVisibility(View.VISIBLE);
			holder.newsTitleView.setText(titles[0]);
			holder.imgsUrlView.setScaleType(ScaleType.CENTER_CROP);
			// The placeholder replaces the recycled row's old image before
			// ImageUtil.setImageSource is called for this entry's URL.
			holder.imgsUrlView.setImageResource(R.drawable.news_bg_default);
			ImageUtil.setImageSource(holder.imgsUrlView, images[0]);
			String desc = descs[0];
			holder.newsDescView.setText(desc);
			// While the left menu is open, a tap closes it instead of opening the detail page.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(Global.getInstance().isShowLeftMenu()){
						Global.getInstance().getSlidingMenu().showLeftView();
					}else{
						MainBoardActivity.viewId = "news_details";
						Intent intent = new Intent(mContext,NewsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", id);
						bundle.putString("createDt", createDt);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
					

				}
			};
			// One listener on six views, so a tap anywhere on the story opens the same id.
			holder.newsMoreView.setOnClickListener(clickListener);
			holder.newsDescView.setOnClickListener(clickListener);
			holder.newsTitleView.setOnClickListener(clickListener);
			holder.imgsUrlView.setOnClickListener(clickListener);
			holder.newsMoreLayout.setOnClickListener(clickListener);
			holder.oneNewsLay.setOnClickListener(clickListener);
		} else {
			holder.moreNewsLay.setVisibility(View.VISIBLE);
			// item1 and the sub items are the same View objects on every bind, so they must be
			// detached first; addView throws IllegalStateException for a child that already has a
			// parent.
			holder.moreNewsLay.removeAllViews();
			int i = 0;
			for (final String id : ids) {
				// one first item plus the prepared sub items
				if (i > holder.subItem.size()) {
					break;
				}
				// The lead story uses item1, and only its title and image react to taps.
				if (i == 0) {
					final View moreView =  holder.item1;
					ImageView img_iv = (ImageView) moreView
							.findViewById(R.id.imgs_url);
					TextView title_tv = (TextView) moreView
							.findViewById(R.id.news_title);
					img_iv.setBackgroundResource(0);
					img_iv.setScaleType(ScaleType.CENTER_CROP);
					img_iv.setImageResource(R.drawable.news_bg_default);
					ImageUtil.setImageSource(img_iv, images[i]);
					title_tv.setText(titles[i]);
					
					final View.OnClickListener onclick = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Global.getInstance().isShowLeftMenu()){
								Global.getInstance().getSlidingMenu().showLeftView();
							}else{
								MainBoardActivity.viewId = "news_details";
								Intent intent = new Intent(mContext,NewsDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", id);
								bundle.putString("createDt", createDt);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						}
					};
					title_tv.setOnClickListener(onclick);
					img_iv.setOnClickListener(onclick);

					holder.moreNewsLay.addView(moreView);
				} else {
					// Story i maps to sub item i - 1, so i = 3 uses the third. Its news_more_lin
					// container also takes the click.
					final View moreView = holder.subItem.get(i - 1);
					ImageView img_iv = (ImageView) moreView
							.findViewById(R.id.imgs_url);
					TextView title_tv = (TextView) moreView
							.findViewById(R.id.news_title);
					LinearLayout newsMoreLIn = (LinearLayout) moreView.findViewById(R.id.news_more_lin);
					img_iv.setBackgroundResource(0);
					img_iv.setScaleType(ScaleType.CENTER_CROP);
					img_iv.setImageResource(R.drawable.news_bg_default);
					ImageUtil.setImageSource(img_iv, images[i]);
					title_tv.setText(titles[i]);
					holder.moreNewsLay.addView(moreView);
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Global.getInstance().isShowLeftMenu()){
								Global.getInstance().getSlidingMenu().showLeftView();
							}else{
								MainBoardActivity.viewId = "news_details";
								Intent intent = new Intent(mContext,NewsDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("id", id);
								bundle.putString("createDt", createDt);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							}
						}
					};
					img_iv.setOnClickListener(listener);
					title_tv.setOnClickListener(listener);
					newsMoreLIn.setOnClickListener(listener);
				}
				i++;
			}
		}
		return convertView;
	}
}
