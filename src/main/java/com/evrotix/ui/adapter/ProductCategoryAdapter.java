/*
 * Shows category names in list_item_product_category rows and paints the row at selectedPosition
 * with the highlight colour and every other row with the normal one, each in its day or night
 * variant.
 */
package com.evrotix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.entity.ProductCategoryEntity;
import com.evrotix.util.Util;

import java.util.List;

/**
 * 商品分类列表，选中的一行高亮
 */
public class ProductCategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductCategoryEntity.ProductCategory> data;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public ProductCategoryAdapter(Context context, List<ProductCategoryEntity.ProductCategory> data) {
		this.mContext = context;
		this.data = data;
	}

	/** 调用者负责 notifyDataSetChanged */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
		if (convertView == null)
			convertView = View.inflate(mContext, R.layout.list_item_product_category, null);
		// There is no holder here, so the text view is looked up again on every bind.
		TextView nameTxt = (TextView) convertView.findViewById(R.id.category_name);
		nameTxt.setText(data.get(position).getName());
		boolean day = Util.isDay();
		int bg;
		// Both branches set a background, so a recycled row that was highlighted is cleared when
		// it is bound to another position.
		if (position == selectedPosition)
			bg = day ? R.color.left_menu_click_bg : R.color.night_linear_bg_color;
		else
			bg = day ? R.color.left_menu_bg : R.color.night_list_bg_color;
		convertView.setBackgroundColor(mContext.getResources().getColor(bg));
		nameTxt.setTextColor(mContext.getResources().getColor(day ? R.color.black : R.color.night_list_title_color));
		return convertView;
	}
}
