/*
 * Renders a right-hand menu in which each row map gives an icon drawable id as a string under
 * "img" and an optional "name". It also doubles as the day/night toggle. After setSeclection, the
 * next bind of that row flips the mode value stored in DiskCache under Const.NIGHT_KEY, then
 * clears the selection. That stored value is the state this adapter shares with other code through
 * the DiskCache singleton.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.util.DiskCache;

import java.util.HashMap;
import java.util.List;

/**
 * List自定义适配器
 *
 */
public class RightMenuItemAdapter extends BaseAdapter{
    Global g = Global.getInstance();
    DiskCache dc = DiskCache.getInstance();
    private List<HashMap> data;
    private Context mContext;
    private int listItemLayout;
    
    /**
     * -1 means no toggle is pending. getView sets it back to -1 after performing the toggle.
     */
    private int clickTemp = -1;//标识鼠标单击事件选择的项
    /**
     * Holds the last mode string read from DiskCache during a toggle. Values this adapter stores
     * are "day" or "night", which is why the cast to String is made.
     */
    private String night = "";
    
    //初始化
    public RightMenuItemAdapter(Context context, List data, int listItemLayout){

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
        // Returns -1 once the selected row has been bound, because the toggle clears the
        // selection.
        return clickTemp;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        HashMap map = data.get(position);
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.menu_txt);
            holder.imgView = (ImageView) convertView.findViewById(R.id.menu_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding the selected row flips the day/night setting in DiskCache. No value stores
        // "night", "day" stores "night", and any other value stores "day". The flip runs once per
        // setSeclection, not on every bind of that row.
        if(clickTemp==position){
            // 切换日间/夜间模式并保存
            if(dc.get(Const.NIGHT_KEY)==null){
                holder.imgView.setBackgroundResource(R.drawable.icon_menu_right_day);
                dc.store(Const.NIGHT_KEY, "night");
            }else{
                night = (String)dc.get(Const.NIGHT_KEY);
                if(night.equals("day")){
                    holder.imgView.setBackgroundResource(R.drawable.icon_menu_right_day_hov);
                    dc.store(Const.NIGHT_KEY, "night");
                }else{
                    holder.imgView.setBackgroundResource(R.drawable.icon_menu_right_day);
                    dc.store(Const.NIGHT_KEY, "day");
                }
            }
            clickTemp = -1;
        }
        // This runs after the toggle branch, so every row ends up showing its own "img" resource.
        // The value must parse as an int drawable id, or parseInt throws.
        holder.imgView.setBackgroundResource(Integer.parseInt(map.get("img").toString()));


        //set the values
        if (map.containsKey("name")) {
            holder.nameView.setText(map.get("name").toString());
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView imgView;
        public TextView nameView;

    }
}
