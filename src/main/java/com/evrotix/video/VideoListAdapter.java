/*
 * Binds video entries to list rows. Each row shows a title, a picture loaded by Glide and a new
 * flag, and tapping the row area or the title opens VideoDetailActivity with the entry's id,
 * picture and title. The adapter keeps the caller's list reference rather than a copy, so it
 * reflects whatever the owner adds or clears once notifyDataSetChanged is called.
 */
package com.evrotix.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.evrotix.R;
import com.evrotix.entity.VideoListEntity;
import com.view.MarqueeTextView;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	/**
	 * Caches a row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		public MarqueeTextView title_txt;
		public ImageView img;
		public ImageView img_new_flag;
		public LinearLayout ll;
	}

	private List<VideoListEntity> data;
	private Context mContext;
	private int listItemLayout;

	/**
	 * The List parameter is raw; its elements are read as VideoListEntity, so the caller must pass
	 * only those.
	 */
	public VideoListAdapter(Context context, List data, int listItemLayout) {
		mContext = context;
		this.data = data;
		this.listItemLayout = listItemLayout;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change when rows are inserted or removed.
		return position;
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoListEntity videoListEntity = data.get(position);
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			vh.title_txt = (MarqueeTextView) convertView
					.findViewById(R.id.txt_title);
			vh.img = (ImageView) convertView.findViewById(R.id.img_photos);
			vh.img_new_flag = (ImageView) convertView
					.findViewById(R.id.iv_new_flag);
			vh.ll = (LinearLayout) convertView.findViewById(R.id.video_ll);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The flag shows only when isnew is exactly "1"; both branches set visibility because a
		// recycled row may carry the previous entry's state.
		if (videoListEntity.getIsnew().equals("1")) {
			vh.img_new_flag.setVisibility(View.VISIBLE);
		} else {
			vh.img_new_flag.setVisibility(View.GONE);
		}
		vh.title_txt.setVisibility(View.VISIBLE);
		vh.img.setVisibility(View.VISIBLE);
		vh.title_txt.setText(videoListEntity.getTitle());
		// Listeners are set anew on each bind, so a recycled row opens the entry for its current
		// position, not the one it first showed.
		vh.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				VideoListEntity videoListEntity = data.get(position);
				Intent intent = new Intent(mContext,
						VideoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", videoListEntity.getId());
				bundle.putString("shareImg", videoListEntity.getPicture());
				bundle.putString("title", videoListEntity.getTitle());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		vh.title_txt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VideoListEntity videoListEntity = data.get(position);
				Intent intent = new Intent(mContext,
						VideoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", videoListEntity.getId());
				bundle.putString("shareImg", videoListEntity.getPicture());
				bundle.putString("title", videoListEntity.getTitle());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		// Glide loads the picture URL into the holder's image view on every bind, including binds
		// of recycled rows.
		Glide.with(mContext).load(videoListEntity.getPicture())
				.into(vh.img);
		return convertView;
	}

}
