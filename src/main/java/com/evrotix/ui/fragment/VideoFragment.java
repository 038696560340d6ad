/*
 * Hosts one video page inside a container, inflating the page once from its own layout and keeping
 * it in a field. The page is re-attached and rebound through VideoBinder on setup, on refresh and
 * on a day or night switch. initView wires the page's title bar buttons to open search or the
 * scanner, and initData styles the title and attaches the page. update detaches the page for 500
 * ms behind a loading indicator, then attaches and binds it again.
 */
package com.evrotix.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.ZxingActivity;
import com.evrotix.data.VideoBinder;
import com.evrotix.search.SearchActivity;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;

public class VideoFragment extends BaseFragment {
	
	private LinearLayout linearContainer;
	private LayoutInflater inflater;
	private View videoView;
	/**
	 * One binder for the fragment's lifetime, reused by every Bind call.
	 */
	VideoBinder videoBinder = new VideoBinder();
	private RelativeLayout rl_title;

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
        setFragmentContentView(R.layout.fragment_indicator);
    }

    @Override
    protected void initView() {
    	linearContainer = (LinearLayout) findViewById(R.id.linear_container);
    	inflater = LayoutInflater.from(getActivity());
    	// The page is inflated only while the field is null; when the fragment's view is built
    	// again, the same page object is reused along with its state.
    	if (videoView == null) {
    		videoView = inflater.inflate(R.layout.video_main, null);
		}
    	
    	rl_title = (RelativeLayout) videoView.findViewById(R.id.title);
    	videoView.findViewById(R.id.linear_search).setOnClickListener(this);
    	TextView txtTitleName = (TextView) videoView.findViewById(R.id.txt_title_name);
    	txtTitleName.setText("视频");
		videoView.findViewById(R.id.linear_livevedio).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    	bg_dayornight();
    	addView();
    }
    
    private void addView() {
    	if (Util.isDay()) {
			linearContainer.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			linearContainer.setBackgroundColor(getResources().getColor(R.color.night_list_bg_color));
		}
    	linearContainer.removeAllViews();
    	// A view can have only one parent and addView throws if it already has one, so the page is
    	// detached first; removeAllViews also drops any other children of that old parent.
    	if (videoView.getParent() != null) {
			((ViewGroup)videoView.getParent()).removeAllViews();
		}
    	linearContainer.addView(videoView);
    	// Binding happens after attaching, each time the page is added.
    	videoBinder.Bind(videoView, getActivity());
    }
    
    public void update() {
    	UIUtils.showLoading(getActivity(), "刷新中...");
    	linearContainer.removeAllViews();
    	// new Handler() posts to the calling thread's looper, so update must run on a thread that
    	// has one, normally the main thread; the page comes back after 500 ms and the loading
    	// indicator closes after binding.
    	new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// 等待期间可能已被加回(再次刷新或切换日夜)，先移除再加
				linearContainer.removeView(videoView);
				linearContainer.addView(videoView);
		    	videoBinder.Bind(videoView, getActivity());
		    	UIUtils.dismissLoading();
			}
		}, 500);
    }
    
    
    @Override
    public void onClick(View v) {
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
    	// The base click handling runs after this switch, while ProductFragment and SearchFragment
    	// call it first.
    	super.onClick(v);
    }   
 
    public void switchDayNight() {
        // addView re-applies the container colour and re-attaches and rebinds the page, then the
        // title background is updated.
        addView();
        bg_dayornight();
    }
    
    private void bg_dayornight() {
		if (Util.isDay()) {
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		} else {
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}

	}
}
