/*
 * Renders a single-selection list of named rows, such as a left-hand category menu. A row's
 * background uses the highlight colour when its position equals the value stored by setSeclection;
 * the other rows use the normal menu colour. The selection lives only in this adapter, and a new
 * selection shows only once the rows are bound again. Each row map supplies an optional "name".
 */
package com.evrotix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.cc.Global;

import java.util.HashMap;
import java.util.List;

/**
 * List自定义适配器
 *
 */
public class ProductItemAdapter extends BaseAdapter{
    Global g = Global.getInstance();
    private List<HashMap> data;
    private Context mContext;
    /**
     * The layout resource must contain collect_type_name, collect_relative and message_tips,
     * because getView looks all three up.
     */
    private int listItemLayout;
    
    /**
     * -1 means no row is selected, since list positions start at 0.
     */
    private int clickTemp = -1;//标识鼠标单击事件选择的项
    
    //初始化
    public ProductItemAdapter(Context context, List data, int listItemLayout){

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
    
    //设置当前选择的项
    public void setSeclection(int position){
        clickTemp = position;
    }
    
    //取当前选择的项
    public int getSeclection(){
        return clickTemp;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap map = data.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            holder = new ViewHolder();
            holder.typeNameView = (TextView) convertView.findViewById(R.id.collect_type_name);
            holder.collectLayout = (RelativeLayout) convertView.findViewById(R.id.collect_relative);
            holder.messageTipsView = (ImageView) convertView.findViewById(R.id.message_tips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The background is set in both branches so that a recycled view does not keep the
        // highlight of the row it last showed.
        if(clickTemp==position){
            int color = mContext.getResources().getColor(R.color.left_menu_click_bg);
            holder.collectLayout.setBackgroundColor(color);
        }else{
            int color = mContext.getResources().getColor(R.color.left_menu_bg);
            holder.collectLayout.setBackgroundColor(color);
        }

        //set the values
        if (map.containsKey("name")) {
            holder.typeNameView.setText(map.get("name").toString());
        }

        return convertView;
    }

    class ViewHolder {
        public TextView typeNameView;
        public RelativeLayout collectLayout;
        public ImageView messageTipsView;

    }
}
