/*
 * Shows a two-pane product screen, with a category list beside the products of the selected
 * category, each list kept in a field that its adapter wraps. initData binds both adapters and
 * then fetches categories. A successful reply replaces the category rows, marks row 0 selected and
 * chains a product request for that category's id. Tapping a category reselects it and refetches
 * products, and tapping a product opens its detail page. The title bar buttons open the scanner or
 * search screens, and day or night styling is applied at start and again through switchDayNight.
 */
package com.evrotix.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.SpecialDetialActivity;
import com.evrotix.ZxingActivity;
import com.evrotix.cc.ConstPrefer;
import com.evrotix.entity.ProductCategoryEntity;
import com.evrotix.entity.ProductEntity;
import com.evrotix.http.HttpUrl;
import com.evrotix.search.SearchActivity;
import com.evrotix.ui.adapter.ProductAdapter;
import com.evrotix.ui.adapter.ProductCategoryAdapter;
import com.evrotix.ui.dialog.UILoadDialog;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.ui.fragment.dialog.GuideUserDialog;
import com.evrotix.util.Util;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.PreferenceUtil;
import com.evrotix.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class ProductFragment extends BaseFragment  implements AdapterView.OnItemClickListener {

	private TextView txtTitleName;
	private ListView listProductCategory;
	/**
	 * Category rows shown by myAdapter; the adapter wraps this same list, so it is cleared and
	 * refilled in place, never replaced.
	 */
	private List<ProductCategoryEntity.ProductCategory> list = new ArrayList<ProductCategoryEntity.ProductCategory>();
	/**
	 * Products of the selected category, refilled in place for myProductAdapter on each successful
	 * product reply.
	 */
	private List<ProductEntity.Product> listSecond = new ArrayList<ProductEntity.Product>();
	private ListView listProduct;
	private ProductCategoryAdapter myAdapter;
	private ProductAdapter myProductAdapter;
	private LinearLayout allLinear;
	private UILoadDialog loadDialog;
	private RelativeLayout rl_title;

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_product);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView() {
    	rl_title = (RelativeLayout) findViewById(R.id.title);
		findViewById(R.id.linear_livevedio).setOnClickListener(this);
		findViewById(R.id.linear_search).setOnClickListener(this);
		txtTitleName = (TextView) findViewById(R.id.txt_title_name);
		listProductCategory = (ListView) findViewById(R.id.list_product_category);
		listProduct = (ListView) findViewById(R.id.list_product);
		allLinear = (LinearLayout) findViewById(R.id.linear_all);
		listProductCategory.setOnItemClickListener(this);
		listProduct.setOnItemClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
		// Runs before the request so the divider height and title background match the current
		// mode; it needs the views found in initView.
		setdayornight();
		txtTitleName.setText("安康产品");
		myAdapter = new ProductCategoryAdapter(getActivity(), list);
		listProductCategory.setAdapter(myAdapter);
		myProductAdapter = new ProductAdapter(getActivity(), listSecond);
		listProduct.setAdapter(myProductAdapter);
		requestProductCategoryData();
		UIUtils.setDayOrNightView(allLinear, getActivity(), R.color.night_linear_bg_color);
        newGuide();
    }

    /**
     * 新手引导
     */
    private void newGuide() {
        // The stored flag defaults to 0, so the guide dialog shows only while the flag is 0; it is
        // set to 1 right after showing, which keeps it from appearing on later visits.
        int count = PreferenceUtil.getPreUtils(getActivity()).getInt(ConstPrefer.Pre_product, 0);
        if (count == 0) {
            Bundle args = new Bundle();
            args.putInt(GuideUserDialog.GUIDE_USER_IMAGE, 4);
            GuideUserDialog.show(getChildFragmentManager(), args);
            PreferenceUtil.getPreUtils(getActivity()).put(ConstPrefer.Pre_product, 1);
        }
    }

    private void requestProductCategoryData() {
		OkHttpClientManager.getAsyn(HttpUrl.getProductCategory(), new OkHttpClientManager.ResultCallback<ProductCategoryEntity>() {
            @Override
            public void onBefore() {
                super.onBefore();
            }

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ProductCategoryEntity response) {
				// An empty error string counts as success; any other value is shown as a toast and
				// leaves both lists untouched.
				if (response.getError().equals("")) {
					list.clear();
					list.addAll(response.getProductCategories());
					// Row 0 is marked selected because its products are the ones requested just
					// below.
					myAdapter.setSelectedPosition(0);
					myAdapter.notifyDataSetChanged();
					// With no categories no product request is made, and the product list keeps
					// whatever it held before.
					if (response.getProductCategories().size() > 0) {
						requestProductData(response.getProductCategories().get(0).getId());
					}
				} else
					UIUtils.showToast(getActivity(), response.getError());
			}
		});
	}
	
    private void requestProductData(int categoryId) {

		OkHttpClientManager.getAsyn(HttpUrl.getProduct(categoryId), new OkHttpClientManager.ResultCallback<ProductEntity>() {
            @Override
            public void onAfter() {
                super.onAfter();
            }

			@Override
			public void onError(Request request, Exception e) {

			}

			@Override
			public void onResponse(ProductEntity response) {
				// Any exception while reading the reply, for example a null error or a null
				// product list reaching addAll, becomes a generic toast instead of leaving the
				// callback.
				try {
					if(response.getError().equals("")){
					listSecond.clear();
					listSecond.addAll(response.getProducts());
					myProductAdapter.notifyDataSetChanged();
					}else
						UIUtils.showToast(getActivity(), response.getError());
				} catch (Exception e) {
					UIUtils.showToast(getActivity(), "客官请慢点~");
				}

			}
		});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.linear_livevedio:
			startActivity(new Intent(getActivity(), ZxingActivity.class));
        	break;
        case R.id.linear_search:	
        	startActivity(new Intent(getActivity(), SearchActivity.class));
        	break;        	
        default:
            break;
        }
    }

    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both lists share this listener, so the tapped list's view id decides whether the tap
		// changes the category or opens a product.
		if(parent.getId()==R.id.list_product_category){
			myAdapter.setSelectedPosition(position);
			// Invalidating makes the list rebuild its rows with the new selected position before
			// the new products arrive.
			myAdapter.notifyDataSetInvalidated();
			ProductCategoryEntity.ProductCategory entity = (ProductCategoryEntity.ProductCategory) parent.getItemAtPosition(position);
			if (entity != null) {
				requestProductData(entity.getId());
			}
		}else if(parent.getId()==R.id.list_product){
			ProductEntity.Product entity = (ProductEntity.Product) parent.getItemAtPosition(position);			
			if (entity != null) {
				// 跳转详情
				Intent intent = new Intent(getActivity(), SpecialDetialActivity.class);
				// The detail screen receives the product page URL, a share flag set to true and
				// the product object itself under these three keys.
				intent.putExtra("url", entity.getPageUrl());
				intent.putExtra("is_share", true);
				intent.putExtra("product_entity", entity);				
				getActivity().startActivity(intent);
			}
		}	
	}
    
    /**
     * Re-applies the night background and rebuilds the rows of both adapters; the null checks
     * cover calls before initData, while setdayornight at the end still reads the views found in
     * initView.
     */
    public void switchDayNight() {
    	UIUtils.setDayOrNightView(allLinear, getActivity(), R.color.night_linear_bg_color);
        if (myAdapter != null) {
			myAdapter.notifyDataSetInvalidated();
		}
        if (myProductAdapter != null) {
			myProductAdapter.notifyDataSetInvalidated();
		}
        setdayornight();
    }
    
    private void setdayornight() {
		// Day mode shows a one-pixel divider between products and the day title drawable; night
		// mode sets the divider height to 0 and uses the night title drawable.
		if (Util.isDay()) {
			listProduct.setDividerHeight(1);
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		} else {
			listProduct.setDividerHeight(0);
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}

	}
}
