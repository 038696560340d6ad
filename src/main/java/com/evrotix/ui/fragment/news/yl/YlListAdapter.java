/*
 * Feeds an AdapterView from a list of string-keyed maps, one map per row, with each row inflated
 * from the layout id passed to the constructor. getView reuses recycled row views through a
 * ViewHolder stored as the view's tag. It then picks one of three looks: a multi-image row with
 * the subject icon when "issubject" is 1, the same multi-image row without the icon when
 * "disptype" is "1", or otherwise a single-image row with description, praise count and date.
 * Tapping a row starts NewsRelatedActivity for subject rows and NewsDetailActivity for the rest,
 * passing the row's id as an extra.
 */
package com.evrotix.ui.fragment.news.yl;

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
import com.evrotix.NewsRelatedActivity;
import com.evrotix.R;
import com.evrotix.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class YlListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Row maps read by string key. Every bind reads "issubject", "title", "id" and "img".
     * Depending on the branch it also reads "desc", "parise_num", "create_dt" and "disptype".
     * Values are turned into text with toString, so the keys a branch reads must be present.
     */
    private List<HashMap> data;
    private int listItemLayout;

    /**
     * The list is stored by reference, so changes made to it by the caller show up on the next
     * getCount or getView.
     */
    public YlListAdapter(Context c, List list, int listItemLayout) {
        mContext = c;
        this.data = list;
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
        // The position doubles as the item id, so ids follow list order rather than the item's own
        // "id" value.
        return position;
    }

    /**
     * Caches one row's child views so findViewById runs once per inflated row, not on every bind.
     * Fields ending in 1 belong to the single-image layout1, and those ending in 2 or 21-23 to the
     * multi-image layout2.
     */
    class ViewHolder {
        public LinearLayout layout1;
        public TextView title_txt1;
        public TextView desc_txt1;
        public TextView parise_txt1;
        public TextView date_txt1;
        public ImageView img1;
        public LinearLayout layout2;
        public ImageView icon_subject_iv;
        public TextView sub_title_txt2;
        public ImageView sub_img21;
        public ImageView sub_img22;
        public ImageView sub_img23;
        public ImageView newsIconImg;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HashMap itemMap = data.get(position);

        final int issubject;

        ViewHolder holder;
        if (convertView == null) {
            // A new row is built only when no recycled view is offered, and its holder is attached
            // as the tag for later reuse.
            convertView = View.inflate(mContext, listItemLayout, null);
            holder = new ViewHolder();
            holder.layout1 = (LinearLayout) convertView.findViewById(R.id.layout1);
            holder.title_txt1 = (TextView) convertView.findViewById(R.id.title_txt);
            holder.desc_txt1 = (TextView) convertView.findViewById(R.id.desc_txt);
            holder.parise_txt1 = (TextView) convertView.findViewById(R.id.parise_txt);
            holder.date_txt1 = (TextView) convertView.findViewById(R.id.date_txt);
            holder.img1 = (ImageView) convertView.findViewById(R.id.img);

            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            holder.icon_subject_iv = (ImageView) convertView.findViewById(R.id.icon_subject_iv);
            holder.sub_title_txt2 = (TextView) convertView.findViewById(R.id.sub_title_txt);
            holder.sub_img21 = (ImageView) convertView.findViewById(R.id.subject_img1);
            holder.sub_img22 = (ImageView) convertView.findViewById(R.id.subject_img2);
            holder.sub_img23 = (ImageView) convertView.findViewById(R.id.subject_img3);
            holder.newsIconImg = (ImageView) convertView.findViewById(R.id.newsIcon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row may still show the icon from its previous item, so it is hidden first;
        // only the dated branch below turns it back on.
        holder.newsIconImg.setVisibility(View.GONE);
        // "issubject" must be present and hold an integer string; the value 1 selects the subject
        // layout.
        if (Integer.parseInt(itemMap.get("issubject").toString()) == 1) {
            holder.layout1.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.VISIBLE);
            // All three images are made visible again before splitting, because a recycled row may
            // have had some hidden. Example: "a,b" splits into two entries, so the first two
            // images load and the third is hidden.
            holder.sub_img21.setVisibility(View.VISIBLE);
            holder.sub_img22.setVisibility(View.VISIBLE);
            holder.sub_img23.setVisibility(View.VISIBLE);
            holder.icon_subject_iv.setVisibility(View.VISIBLE);
            holder.sub_title_txt2.setText(itemMap.get("title").toString());
            String imgs = itemMap.get("img").toString();

            String[] imgArr = imgs.split(",");
            if (imgArr.length > 0) {
                ImageUtil.setImageSource(holder.sub_img21, imgArr[0]);
            } else {
                holder.sub_img21.setVisibility(View.GONE);
            }

            if (imgArr.length > 1) {
                ImageUtil.setImageSource(holder.sub_img22, imgArr[1]);
            } else {
                holder.sub_img22.setVisibility(View.GONE);
            }

            if (imgArr.length > 2) {
                ImageUtil.setImageSource(holder.sub_img23, imgArr[2]);
            } else {
                holder.sub_img23.setVisibility(View.GONE);
            }
        } else if (itemMap.containsKey("disptype") && itemMap.get("disptype").toString().equals("1")) {
            holder.layout1.setVisibility(View.GONE);
            holder.layout2.setVisibility(View.VISIBLE);
            holder.sub_img21.setVisibility(View.VISIBLE);
            holder.sub_img22.setVisibility(View.VISIBLE);
            holder.sub_img23.setVisibility(View.VISIBLE);
            holder.icon_subject_iv.setVisibility(View.GONE);
            holder.sub_title_txt2.setText(itemMap.get("title").toString());
            String imgs = itemMap.get("img").toString();

            String[] imgArr = imgs.split(",");
            if (imgArr.length > 0) {
                ImageUtil.setImageSource(holder.sub_img21, imgArr[0]);
            } else {
                holder.sub_img21.setVisibility(View.GONE);
            }

            if (imgArr.length > 1) {
                ImageUtil.setImageSource(holder.sub_img22, imgArr[1]);
            } else {
                holder.sub_img22.setVisibility(View.GONE);
            }

            if (imgArr.length > 2) {
                ImageUtil.setImageSource(holder.sub_img23, imgArr[2]);
            } else {
                holder.sub_img23.setVisibility(View.GONE);
            }
        } else {
            holder.layout1.setVisibility(View.VISIBLE);
            holder.layout2.setVisibility(View.GONE);

            holder.title_txt1.setText(itemMap.get("title").toString());
            holder.desc_txt1.setText(itemMap.get("desc").toString());
            holder.parise_txt1.setText(itemMap.get("parise_num").toString());
            // Parsing and then formatting with the same pattern normalises the stored value to
            // year-month-day. parse reads only the leading date, so any trailing time text is
            // dropped before the comparison with today.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                holder.date_txt1.setText(format.format(format.parse(itemMap.get("create_dt").toString())));
                // Mark items created today with the "new" icon
                if (format.format(new Date()).equals(holder.date_txt1.getText())) {
                    holder.newsIconImg.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // When the value cannot be parsed, the raw text is shown as it is and the new icon
                // stays hidden.
                Log.e(toString(), e.toString());
                holder.date_txt1.setText(itemMap.get("create_dt").toString());
            }
            ImageUtil.setImageSource(holder.img1, itemMap.get("img").toString());
        }

        // Captured as finals so the listeners below keep this row's values after the view is
        // recycled for another position.
        final String id = itemMap.get("id").toString();
        final String title = itemMap.get("title").toString();

        // Parsed again outside the branches so the layout2 listener can tell subject rows from
        // disptype rows.
        issubject = Integer.parseInt(itemMap.get("issubject").toString());
        // Listeners are replaced on every bind. layout1 is visible only for plain rows, and it
        // also sends the image value as the share image.
        holder.layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NewsDetailActivity.class);
                Bundle bundle = new Bundle();

                // Stays null when the row has no "img" entry, and is then stored in the bundle as
                // a null extra.
                String imgurl = null;
                if (itemMap.get("img") != null)
                    imgurl = itemMap.get("img").toString();
                bundle.putString("id", id);
                bundle.putString("img_share_url", imgurl);
                bundle.putString("createDt", null);
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        holder.layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subject rows open the related list keyed by subjectId, with the title. disptype
                // rows open the detail page like plain rows, but without an image extra.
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
}
