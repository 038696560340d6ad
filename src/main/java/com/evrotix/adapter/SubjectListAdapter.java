/*
 * Renders subject rows, each with a title, up to three thumbnails taken from a comma-separated
 * "imgs" value, and an "id". Tapping a row's layout2 area starts NewsRelatedActivity with the
 * subject id and title as extras. The three image views are made visible first on every bind and
 * then hidden one by one when fewer images exist, so recycled rows always match their current
 * data.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.NewsRelatedActivity;
import com.evrotix.R;
import com.evrotix.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * List自定义适配器
 *
 */
public class SubjectListAdapter extends BaseAdapter{
    private List<HashMap> data;
    private Context mContext;
    /**
     * The layout resource must contain layout2, icon_subject_iv, sub_title_txt and subject_img1 to
     * subject_img3.
     */
    private int listItemLayout;

    //初始化
    public SubjectListAdapter(Context context, List data, int listItemLayout){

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
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            holder.icon_subject_iv = (ImageView) convertView.findViewById(R.id.icon_subject_iv);
            holder.sub_title_txt = (TextView) convertView.findViewById(R.id.sub_title_txt);
            holder.sub_img1 = (ImageView) convertView.findViewById(R.id.subject_img1);
            holder.sub_img2 = (ImageView) convertView.findViewById(R.id.subject_img2);
            holder.sub_img3 = (ImageView) convertView.findViewById(R.id.subject_img3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // These resets are needed because a recycled view may have had some images hidden by an
        // earlier row with fewer pictures.
        holder.sub_img1.setVisibility(View.VISIBLE);
        holder.sub_img2.setVisibility(View.VISIBLE);
        holder.sub_img3.setVisibility(View.VISIBLE);

        //set the values
        holder.sub_title_txt.setText(map.get("title").toString());
        // For example, "a.jpg,b.jpg" splits into two entries, which fill the first two images and
        // hide the third. Entries after the third are ignored.
        String[] imgs = map.get("imgs").toString().split(",");
        if (imgs.length>0){
            ImageUtil.setImageSource(holder.sub_img1, imgs[0]);
        }else{
            holder.sub_img1.setVisibility(View.GONE);
        }
        if (imgs.length>1){
            ImageUtil.setImageSource(holder.sub_img2, imgs[1]);
        }else{
            holder.sub_img2.setVisibility(View.GONE);
        }
        if (imgs.length>2){
            ImageUtil.setImageSource(holder.sub_img3, imgs[2]);
        }else{
            holder.sub_img3.setVisibility(View.GONE);
        }

        // These are copied into final locals so the click listener keeps this row's values, not
        // those of whichever row reuses the view later.
        final String id = map.get("id").toString();
        final String title = map.get("title").toString();
        // A new listener replaces the old one on each bind, so a recycled row opens its current
        // subject.
        holder.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext must be able to start activities, because the adapter launches the
                // detail screen itself rather than reporting the click to its caller.
                Intent i = new Intent(mContext,NewsRelatedActivity.class);
                Bundle b = new Bundle();
                b.putString("subjectId",id);
                b.putString("title",title);
                i.putExtras(b);
                mContext.startActivity(i);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public LinearLayout layout2;
        public ImageView icon_subject_iv;
        public TextView sub_title_txt;
        public ImageView sub_img1,sub_img2,sub_img3;
    }
}
