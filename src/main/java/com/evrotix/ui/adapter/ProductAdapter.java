/*
 * Binds a list of products into list_item_product rows and reuses each row's child views through a
 * ViewHolder stored as the row's tag. Images load through ImageLoaderUtils with a default picture,
 * and the text colours follow Util.isDay on every bind, so a day or night switch shows once the
 * list is redrawn.
 */
package com.evrotix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.entity.ProductEntity;
import com.evrotix.util.Util;
import com.evrotix.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 商品列表：图片、名称、简介
 */
public class ProductAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list is kept by reference, so the caller must call notifyDataSetChanged after
	 * changing it.
	 */
	private List<ProductEntity.Product> data;

	public ProductAdapter(Context context, List<ProductEntity.Product> data) {
		this.mContext = context;
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are added or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row looks up its child views; a recycled row takes them from its tag, which
		// saves findViewById on every scroll.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_product, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.product_img);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.product_name);
			holder.descTxt = (TextView) convertView.findViewById(R.id.product_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ProductEntity.Product product = data.get(position);
		ImageLoaderUtils.displayImage(product.getImageUrl(), holder.img, R.drawable.image_default);
		holder.nameTxt.setText(product.getName());
		holder.descTxt.setText(product.getDescription());
		// Colours are set on every bind because a recycled row may still carry the colours of the
		// other mode.
		boolean day = Util.isDay();
		holder.nameTxt.setTextColor(mContext.getResources().getColor(day ? R.color.black : R.color.night_list_title_color));
		holder.descTxt.setTextColor(mContext.getResources().getColor(day ? R.color.grgray : R.color.night_list_desc_color));
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView nameTxt;
		TextView descTxt;
	}
}
