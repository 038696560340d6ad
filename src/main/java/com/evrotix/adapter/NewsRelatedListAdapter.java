/*
 * Binds related-news HashMap rows to a recycled item view holding two layouts. When "disptype" is
 * "1", layout2 shows a title over up to three images. Otherwise layout1 shows the title,
 * description, praise count, date and a single image. Child views are looked up once per inflated
 * row and cached in a ViewHolder tag. Each branch sets both layouts' visibility so a recycled view
 * switches cleanly between the two forms. This adapter attaches no click listeners to the rows.
 */
package com.evrotix.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.util.ImageUtil;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the caller's list directly on every getCount, getItem and getView call.
 */
public class NewsRelatedListAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap> data;
    private int listItemLayout;

    public NewsRelatedListAdapter(Context context,List data,
                                    int listItemLayout){
        this.mContext=context;
        this.data=data;
        this.listItemLayout=listItemLayout;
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
        final HashMap map=data.get(position);
        final ViewHolder vh;
        // Lookups run only for a freshly inflated view; recycled ones bring their ViewHolder back
        // through getTag.
        if(convertView==null){
            convertView=View.inflate(mContext,listItemLayout,null);
            vh=new ViewHolder();
            vh.title_txt=(TextView)convertView.findViewById(R.id.title_txt);
            vh.desc_txt=(TextView)convertView.findViewById(R.id.desc_txt);
            vh.parise_txt=(TextView)convertView.findViewById(R.id.parise_txt);
            vh.date_txt=(TextView)convertView.findViewById(R.id.date_txt);
            vh.img=(ImageView)convertView.findViewById(R.id.img);
            vh.layout1=(LinearLayout)convertView.findViewById(R.id.layout1);

            vh.layout2=(LinearLayout)convertView.findViewById(R.id.layout2);
            vh.sub_title_txt=(TextView)convertView.findViewById(R.id.sub_title_txt);
            vh.sub_img1=(ImageView)convertView.findViewById(R.id.subject_img1);
            vh.sub_img2=(ImageView)convertView.findViewById(R.id.subject_img2);
            vh.sub_img3=(ImageView)convertView.findViewById(R.id.subject_img3);

            convertView.setTag(vh);
        }else{
            vh=(ViewHolder)convertView.getTag();
        }

        // A row without a disptype key, or with any value other than "1", falls through to the
        // single-image layout.
        if(map.containsKey("disptype")&&map.get("disptype").toString().equals("1")){

            vh.layout1.setVisibility(View.GONE);
            vh.layout2.setVisibility(View.VISIBLE);

            // Reset to visible first, because an earlier binding of this view may have hidden some
            // of the three.
            vh.sub_img1.setVisibility(View.VISIBLE);
            vh.sub_img2.setVisibility(View.VISIBLE);
            vh.sub_img3.setVisibility(View.VISIBLE);

            vh.sub_title_txt.setText(map.get("title").toString());

            // The multi-image list is the comma-separated "img", and at most three images are shown.
            String imgs=map.get("img").toString();
            // For "a.jpg,b.jpg" the array has length 2, so the first two views load and sub_img3
            // is hidden; entries after the third are ignored.
            String[] array=imgs.split(",");
            if(array.length>0){
                ImageUtil.setImageSource(vh.sub_img1,array[0]);
            }else{
                vh.sub_img1.setVisibility(View.GONE);
            }
            if(array.length>1){
                ImageUtil.setImageSource(vh.sub_img2,array[1]);
            }else{
                vh.sub_img2.setVisibility(View.GONE);
            }
            if(array.length>2){
                ImageUtil.setImageSource(vh.sub_img3,array[2]);
            }else{
                vh.sub_img3.setVisibility(View.GONE);
            }

        }else{

            // Each of title, desc, parise_num and img is read with toString and no check, so a row
            // missing any of them throws out of getView.
            vh.layout1.setVisibility(View.VISIBLE);
            vh.layout2.setVisibility(View.GONE);

            vh.title_txt.setText(map.get("title").toString());
            vh.desc_txt.setText(map.get("desc").toString());
            vh.parise_txt.setText(map.get("parise_num").toString());
            // Parsing and formatting with the same date-only pattern trims any time part, because
            // parse stops once the pattern is matched: "yyyy-MM-dd HH:mm:ss" input shows just its
            // date.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            try{
                vh.date_txt.setText(sdf.format(sdf.parse(map.get("create_dt").toString())));
            }catch (Exception e){
                // On failure the raw create_dt text is shown instead; a missing create_dt throws
                // again from this fallback.
                Log.e(toString(),e.toString());
                vh.date_txt.setText(map.get("create_dt").toString());
            }
            // Loaded through ImageUtil here, whereas NewsListAdapter's single-image branch uses
            // Glide directly.
            ImageUtil.setImageSource(vh.img,map.get("img").toString());

        }


        return convertView;
    }

    class ViewHolder{
        public ImageView img;
        public TextView title_txt;
        public TextView desc_txt;
        public TextView parise_txt;
        public TextView date_txt;
        public LinearLayout layout1;
        public LinearLayout layout2;
        public TextView sub_title_txt;
        public ImageView sub_img1;
        public ImageView sub_img2;
        public ImageView sub_img3;
    }
}
