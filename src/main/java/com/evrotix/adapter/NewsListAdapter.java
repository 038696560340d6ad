/*
 * Binds HashMap news rows to a recycled item view that holds two layouts: layout1 for a
 * single-image article and layout2 for a three-image strip. layout2 is used both for topics and
 * for multi-image articles. A row with "issubject" equal to 1 is a topic. Otherwise a "disptype"
 * of "1" selects the multi-image layout, and anything else selects the single-image one. Each
 * branch sets both layouts' visibility and resets the parts it shows, since a recycled view keeps
 * the previous row's state. Click listeners on both layouts are replaced on every bind and start
 * NewsDetailActivity or NewsRelatedActivity with this row's values in a Bundle.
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

import com.bumptech.glide.Glide;
import com.evrotix.NewsDetailActivity;
import com.evrotix.NewsRelatedActivity;
import com.evrotix.R;
import com.evrotix.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds the caller's list by reference; getCount and getItem read it directly on each call.
 */
public class NewsListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap> data;
    private int listItemLayout;

    public NewsListAdapter(Context context, List data,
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
        // Every row needs "id", "title" and an integer-parsable "issubject"; a missing key throws
        // NullPointerException and a non-numeric issubject throws NumberFormatException, neither
        // caught.
        final HashMap map = data.get(position);
        final ViewHolder vh;
        if (convertView == null) {
            convertView = View.inflate(mContext, listItemLayout, null);
            vh = new ViewHolder();
            vh.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
            vh.title_txt = (TextView) convertView.findViewById(R.id.title_txt);
            vh.desc_txt = (TextView) convertView.findViewById(R.id.desc_txt);
            vh.parise_txt = (TextView) convertView.findViewById(R.id.parise_txt);
            vh.date_txt = (TextView) convertView.findViewById(R.id.date_txt);
            vh.img = (ImageView) convertView.findViewById(R.id.img);
            vh.newsIconImg = (ImageView) convertView.findViewById(R.id.newsIcon);

            vh.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            vh.icon_subject_iv = (ImageView) convertView.findViewById(R.id.icon_subject_iv);
            vh.sub_title_txt = (TextView) convertView.findViewById(R.id.sub_title_txt);
            vh.sub_img1 = (ImageView) convertView.findViewById(R.id.subject_img1);
            vh.sub_img2 = (ImageView) convertView.findViewById(R.id.subject_img2);
            vh.sub_img3 = (ImageView) convertView.findViewById(R.id.subject_img3);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // The new badge is hidden up front and only turned back on in the single-image branch, so
        // a recycled view never keeps a badge from an earlier row.
        vh.newsIconImg.setVisibility(View.GONE);

        if (Integer.parseInt(map.get("issubject").toString()) == 1) { //issubject为1表示专题

            // Topic rows are checked first, so a row with issubject 1 takes this branch even if
            // its disptype is also "1".
            vh.layout1.setVisibility(View.GONE);
            vh.layout2.setVisibility(View.VISIBLE);

            // Set back to visible because an earlier binding of this view may have hidden some of
            // them.
            vh.sub_img1.setVisibility(View.VISIBLE);
            vh.sub_img2.setVisibility(View.VISIBLE);
            vh.sub_img3.setVisibility(View.VISIBLE);

            vh.icon_subject_iv.setVisibility(View.VISIBLE);

            vh.sub_title_txt.setText(map.get("title").toString());

            // Each picture sits in its own try block, so a missing key (toString on null) or a
            // failure while loading hides only that one image; with pic1 and pic2 present and pic3
            // absent, two images show.
            try {
                String img1 = map.get("pic1").toString();
                ImageUtil.setImageSource(vh.sub_img1, img1);
            } catch (Exception e) {
                vh.sub_img1.setVisibility(View.GONE);
            }


            try {
                String img2 = map.get("pic2").toString();
                ImageUtil.setImageSource(vh.sub_img2, img2);
            } catch (Exception e) {
                vh.sub_img2.setVisibility(View.GONE);
            }

            try {
                String img3 = map.get("pic3").toString();
                ImageUtil.setImageSource( vh.sub_img3, img3);
            } catch (Exception e) {
                vh.sub_img3.setVisibility(View.GONE);
            }

        } else if (map.containsKey("disptype") && map.get("disptype").toString().equals("1")) {//多图

            vh.layout1.setVisibility(View.GONE);
            vh.layout2.setVisibility(View.VISIBLE);

            vh.sub_img1.setVisibility(View.VISIBLE);
            vh.sub_img2.setVisibility(View.VISIBLE);
            vh.sub_img3.setVisibility(View.VISIBLE);

            // Only topics show the topic icon, so it is hidden here for multi-image articles
            // sharing layout2.
            vh.icon_subject_iv.setVisibility(View.GONE);

            vh.sub_title_txt.setText(map.get("title").toString());

            // Unlike the topic branch, a missing "img" key here is not caught. For "a.jpg,b.jpg"
            // the array has length 2, so sub_img1 and sub_img2 load and sub_img3 is hidden; a
            // fourth entry is ignored.
            String imgs = map.get("img").toString();
            String[] array = imgs.split(",");
            if (array.length > 0) {  //多图，最多三个图
                ImageUtil.setImageSource(vh.sub_img1, array[0]);
            } else {
                vh.sub_img1.setVisibility(View.GONE);
            }
            if (array.length > 1) {
                ImageUtil.setImageSource(vh.sub_img2, array[1]);
            } else {
                vh.sub_img2.setVisibility(View.GONE);
            }
            if (array.length > 2) {
                ImageUtil.setImageSource(vh.sub_img3, array[2]);
            } else {
                vh.sub_img3.setVisibility(View.GONE);
            }

        } else {  //单图

            vh.layout1.setVisibility(View.VISIBLE);
            vh.layout2.setVisibility(View.GONE);

            vh.title_txt.setText(map.get("title").toString());
            vh.desc_txt.setText(map.get("desc").toString());

            //赞的数量
            vh.parise_txt.setText(map.get("parise_num").toString());

            // sdf2 parses create_dt and formats it again to minute precision; parse reads only as
            // much text as the pattern needs, so a value with trailing seconds still parses and
            // the seconds are dropped.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                vh.date_txt.setText(sdf2.format(sdf2.parse(map.get("create_dt").toString())));
                // The first 10 characters of the shown text are its yyyy-MM-dd part, compared with
                // today's date in the same pattern to decide on the badge.
                if (sdf.format(new Date()).equals(vh.date_txt.getText().toString().substring(0, 10))) {
                    //显示新标签
                    vh.newsIconImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // On a parse failure the raw create_dt is shown and the badge stays hidden; a
                // missing create_dt throws again from the fallback line.
                Log.e(toString(), e.toString());
                vh.date_txt.setText(map.get("create_dt").toString());
            }
            // Glide receives the raw map value instead of its string form, so this line does not
            // call toString on it.
            Glide.with(mContext).load(map.get("img")).into(vh.img);

        }

        // Copied into finals so the anonymous listeners capture this row's values; listeners are
        // set on every bind, so a recycled view opens the row it currently shows.
        final String id = map.get("id").toString();
        final String title = map.get("title").toString();
        final int issubject = Integer.parseInt(map.get("issubject").toString());
        vh.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                Bundle bundle = new Bundle();
                String img_share_url;
                // Checked so that a row without "img" puts null into the bundle instead of
                // throwing when clicked.
                if(map.get("img") != null){
                    img_share_url = map.get("img").toString();
                }else{
                    img_share_url = null;
                }
                bundle.putString("id", id);
                bundle.putString("img_share_url", img_share_url);
                bundle.putString("createDt", null);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });
        vh.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // layout2 serves both topics and multi-image articles, so the captured issubject
                // picks the target: topics open the related list with subjectId and title, and
                // other rows open the detail screen with no image url.
                if (issubject == 1) {
                    Intent intent = new Intent(mContext, NewsRelatedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("subjectId", id);
                    bundle.putString("title", title);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, NewsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", id);
                    bundle.putString("createDt", null);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }

            }
        });

        return convertView;
    }

    class ViewHolder {
        public ImageView img;
        public TextView title_txt;
        public TextView desc_txt;
        public TextView parise_txt;
        public TextView date_txt;
        public ImageView newsIconImg;
        public LinearLayout layout1;
        public LinearLayout layout2;
        public ImageView icon_subject_iv;
        public TextView sub_title_txt;
        public ImageView sub_img1;
        public ImageView sub_img2;
        public ImageView sub_img3;
    }
}
