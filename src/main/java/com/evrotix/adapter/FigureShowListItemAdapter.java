/*
 * Binds a list of HashMap rows to recycled list-item views, each showing a title, a relative
 * creation time and up to four images taken from a pipe-separated "images" string. getView
 * inflates a row only when the list has no view to recycle. It caches the looked-up child views in
 * a ViewHolder stored as the view's tag, so later bindings skip findViewById. Because a view is
 * reused for other rows, every binding first resets the image views' visibility and drawable and
 * then applies the current row's values.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.util.DateUtil;
import com.evrotix.util.ImageUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The adapter keeps the caller's list reference, so getCount and getItem read that same list on
 * every call rather than a snapshot taken at construction.
 */
public class FigureShowListItemAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Each element is a raw HashMap read by string keys; values are turned into text with
     * toString, so any non-null value type works.
     */
    private List<HashMap> data;
    private int listItemLayout;

    /**
     * The raw List is stored unchecked; an element that isn't a HashMap fails with
     * ClassCastException only when getView assigns it to a HashMap.
     */
    public FigureShowListItemAdapter(Context context, List data,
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
        // The position doubles as the row id; the adapter keeps no other key per row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // "title" and "create_dt" are read with toString and no check, so a row missing either
        // throws NullPointerException out of getView.
        final HashMap map = data.get(position);
        final ViewHolder vh;
        // Only a fresh inflate pays for the findViewById lookups; a recycled convertView already
        // carries its ViewHolder in the tag set below.
        if (convertView == null) {
            // Inflated with no parent, so the layout's own root layout params are not resolved
            // against the list.
            convertView = View.inflate(mContext, listItemLayout, null);
            vh = new ViewHolder();
            vh.figureShowView = (TextView) convertView.findViewById(R.id.figure_show_title);
            vh.imgsUrlView1 = (ImageView) convertView.findViewById(R.id.imgs_url1);
            vh.imgsUrlView2 = (ImageView) convertView.findViewById(R.id.imgs_url2);
            vh.imgsUrlView3 = (ImageView) convertView.findViewById(R.id.imgs_url3);
            vh.imgsUrlView4 = (ImageView) convertView.findViewById(R.id.imgs_url4);
            vh.timeTxtView= (TextView) convertView.findViewById(R.id.time_txt);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.figureShowView.setText(map.get("title").toString());
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getWidth();
        String createDt = map.get("create_dt").toString();
        // The raw create_dt string goes to DateUtil.parseTip, and whatever text that returns is
        // shown as the time.
        vh.timeTxtView.setText(DateUtil.parseTip(createDt));
        // When there is no "images" key, the four image views are hidden.
        if(map.containsKey("images")){
            // split takes a regular expression, so the pipe must be escaped; "a.jpg|b.jpg" yields
            // two entries, and any entry past the fourth is never shown.
            String[] array = map.get("images").toString().split("\\|");
            if (array != null) {
                // Every image view is made visible with the placeholder first, because a recycled
                // view may have hidden views or another row's pictures; with two entries, views 3
                // and 4 stay visible showing only the placeholder.
                vh.imgsUrlView1.setVisibility(View.VISIBLE);
                vh.imgsUrlView2.setVisibility(View.VISIBLE);
                vh.imgsUrlView3.setVisibility(View.VISIBLE);
                vh.imgsUrlView4.setVisibility(View.VISIBLE);
                vh.imgsUrlView1.setImageResource(R.drawable.figure_show_bg_default);
                vh.imgsUrlView2.setImageResource(R.drawable.figure_show_bg_default);
                vh.imgsUrlView3.setImageResource(R.drawable.figure_show_bg_default);
                vh.imgsUrlView4.setImageResource(R.drawable.figure_show_bg_default);

                if (array.length > 0) {
                    if(array[0] != null) {
                        // CENTER_CROP is set just before a real source is applied, so cells with
                        // only the placeholder keep whatever scale type the view already had.
                        vh.imgsUrlView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageUtil.setImageSource(vh.imgsUrlView1, array[0]);
                    }else{
                        vh.imgsUrlView1.setVisibility(View.GONE);
                    }
                }

                if (array.length > 1) {
                    if(array[1] != null) {
                        vh.imgsUrlView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageUtil.setImageSource(vh.imgsUrlView2, array[1]);
                    }else{
                        vh.imgsUrlView2.setVisibility(View.GONE);
                    }
                }

                if (array.length > 2) {
                    if(array[2] != null) {
                        vh.imgsUrlView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageUtil.setImageSource(vh.imgsUrlView3, array[2]);
                    }else{
                        vh.imgsUrlView3.setVisibility(View.GONE);
                    }
                }
                if (array.length > 3) {
                    if (array[3] != null) {
                        vh.imgsUrlView4.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageUtil.setImageSource(vh.imgsUrlView4, array[3]);
                    } else {
                        vh.imgsUrlView4.setVisibility(View.GONE);
                    }
                }
            }else{
                vh.imgsUrlView1.setVisibility(View.GONE);
                vh.imgsUrlView2.setVisibility(View.GONE);
                vh.imgsUrlView3.setVisibility(View.GONE);
                vh.imgsUrlView4.setVisibility(View.GONE);
            }
        } else {
            vh.imgsUrlView1.setVisibility(View.GONE);
            vh.imgsUrlView2.setVisibility(View.GONE);
            vh.imgsUrlView3.setVisibility(View.GONE);
            vh.imgsUrlView4.setVisibility(View.GONE);
        }
        return convertView;
    }
    class ViewHolder {
        public TextView figureShowView;
        public ImageView imgsUrlView1;
        public ImageView imgsUrlView2;
        public ImageView imgsUrlView3;
        public ImageView imgsUrlView4;
        public TextView timeTxtView;
    }
}
