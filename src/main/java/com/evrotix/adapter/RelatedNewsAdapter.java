/*
 * Binds related-news rows, each showing the title and the creation date from its map, into a
 * caller-chosen layout that is recycled through a ViewHolder.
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
 * List自定义适配器
 *
 */
public class RelatedNewsAdapter extends BaseAdapter{
    private List<HashMap> data;
    private Context mContext;
    /**
     * The layout resource must contain title_txt and date_txt.
     */
    private int listItemLayout;

    //初始化
    public RelatedNewsAdapter(Context context, List data, int listItemLayout){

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
        // Every row must carry both "title" and "create_dt", because both are read without a
        // containsKey check.
        HashMap map = data.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            holder = new ViewHolder();
            holder.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
            holder.date_txt = (TextView) convertView.findViewById(R.id.date_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //set the values
        holder.title_txt.setText(map.get("title").toString());
        holder.date_txt.setText(map.get("create_dt").toString());

        return convertView;
    }

    class ViewHolder {
        public TextView title_txt;
        public TextView date_txt;

    }
}
