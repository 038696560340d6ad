/*
 * Shows the current-channel list in the channel editor, binding each MessageItem of the given list
 * to an item_1 cell. The list reference itself is stored, so TagActivity changes that same list
 * and calls notifyDataSetChanged to refresh it. Binding stores each cell's position in its tag,
 * and the click handler reads that tag back and reports it to TagActivity as a type-2 event. Text
 * colour, delete-icon visibility, new-marker visibility and cell background are worked out on
 * every bind from the item's flags and Util.isDay().
 */
package com.evrotix.ui.tag;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.util.Util;

import java.util.List;

/**
 * 编辑频道界面中当前频道列表的适配器
 */

public class CurrentChannelAdapter extends RecyclerView.Adapter<CurrentChannelAdapter.ViewHolder> {

    private List<MessageItem> mList;
    private Context context;

    public CurrentChannelAdapter(Context applicationContext, List<MessageItem> list) {
        context = applicationContext;
        mList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout item_1_all;
        RelativeLayout rl_item_1;
        TextView edit;
        ImageView btn_clear;
        ImageView new_flag;

        public ViewHolder(View view) {
            super(view);
            item_1_all = (RelativeLayout) view.findViewById(R.id.item_1_all);
            rl_item_1 = (RelativeLayout) view.findViewById(R.id.rl_item_1);
            edit = (TextView) view.findViewById(R.id.item1);
            btn_clear = (ImageView) view.findViewById(R.id.btn_clear);
            new_flag = (ImageView) view.findViewById(R.id.new_flag);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_1, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        // 点击时从itemView的tag取出位置，再传给TagActivity
        holder.item_1_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer set in onBindViewHolder, so it holds the position from
                // the most recent bind; the listener is attached once per holder, which is why the
                // position is read at click time instead of being captured.
                int position = Integer.parseInt(holder.itemView.getTag().toString());
                TagActivity.getInstance().getDataFromAdapter(2, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // 获取到指定位置的数据实例
        MessageItem message = mList.get(position);

        // 将实例封装到ViewHolder
        holder.edit.setText(message.getItem());
        // Read back by the click listener; without it getTag() would return null and toString()
        // would throw on click.
        holder.itemView.setTag(position);

        // These four names are the channels TagActivity refuses to delete; they are drawn red by
        // day and #cb3d3d at night, while other names use black or color_c2c2c2.
        if(message.getItem().equals("新闻")||message.getItem().equals("图展")||message.getItem().equals("专题")||message.getItem().equals("炫酷地带")) {
            if(Util.isDay()){
                holder.edit.setTextColor(context.getResources().getColor(R.color.red));
            }else{
                holder.edit.setTextColor(Color.parseColor("#cb3d3d"));
            }
        }else if(Util.isDay()){
            holder.edit.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            holder.edit.setTextColor(context.getResources().getColor(R.color.color_c2c2c2));
        }

        if (message.isBtn_clear()) {
            holder.btn_clear.setVisibility(View.VISIBLE);
        } else {
            holder.btn_clear.setVisibility(View.GONE);
        }

        // The marker needs both flags: showNew and newflag both true gives VISIBLE, any other
        // combination gives GONE, so a newly added channel (newflag true, showNew false) stays
        // unmarked until showNew is set.
        if (message.getShowNew()) {
            if(message.isNewflag()) {
                holder.new_flag.setVisibility(View.VISIBLE);
            }else {
                holder.new_flag.setVisibility(View.GONE);
            }
        }else {
            holder.new_flag.setVisibility(View.GONE);
        }

        if(Util.isDay()) {
            holder.rl_item_1.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_tag_day));
        }else{
            holder.rl_item_1.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_tag_night));
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
