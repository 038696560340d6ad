/*
 * Shows the past search strings as a plain list, with one string per row in search_title_txt and
 * views recycled through a ViewHolder.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.cc.Global;

import java.util.List;

/**
 * List自定义适配器
 *
 */
public class SearchHistoryListItemAdapter extends BaseAdapter{
	Global g = Global.getInstance();
	/**
	 * Holds raw strings rather than maps, so getItem returns the search text itself.
	 */
	private List<String> data;
	private Context mContext;
	/**
	 * The layout resource must contain search_title_txt.
	 */
	private int listItemLayout;

    //初始化
    public SearchHistoryListItemAdapter(Context context, List data, int listItemLayout){

        this.mContext = context;
        this.data = data;
        this.listItemLayout = listItemLayout;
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
        String title = data.get(position);
        ViewHolder holder = null;

        // Row views are inflated only when there is no recycled view to reuse; otherwise the
        // cached holder is read from the view's tag.
        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            holder = new ViewHolder();
            holder.searchTitleView = (TextView) convertView.findViewById(R.id.search_title_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //set the values
        holder.searchTitleView.setText(title);

        return convertView;
    }

    class ViewHolder {
        public TextView searchTitleView;

    }
}
