/*
 * Shows a subject view, inflated once per fragment and bound by a NewsSubjectBinder, inside a
 * container. addView and update empty the container, reattach the view and rebind it; update does
 * so after a 500 ms delay behind a loading dialog. The view's title bar is hidden and given a day
 * or night background once, in initView.
 */
package com.evrotix.ui.fragment.news;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrotix.R;
import com.evrotix.data.NewsSubjectBinder;
import com.evrotix.ui.fragment.base.BaseFragment;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;

public class SubjectIndicatorFragment extends BaseFragment {

    private LinearLayout linearContainer;
    private RelativeLayout relativeTitle;
    private LayoutInflater inflater;
    private View newsSubjectView;
    NewsSubjectBinder newSubjectBinder = new NewsSubjectBinder();

    @Override
    protected void prepareCreate(Bundle savedInstanceState) {
       setFragmentContentView(R.layout.fragment_indicator);
    }

    @Override
    protected void initView() {
       linearContainer = (LinearLayout)findViewById(R.id.linear_container);
       inflater = LayoutInflater.from(getActivity());
       // Inflated only once per fragment object and reused when the view hierarchy is rebuilt.
       if(newsSubjectView==null) {
    	   newsSubjectView = inflater.inflate(R.layout.news_subject_main, null);
       }
    
       relativeTitle = (RelativeLayout) newsSubjectView.findViewById(R.id.title);
    	relativeTitle.setVisibility(View.GONE);
       // Needs relativeTitle from the line above; the background is chosen only here, not on
       // switchDayNight.
       bg_dayornight();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

       addView();
    }   
    
    private void addView() {
       linearContainer.removeAllViews();
       // A view may have only one parent and addView throws otherwise, so a previous parent is
       // emptied first.
       if(newsSubjectView.getParent()!=null){  
		   ((ViewGroup)newsSubjectView.getParent()).removeAllViews();
	   }
       linearContainer.addView(newsSubjectView);  
       newSubjectBinder.Bind(newsSubjectView, getActivity());
	}


    public void update() {
       UIUtils.showLoading(getActivity(), "刷新中...");
       // No parent check here: the view's parent is linearContainer itself, which this line
       // empties.
       linearContainer.removeAllViews();
       new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {
               linearContainer.addView(newsSubjectView);  
               newSubjectBinder.Bind(newsSubjectView, getActivity());
               UIUtils.dismissLoading();
           }
       }, 500);

    }
    public void switchDayNight() {
        // A day/night switch just reattaches and rebinds the same view.
        addView();
    }
    private void bg_dayornight(){
       if(Util.isDay()){
          relativeTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
       }else{
          relativeTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
       }
   }

}
