/*
 * Shows the hidden-channel names of the given list as item_2 cells in the channel editor.
 * Visibility, background and text colour are set once when a holder is created, from the list size
 * and Util.isDay() at that moment, while binding only sets the text. A tap reports the holder's
 * position to TagActivity as a type-1 event, which moves that name into the current list.
 */
package com.evrotix.ui.tag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.util.Util;

import java.util.List;

/**
 * 编辑频道界面中其他（隐藏）频道列表的适配器
 */

public class OtherChannelAdapter extends RecyclerView.Adapter<OtherChannelAdapter.ViewHolder> {

    private List<String> mList;
    private Context context;

    // 构造方法，把传过来的数据赋值给本地变量
    public OtherChannelAdapter(Context applicationContext, List<String> list) {
        context = applicationContext;
        mList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView item2;
        RelativeLayout rl_item_2;
        public ViewHolder(View itemView) {
            super(itemView);
            item2 = (TextView)itemView.findViewById(R.id.item2);
            rl_item_2 = (RelativeLayout)itemView.findViewById(R.id.rl_item_2);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_2, parent, false);
        final ViewHolder holder = new ViewHolder(view);

        Log.i("-->","当前隐藏标签数量-->"+mList.size());
        // Checked at creation time only; a recycled holder keeps the visibility it got here even
        // if the list size changes later.
        if (mList.size() == 0) {
            Log.i("-->","当前隐藏标签数量-->隐藏");
            holder.rl_item_2.setVisibility(View.GONE);
        } else {
            Log.i("-->","当前隐藏标签数量-->显示");
            holder.rl_item_2.setVisibility(View.VISIBLE);
        }

        if(Util.isDay()) {
            holder.rl_item_2.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_tag_day));
        }else{
            holder.rl_item_2.setBackground(context.getResources().getDrawable(R.drawable.shape_corner_tag_night));
        }

        if(Util.isDay()){
            holder.item2.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            holder.item2.setTextColor(context.getResources().getColor(R.color.color_c2c2c2));
        }

        // 点击时把当前位置传给TagActivity
        holder.item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken from the holder when tapped, so it follows removals and
                // refreshes; it indexes TagActivity.itemList, the same list this adapter shows.
                int position = holder.getPosition();
                TagActivity.getInstance().getDataFromAdapter(1, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String item = mList.get(position);
        holder.item2.setText(item);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
