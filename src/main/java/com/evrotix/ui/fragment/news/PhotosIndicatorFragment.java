/*
 * Shows a paged photo list in a pull-to-refresh list view. pageStart is the offset sent with each
 * request: a refresh resets it to 0 and a load-more adds 10, both after a 500 ms delay. handleData
 * replaces the list when the offset is 0 and appends otherwise, then stops the matching pull
 * indicator. A failed request steps the offset back by 10, never below 0.
 */
package com.evrotix.ui.fragment.news;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.evrotix.R;
import com.evrotix.cc.Global;
import com.evrotix.entity.PhotosEntity;
import com.evrotix.http.HttpUrl;
import com.evrotix.ui.adapter.PhotosIndicatorAdapter;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.UIUtils;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class PhotosIndicatorFragment extends BaseFragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener{
	private XListView photosXList;
	private LinearLayout linearPhotos;
	private PhotosIndicatorAdapter myAdapter;

	/**
	 * Offset of the page being requested, moving in steps of 10; shared by the refresh, load-more
	 * and error paths.
	 */
	private int pageStart = 0;
	/**
	 * Backing list handed to the adapter in initData; it is changed in place and the adapter
	 * notified, never replaced.
	 */
	private List<PhotosEntity.Photo> listPhotosShow = new ArrayList<PhotosEntity.Photo>(); 
	@Override
	protected void prepareCreate(Bundle savedInstanceState) {
		setFragmentContentView(R.layout.fragment_photos_indicator);
	}

	@Override
	protected void initView() {
		photosXList = (XListView) findViewById(R.id.photos_xlist);
		linearPhotos = (LinearLayout) findViewById(R.id.linear_photos);
		photosXList.setOnItemClickListener(this);
		photosXList.setXListViewListener(this);
		// Enables the pull-up footer that calls onLoadMore.
		photosXList.setPullLoadEnable(true);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		UIUtils.setDayOrNightView(linearPhotos, getActivity());
		myAdapter = new PhotosIndicatorAdapter(getActivity(), listPhotosShow);
		photosXList.setAdapter(myAdapter);
		requestData();
	}
	 
	@Override
	public void onResume() {
		// myAdapter is created in initData, which must have run before this redraw.
		myAdapter.notifyDataSetChanged();
		super.onResume();
	}
	
	private void requestData() {
		// The URL is built from pageStart at call time, so every caller updates the offset before
		// calling.
		OkHttpClientManager.getAsyn(HttpUrl.getPhotosUrl(pageStart, Global
				.getInstance().getEncryption()),
				new OkHttpClientManager.ResultCallback<PhotosEntity>() {
					@Override
					public void onError(Request request, Exception e) {
						// The failed page is asked for again by the next pull.
						pageStart = Math.max(0, pageStart - 10);
						photosXList.stopRefresh();
						photosXList.stopLoadMore();
						UIUtils.showToast(getActivity(), "好像出现了一点小问题，请稍后再试~~");
					}

					@Override
					public void onResponse(PhotosEntity response) {
						// A non-empty error string only shows a toast; on that path neither
						// stopRefresh nor stopLoadMore is called here.
						if (response.getError().equals("")) {
							handleData(response.getMapDepots());
						} else {
							UIUtils.showToast(getActivity(),
									response.getError());
						}
					}
				});
	}

	private void handleData(List<PhotosEntity.Photo> data) {
		// An empty first page clears the list and redraws it.
		if (data == null || data.size() == 0) {
			if (pageStart == 0) {
				listPhotosShow.clear();
				myAdapter.notifyDataSetChanged();
			}
		}

		// An empty later page shows the end toast but keeps the advanced offset: after pages at 0
		// and 10, an empty page at 20 leaves pageStart at 20, so the next load-more asks for 30.
		if ((data == null || data.size() == 0) && pageStart != 0) {
			UIUtils.showToast(getActivity(), "已经到底啦!");
		}

		// A non-zero offset appends and a zero offset replaces; the redraw and the stop call run
		// even when data is empty or null.
		if (pageStart != 0) {
			if (data != null) {
				listPhotosShow.addAll(data);
			}
			myAdapter.notifyDataSetChanged();
			photosXList.stopLoadMore();
		} else {
			listPhotosShow.clear();
			if (data != null) {
				listPhotosShow.addAll(data);
			}
			myAdapter.notifyDataSetChanged();
			photosXList.stopRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// Both pulls wait 500 ms on the main thread before changing the offset and requesting.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageStart = 0;
				requestData();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// For example, pageStart 10 becomes 20 and the page at offset 20 is requested.
				pageStart = pageStart + 10;
				requestData();
			}
		}, 500);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(position>listPhotosShow.size()){
			
		}
	}

	public void update(){
		// The list is emptied at once; after 500 ms the offset is reset, the request is started
		// and the loading dialog is closed while that request is still in flight.
		UIUtils.showLoading(getActivity(), "刷新中...");
		listPhotosShow.clear();
		myAdapter.notifyDataSetChanged();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pageStart = 0;
				requestData();
				UIUtils.dismissLoading();
			}
		}, 500);
	}
	
	public void switchDayNight() {
		UIUtils.setDayOrNightView(linearPhotos, getActivity());
		// The null check covers a switch that arrives before initData has created the adapter.
		if(myAdapter!=null){
			myAdapter.notifyDataSetInvalidated();
		}
	}

}
