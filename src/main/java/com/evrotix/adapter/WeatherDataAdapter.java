/*
 * Shows one forecast per map: "date" as the title, "weather", "wind" and "temperature" joined with
 * spaces as the description, and the "dayPictureUrl" image loaded through ImageUtil.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 天气数据适配器
 * @see BaseAdapter
 */
public class WeatherDataAdapter extends BaseAdapter {
	//显示上下文
	private Context mContext;
	//每行数据模型
	private List<HashMap> data;
	//每行的布局
	private int listItemLayout;

	public WeatherDataAdapter(Context context, List data, int resource) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 加载布局
		ViewHolder vh = null;
		// Each map needs all five keys with non-null values, since toString is called on each; a
		// missing one throws NullPointerException.
		HashMap m = this.data.get(position);
		// A row is inflated only when there is no view to reuse; either way the holder's views are
		// refilled below.
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			
			vh.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
			vh.desc_txt = (TextView) convertView.findViewById(R.id.desc_txt);
			vh.img = (ImageView) convertView.findViewById(R.id.img);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		vh.title_txt.setText(m.get("date").toString());
		// Values "Cloudy", "Breeze" and "18C" give "Cloudy Breeze 18C".
		vh.desc_txt.setText(m.get("weather").toString() + " " + m.get("wind").toString() + " " + m.get("temperature").toString());
		ImageUtil.setImageSource(vh.img,m.get("dayPictureUrl").toString());
		
		return convertView;
	}

	/**
	 * 定义一个内部类,这个类就相当于每个需要显示项的模型
	 */
	class ViewHolder {
		
		public TextView title_txt;//日期
		public TextView desc_txt;//天气、风力和温度
		public ImageView img;//天气图片
	}
}
