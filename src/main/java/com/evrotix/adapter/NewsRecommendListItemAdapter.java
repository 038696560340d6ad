/*
 * Binds news recommendation rows to a single-layout card showing a title, a description, a
 * relative time, a short month-and-day date and one image. Clicking the card background opens
 * NewsDetailActivity for the row. Views are looked up once per inflated row and cached in a
 * ViewHolder tag. Title, description, date and image are each applied only when the row contains
 * the matching key. The id, by contrast, is read unconditionally.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.util.DateUtil;
import com.evrotix.util.ImageUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

public class NewsRecommendListItemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Shares the caller's list reference; the adapter never copies or modifies it.
     */
    private List<HashMap> data;
    private int listItemLayout;

    public NewsRecommendListItemAdapter(Context context, List data,
                                int listItemLayout) {
        this.mContext = context;
        this.data = data;
        this.listItemLayout = listItemLayout;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap map = data.get(position);
        final ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            vh = new ViewHolder();
            vh.newTitleView = (TextView) convertView.findViewById(R.id.news_title);
            vh.timeView = (TextView) convertView.findViewById(R.id.time_txt);
            vh.imgsUrlView = (ImageView) convertView.findViewById(R.id.imgs_url);
            vh.newsDescView = (TextView) convertView.findViewById(R.id.news_desc);
            vh.newsRecommendBg = (LinearLayout) convertView.findViewById(R.id.news_recommend_bg);
            vh.newsDateView = (TextView) convertView.findViewById(R.id.news_date);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        if(map.containsKey("title")){
            vh.newTitleView.setText(map.get("title").toString());
        }
        if(map.containsKey("desc")){
            String desc = map.get("desc").toString();
            vh.newsDescView.setText(desc);
        }

        if(map.containsKey("create_dt")){
            String createDt = map.get("create_dt").toString();
            // The relative time comes from DateUtil.parseTip and the short date from the parse
            // below, so the two views show the same instant in two forms.
            vh.timeView.setText(DateUtil.parseTip(createDt));
            // The short date needs create_dt in yyyy-MM-dd HH:mm:ss form. forMart prints month and
            // day unpadded, each followed by its Chinese unit character. On ParseException only a
            // debug log is written and newsDateView is not set.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat forMart = new SimpleDateFormat("M月d日");
            try {
                vh.newsDateView.setText(forMart.format(sdf.parse(createDt)));
            } catch (ParseException e) {
                Log.d(toString(), e.toString());
            }
        }
        //显示图片
        if(map.containsKey("img")){
            String fileName = map.get("img").toString();
            vh.imgsUrlView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The placeholder drawable and scale type are set before ImageUtil.setImageSource, so
            // a recycled view is reset before the new source is applied.
            vh.imgsUrlView.setImageResource(R.drawable.news_bg_default);
            ImageUtil.setImageSource(vh.imgsUrlView, fileName);
        }

        // id is parsed to int and put with putInt, while NewsListAdapter passes a String id; a
        // missing or non-numeric id throws here during binding, not on click.
        final int id = Integer.parseInt(map.get("id").toString());
        // The listener is replaced on every bind, so a recycled card always opens the row it now
        // shows.
        vh.newsRecommendBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView newTitleView;
        public TextView timeView;
        public ImageView imgsUrlView;
        public TextView newsDescView;
        public LinearLayout newsRecommendBg;
        public TextView newsDateView;
    }
}
