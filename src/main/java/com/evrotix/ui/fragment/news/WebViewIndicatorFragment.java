/*
 * Embeds a fixed web page by running SpecialDetialScrollActivity inside this fragment through a
 * LocalActivityManager and adding that activity's window view to a container. getView removes all
 * hosted activities, starts a new one under a fixed id and returns its decor view. initData,
 * update, switchDayNight and loadJs all rebuild it in this way and differ only in the extras they
 * send and in whether a delay and loading dialog are used.
 */
package com.evrotix.ui.fragment.news;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.evrotix.R;
import com.evrotix.SpecialDetialScrollActivity;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.utils.UIUtils;

public class WebViewIndicatorFragment extends BaseFragment {

    private LinearLayout linearContainer;
    /**
     * Created in initData; getView uses it, so every other method needs initData to have run
     * first.
     */
    private LocalActivityManager manager;

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
       setFragmentContentView(R.layout.fragment_indicator);
    }

    @Override
    protected void initView() {
       linearContainer = (LinearLayout)findViewById(R.id.linear_container);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
	   // The second argument makes the manager single-mode, keeping one hosted activity at a time.
	   manager = new LocalActivityManager(getActivity(), true);
	   // The manager has to receive dispatchCreate before startActivity can be used;
	   // savedInstanceState is passed along for the hosted state.
	   manager.dispatchCreate(savedInstanceState);
       Intent intent = new Intent(getActivity(), SpecialDetialScrollActivity.class);
       intent.putExtra("url", "http://app.example/page/h5.jsp"); 
       // is_first is sent only on this initial load.
       intent.putExtra("is_first", true);
       linearContainer.addView(getView("SpecialDetialScrollActivity", intent));
    }   
    
    private View getView(String id, Intent intent) {
    	
		// Removing every hosted activity first makes startActivity under the same id create a new
		// activity rather than reuse the old one.
		manager.removeAllActivities();
		Window win = manager.startActivity(id, intent);
		// The hosted window's decor view is what gets added to the container.
		return win.getDecorView();
    }
     

    public void update() {
       UIUtils.showLoading(getActivity(), "刷新中...");
       // The container is emptied before getView destroys the old hosted activity.
       linearContainer.removeAllViews();
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               Intent intent = new Intent(getActivity(), SpecialDetialScrollActivity.class);
               intent.putExtra("url", "http://app.example/page/h5.jsp"); 
               linearContainer.addView(getView("SpecialDetialScrollActivity", intent));
               UIUtils.dismissLoading();
           }
       }, 500);

    }
    public void switchDayNight() {
          linearContainer.removeAllViews();
          Intent intent = new Intent(getActivity(), SpecialDetialScrollActivity.class);
          intent.putExtra("url", "http://app.example/page/h5.jsp"); 
          // noload_void is sent only on a day/night switch, with no delay or loading dialog.
          intent.putExtra("noload_void", true);  
          linearContainer.addView(getView("SpecialDetialScrollActivity", intent));
    }
    
    public void loadJs(){
        // getView 会销毁旧的托管界面，先移除它的视图
        linearContainer.removeAllViews();
        // Same intent as update builds, but rebuilt at once with no delay or loading dialog.
        Intent intent = new Intent(getActivity(), SpecialDetialScrollActivity.class);
        intent.putExtra("url", "http://app.example/page/h5.jsp"); 
        linearContainer.addView(getView("SpecialDetialScrollActivity", intent));
    } 

}
