/*
 * Renders a programme list in which each row map chooses one of two prebuilt layouts inside the
 * same inflated view. A "pid" of 0 shows style 2 with the title. Any other pid shows style 1 with
 * the title, unless "type" is "2", in which case both layouts are hidden. Every bind sets the
 * visibility of both layouts, so recycled views never keep the previous row's style.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
public class ProgrammeListItemAdapter extends BaseAdapter{
    Global g = Global.getInstance();
    private List<HashMap> data;
    private Context mContext;
    /**
     * The layout resource must contain pro_style_1, pro_style_2, pro_style_1_title and
     * pro_style_2_title.
     */
    private int listItemLayout;
    
    
    //初始化
    public ProgrammeListItemAdapter(Context context, List data, int listItemLayout){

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
        HashMap map = data.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            holder = new ViewHolder();

            holder.proStyle1TitleTxt = (TextView) convertView.findViewById(R.id.pro_style_1_title);
            holder.proStyle2TitleTxt = (TextView) convertView.findViewById(R.id.pro_style_2_title);
            holder.proStyle1Rela = (RelativeLayout) convertView.findViewById(R.id.pro_style_1);
            holder.proStyle2Rela = (RelativeLayout) convertView.findViewById(R.id.pro_style_2);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Logs every bind at debug level, tagged with this adapter's toString, and prints the
        // three keys that decide the style.
        Log.d(this.toString(), ">>>>>>>>>>>>>>>>>>title = "+map.get("title")+",pid = "+map.get("pid")+",type = "+map.get("type"));
        //set the values
        if (Integer.parseInt(map.get("pid").toString())==0) {//style 2
            holder.proStyle1Rela.setVisibility(View.GONE);
            holder.proStyle2Rela.setVisibility(View.VISIBLE);
            holder.proStyle2TitleTxt.setText(map.get("title").toString());
        } else {
            // "type" is read only for rows whose pid is not 0, so rows with pid 0 may omit it.
            if(map.get("type").toString().equals("2")){
                holder.proStyle2Rela.setVisibility(View.GONE);
                holder.proStyle1Rela.setVisibility(View.GONE);
            }else{//style 1
                holder.proStyle2Rela.setVisibility(View.GONE);
                holder.proStyle1Rela.setVisibility(View.VISIBLE);
                holder.proStyle1TitleTxt.setText(map.get("title").toString());
            }
        }


        return convertView;
    }

    class ViewHolder {

        public RelativeLayout proStyle1Rela,proStyle2Rela;
        public TextView proStyle1TitleTxt,proStyle2TitleTxt;
        
    }
}
