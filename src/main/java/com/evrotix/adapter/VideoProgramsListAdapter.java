/*
 * Lists video programs, showing each entity's title and opening VideoListActivity with its program
 * id and title when the row is tapped. Each bind of a row starts an asynchronous OkHttp request
 * for that program's video list. The JSON answer is parsed with Gson, and the first video's
 * picture goes to Glide on the UI thread. The request URL stored in the image view's tag links
 * each answer to the program the row shows at that moment.
 */
package com.evrotix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evrotix.R;
import com.evrotix.entity.VideoListEntity;
import com.evrotix.video.VideoListActivity;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.List;

/**
 * 视频节目列表适配器
 * 
 * @see BaseAdapter
 */
public class VideoProgramsListAdapter extends BaseAdapter {
	// 显示上下文
	private Context mContext;
	// 每行数据模型
	private List<VideoListEntity> data;
	// 每行的布局
	private int listItemLayout;

	/**
	 * Keeps the caller's raw list as given; its elements must be VideoListEntity objects.
	 */
	public VideoProgramsListAdapter(Context context, List data, int resource) {
		this.mContext = context;
		this.data = data;
		this.listItemLayout = resource;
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
	 * Counts getView calls for the stderr trace only.
	 */
	int getViewCount = 1;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 加载布局
		System.err.println("-->getView" + getViewCount++);
		ViewHolder vh = null;
		VideoListEntity entity = data.get(position);
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			vh.ll_video_program = (LinearLayout) convertView.findViewById(R.id.ll_video_program);
			vh.tv_video_program = (TextView) convertView.findViewById(R.id.tv_video_program);
			vh.img_photos = (ImageView) convertView.findViewById(R.id.img_photos);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.tv_video_program.setText(entity.getTitle());
		
		final String id = entity.getId();
		final String title = entity.getTitle();
		// A request is made on every bind, including rows scrolled back into view; no picture is
		// cached here.
		setImage(id,vh.img_photos);
		// 设置监听
		vh.ll_video_program.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VideoListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("programid", id);
				bundle.putString("title", title);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private void setImage(String id, final ImageView img_photos) {
		String url = "http://video.example/api/videolist.php?programid="+id;
		getData(url, img_photos);
	}

	int imageLoadCount = 1;
	private void getData(final String url, final ImageView img) {
		System.err.println("-->加载适配器图片"+imageLoadCount++);
		// Set before the request so the UI-thread check sees the URL most recently asked for this
		// view; setTag with a key needs an id resource, here R.id.img_photos.
		img.setTag(R.id.img_photos, url);
		OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and calls back on an OkHttp worker thread; a failed request
        // leaves the image unchanged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
            }

            @Override
            public void onResponse(Response response) throws IOException {
            	// This callback runs off the main thread, so the view is updated through
            	// runOnUiThread. That requires mContext to be an Activity; any other Context
            	// throws ClassCastException.
            	// An error status or a body that is not a JSON object with a "list" array leaves the
            	// row's picture as it is.
            	if (!response.isSuccessful())
            		return;
            	// The body can be read only once, so it is kept as a string.
            	String strByJson = response.body().string();
            	try {
        			JsonArray jsonArray = new JsonParser().parse(strByJson).getAsJsonObject().getAsJsonArray("list");
        			Gson gson = new Gson();
        			// 只取第一个视频的图片（节目没有视频时不取）
        			for (int i = 0; i < 1 && i < jsonArray.size(); i++) {
        				JsonElement jsonElement = jsonArray.get(i); // 获取JsonArray中的某个节点。
        				VideoListEntity videoListEntity = gson.fromJson(jsonElement, new TypeToken<VideoListEntity>(){}.getType());
        				final String imgUrl = videoListEntity.getPicture();
        				((Activity) mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A reused row asks for its own item's picture: a late answer for the
								// earlier item is dropped.
								if (url.equals(img.getTag(R.id.img_photos)))
									Glide.with(mContext).load(imgUrl).into(img);
							}
						});
        			}
            	} catch (RuntimeException e) {
            	}
            }  
        }); 
	}
	

	/**
	 * Child views looked up once per inflated row and kept in its tag.
	 */
	class ViewHolder {
		public LinearLayout ll_video_program;
		public TextView tv_video_program;
		public ImageView img_photos;
	}
}
