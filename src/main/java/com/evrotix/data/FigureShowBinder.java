/*
 * Binds a pull-to-refresh list of figure-show rows to a view and loads its pages in the
 * background. Bind finds the views on first use, picks a day or night adapter over the shared
 * listFigShows rows and then calls refresh. onRefresh, onLoadMore and refresh each build a
 * QueryObj and run a LoadTask. The task loads rows with DataLoadUtil off the UI thread, then on
 * the UI thread replaces or appends listFigShows, notifies the adapter and stops the pull
 * indicators. While the left menu is shown, each load entry point only shows that menu and stops
 * the indicators.
 */
package com.evrotix.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotix.FigureShowDetailsActivity;
import com.evrotix.MainBoardActivity;
import com.evrotix.R;
import com.evrotix.adapter.FigureShowListItemAdapter;
import com.evrotix.cc.Global;
import com.evrotix.model.QueryObj;
import com.evrotix.util.DataLoadUtil;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

public class FigureShowBinder implements XListView.IXListViewListener {
	public View view;
	private Context context;
	private static final int LIMIT=10;
	/**
	 * Rows behind both adapters; the click handler reads each row's "id" and paging reads its
	 * "create_dt".
	 */
	private List<Map<String,String>> listFigShows=new ArrayList<Map<String,String>>();
    private DataLoadUtil dataLoadUtil=new DataLoadUtil();
    DiskCache dc=DiskCache.getInstance();
    Global g=Global.getInstance();
    /**
     * Static, so it outlives this binder and is shared by every instance; while it and listViewPb
     * are set, Bind does not look up views or register listeners again.
     */
    private static XListView figShowListView;
    private ProgressBar listViewPb;
    private  FigureShowListItemAdapter evrotixListItemAdapter;
    private  FigureShowListItemAdapter evrotixListItemAdapterForDay;
    private  FigureShowListItemAdapter evrotixListItemAdapterForNight;
    private int leftClickTime=0;
	public void Bind(View v,final Context c){
		this.view=v;
		this.context=c;
		boolean isFirstBind=false;
		// A binder whose static list view is already set but whose own progress bar is still null
		// also counts as a first bind, so its views are looked up again.
		if (figShowListView==null||listViewPb==null){
			isFirstBind=true;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		leftClickTime=(int)calendar.getTimeInMillis();
		//点击列表响应事件
		if (isFirstBind){
			figShowListView=(XListView) v.findViewById(R.id.joy_figure_show_list);
			figShowListView.setXListViewListener(this);
			// The list stays hidden until a LoadTask finishes, and onPostExecute makes it visible
			// on both success and failure.
			figShowListView.setVisibility(View.GONE);
			figShowListView.setPullLoadEnable(true);
			listViewPb=(ProgressBar) v.findViewById(R.id.list_view_pb);
			// 设置监听器
			figShowListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					
					// While the left menu is open, a tap only closes it, and no details open.
					if (g.isShowLeftMenu()){
			        	 //显示左边
						Global.getInstance().getSlidingMenu().showLeftView();
			         }else{
				        // Positions are offset by one against listFigShows: position 1 opens row
				        // 0, and position 0 or any position past the last row opens nothing.
				        if (position>=1&&position<=listFigShows.size()){
					        MainBoardActivity.viewId="figure_details";
				       	    Map<String,String> map=listFigShows.get(position-1);
							Intent intent = new Intent(c, FigureShowDetailsActivity.class);
							FigureShowDetailsActivity.Index=0;
					        Bundle bundle = new Bundle();
					        // parseInt throws NumberFormatException if the row's "id" is not a
					        // decimal integer.
					        bundle.putInt("id", Integer.parseInt(map.get("id")));
					        intent.putExtras(bundle);
							c.startActivity(intent);											
				       }
			        }
				}});
		}

        // Each adapter is built once and then reused, and both wrap the same listFigShows, so
        // switching between day and night keeps the rows already loaded.
        if(Util.isDay()){
        	if (evrotixListItemAdapterForDay==null){
        		evrotixListItemAdapterForDay=new FigureShowListItemAdapter(context,listFigShows
        	    		, R.layout.figure_show_item);
        	}
        	evrotixListItemAdapter=evrotixListItemAdapterForDay;
    	}else{
    		if (evrotixListItemAdapterForNight==null){
    			evrotixListItemAdapterForNight=new FigureShowListItemAdapter(context,listFigShows
    	    		, R.layout.figure_show_item_night);
    		}
    		evrotixListItemAdapter=evrotixListItemAdapterForNight;
    	}
		// setAdapter runs on every Bind so that the adapter for the current day or night state is
		// the one shown.
		figShowListView.setAdapter(evrotixListItemAdapter);
		//点击collect_type_layout显示左边收藏列表
		LinearLayout collect_type_layout=(LinearLayout) v.findViewById(R.id.collect_type_layout);
		collect_type_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// The menu opens only when Util.isFastDoubleClick returns false.
				if (!Util.isFastDoubleClick()){
		             Global.getInstance().getSlidingMenu().showLeftView(); //显示左边
		         }
			}});
		//右边按钮
		LinearLayout right_menu_layout=(LinearLayout) v.findViewById(R.id.right_menu_layout);
		right_menu_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if (!Util.isFastDoubleClick()){
		             Global.getInstance().getSlidingMenu().showRightView();
		         }
			}});
		// Every Bind ends by loading the newest page with notNeedCache set to true.
		refresh();
	}

	/**
	 * Stops both the pull-down refresh indicator and the load-more indicator, whichever one is
	 * running.
	 */
	private void onLoad() {
		figShowListView.stopRefresh();
		figShowListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		Log.d(toString(),"..............onReresh............");
		if (g.isShowLeftMenu()){
        	 //显示左边
			Global.getInstance().getSlidingMenu().showLeftView();
			// Stopping the indicators here ends the pull gesture even though no data is requested.
			onLoad();
         }else{
		    QueryObj queryObj=new QueryObj();
		    queryObj.setCacheKey("create_dt");
		    queryObj.setCacheKeyType("DATE");
		    queryObj.setLimit(LIMIT);
		    queryObj.setQueryType("JOY_LIFE_FIGURE_SHOW");
		    // Unlike refresh, this pull-down load passes notNeedCache as false and does not show
		    // the progress bar.
		    queryObj.setNotNeedCache(false);
		    queryObj.setQueryDerection("NEW");
		    queryObj.setQueryValue(null);
		    Map paramMap=new HashMap();
		    paramMap.put("limit", LIMIT);
		    paramMap.put("startId",null);
		    paramMap.put("type", 0);
		    queryObj.setParamMap(paramMap);
    	    LoadTask loadTask=new LoadTask();
   		    loadTask.setQueryObj(queryObj);
		    loadTask.execute(0);
         }
	}

	@Override
	public void onLoadMore() {
		Log.d(toString(),"..............onLoadMore............");
		if (g.isShowLeftMenu()){
        	 //显示左边
			Global.getInstance().getSlidingMenu().showLeftView();
			onLoad();
         }else{
			listViewPb.setVisibility(View.VISIBLE);
		    QueryObj queryObj=new QueryObj();
		    queryObj.setCacheKey("create_dt");
		    queryObj.setCacheKeyType("DATE");
		    queryObj.setLimit(LIMIT);
		    queryObj.setQueryType("JOY_LIFE_FIGURE_SHOW");
		    queryObj.setNotNeedCache(false);
		    queryObj.setQueryDerection("MORE");
		    // Paging is keyed by the create_dt of the last loaded row: with 10 rows shown, row 9's
		    // create_dt becomes both startId and the query value for the next page. With no rows,
		    // no task is started.
		    if (listFigShows.size()>0){
		    	Map lastRow=listFigShows.get(listFigShows.size()-1);
			    Map paramMap=new HashMap();
			    paramMap.put("limit", LIMIT);
			    paramMap.put("startId", lastRow.get("create_dt").toString());
			    queryObj.setQueryValue(lastRow.get("create_dt").toString());
			    paramMap.put("type", 0);
			    queryObj.setParamMap(paramMap);
		        LoadTask loadTask=new LoadTask();
		        loadTask.setQueryObj(queryObj);
		        loadTask.execute(0);
		    }
        }
	}
	
	private void refresh(){
		if (g.isShowLeftMenu()){
        	 //显示左边
			Global.getInstance().getSlidingMenu().showLeftView();
			onLoad();
         }else{
			 listViewPb.setVisibility(View.VISIBLE);
			 QueryObj queryObj=new QueryObj();
			 queryObj.setCacheKey("create_dt");
			 queryObj.setCacheKeyType("DATE");
			 queryObj.setLimit(LIMIT);
			 queryObj.setQueryType("JOY_LIFE_FIGURE_SHOW");
			 // Compared with onRefresh, the query differs only in notNeedCache being true, and
			 // this path also shows the progress bar while loading.
			 queryObj.setNotNeedCache(true);
			 queryObj.setQueryDerection("NEW");
			 queryObj.setQueryValue(null);
			 Map paramMap=new HashMap();
			 paramMap.put("limit", LIMIT);
			 paramMap.put("startId",null);
			 paramMap.put("type", 0);
			 queryObj.setParamMap(paramMap);
			 LoadTask loadTask=new LoadTask();
			 loadTask.setQueryObj(queryObj);
			 loadTask.execute(0);
         }
	}
	
	/**
	 * Each instance is started once with execute, and the query object must be set before that
	 * because doInBackground reads it.
	 */
	class LoadTask  extends AsyncTask<Integer, Integer, String>{
		private String queryType = "";
		private QueryObj queryObj;
		List retList=null;
		
		public String getQueryType() {
			return queryType;
		}
		public void setQueryType(String queryType) {
			this.queryType = queryType;
		}
		
		public QueryObj getQueryObj() {
			return queryObj;
		}
		public void setQueryObj(QueryObj queryObj) {
			this.queryObj = queryObj;
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// Runs on a background thread; a null result, not an exception, marks the failure that
			// onPostExecute reports with a toast.
			retList=(List) dataLoadUtil.loadData(queryObj);
			if (retList==null){
				return "0";
			}
			return "1";
		}
		
		@Override
		protected void onPostExecute(String result) {
			// On failure the list keeps its rows and shows, so that a pull can load again.
			if (result.equals("0")){
				onLoad();
				listViewPb.setVisibility(View.GONE);
				figShowListView.setVisibility(View.VISIBLE);
				Toast toast=Toast.makeText(context.getApplicationContext(), "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				//处理数据
				if (this.queryObj.getQueryDerection()=="MORE"){
					listFigShows.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}else{
				    listFigShows.clear();
				    listFigShows.addAll(retList);
				    evrotixListItemAdapter.notifyDataSetChanged();
				    onLoad();
				}
				
				// These lines run only on success; the failure branch above sets the same
				// visibility on its own.
				figShowListView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}		
	}
	
}
