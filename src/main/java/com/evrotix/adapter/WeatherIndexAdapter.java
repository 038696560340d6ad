/*
 * Shows one index per map, with a title line built from "tipt", "title" and "zs" and the "des"
 * text below it.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotix.R;

import java.util.HashMap;
import java.util.List;

/**
 * 天气指数适配器
 * @see BaseAdapter
 */
public class WeatherIndexAdapter extends BaseAdapter {
	//显示上下文
	private Context mContext;
	//每行数据模型
	private List<HashMap> data;
	//每行的布局
	private int listItemLayout;

	public WeatherIndexAdapter(Context context, List data, int resource) {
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
		// All four keys must be present with non-null values, since toString is called on each.
		HashMap m = this.data.get(position);
		// A row is inflated only when there is no view to reuse; either way both texts are
		// refilled below.
		if (convertView == null) {
			convertView = View.inflate(mContext, listItemLayout, null);
			vh = new ViewHolder();
			
			vh.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
			vh.desc_txt = (TextView) convertView.findViewById(R.id.desc_txt);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		// With tipt "A", title "B" and zs "C", the title reads "A:B C".
		vh.title_txt.setText(m.get("tipt").toString()+ ":" + m.get("title").toString() +  " " + m.get("zs").toString());
		vh.desc_txt.setText(m.get("des").toString());

		return convertView;
	}

	/**
	 * 定义一个内部类,这个类就相当于每个需要显示项的模型
	 */
	class ViewHolder {
		
		public TextView title_txt;//指数标题
		public TextView desc_txt;//指数描述
	}
}
