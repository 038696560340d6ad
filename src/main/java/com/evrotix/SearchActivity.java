/*
 * Runs a news search screen. The user types a term or picks one from the saved history, and a
 * background LoadTask posts that term, a paging cursor and a page size to a search service, then
 * fills an XListView with the returned items. The search button and the Enter key take the same
 * path: put the term at the head of the history, store the history through DiskCache, reset the
 * cursor, show the progress bar and start a LoadTask. Pull-to-refresh restarts from an empty
 * cursor, while load-more sets the cursor to the last item's create_dt so the next page is
 * appended. Listeners switch the screen between the history list and the results list.
 */
package com.evrotix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotix.adapter.NewsSearchListItemAdapter;
import com.evrotix.adapter.SearchHistoryListItemAdapter;
import com.evrotix.cc.Const;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 搜索页面
 */
public class SearchActivity extends Activity implements XListView.IXListViewListener{

	/**
	 * myself
	 */
	private SearchActivity mySelf=this;
	/**
	 * 搜索history
	 */
	private ListView searchHistoryListView;
	/**
	 * 搜索返回的新闻
	 */
	private static XListView newsSearchListView;
	/**
	 * 加载
	 */
	private ProgressBar listViewPb;
	/**
	 * 清空搜索
	 */
	private ImageView searchClearIv;
	/**
	 * The list news search.
	 */
	private  List<Map<String,String>> listNewsSearch = new ArrayList<Map<String,String>>();
	
	/**
	 * Adapter over listNewsSearch. Each clear or addAll on that list is followed by
	 * notifyDataSetChanged on this adapter, and before results are shown it is given the current
	 * term through setSearchKey.
	 */
	private NewsSearchListItemAdapter evrotixListItemAdapter;
	
	private SearchHistoryListItemAdapter searchHistoryAdapter;
	/**
	 * 每页条数
	 */
	private static final int LIMIT=10;
	/**
	 * Paging cursor sent as nextTime. An empty value means a first page, so LoadTask replaces the
	 * results. A non-empty value (the create_dt of the last shown item) means the response is
	 * appended.
	 */
	private String nextTime="";
	
	
	/**
	 * The search auto.
	 */
	private EditText searchAuto;
	
	/**
	 * 搜索key
	 */
	public static String search ="";
	
	/**
	 * The term LoadTask actually sends. It is copied from the field only when a search starts, so
	 * refresh and load-more reuse it even if the field text changes later.
	 */
	private String searchValue = "";
	
	/**
	 * Shared DiskCache instance, used in this class only to read and store the search history
	 * list.
	 */
	DiskCache dc = DiskCache.getInstance();
	/**
	 * The search btn.
	 */
	private Button search_btn;
	
	/**
	 * Saved through DiskCache under SEARCH_HISTORY_KEY. Each new or repeated search is put first
	 * before saving, so the list runs newest to oldest.
	 */
	private List<String> searchListHistory = new ArrayList<String>();
	
	/**
	 * The history adapter is built on the same list object held in searchListHistory. Because the
	 * search handlers edit that list in place, notifyDataSetChanged is enough to show the new
	 * order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//日夜间模式切换，解决方案：切换不同Layout布局
		if(Util.isDay()){
			setContentView(R.layout.news_search);
		}else{
			setContentView(R.layout.news_search_night);
		}
		
		LinearLayout backLayout = (LinearLayout)findViewById(R.id.back_layout);
		if (backLayout != null)
			backLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!Util.isFastDoubleClick()){
						mySelf.finish();
					}
				}
			});
		
		// The stored value is cast to List<String> without a check. If nothing is stored, the
		// empty list from the field initializer is kept.
		if(dc.get(Const.SEARCH_HISTORY_KEY)!= null){
			searchListHistory = (List<String>)dc.get(Const.SEARCH_HISTORY_KEY);
		}
		search_btn = (Button) mySelf.findViewById(R.id.search_btn);
		//事件
		search_btn.setOnClickListener(searchClick);
		
		//搜索
		searchAuto= (EditText) mySelf.findViewById(R.id.search_news);
		
		searchAuto.clearFocus();

		searchAuto.setOnKeyListener(onKey);
		
		searchClearIv = (ImageView) mySelf.findViewById(R.id.search_clear);
		searchClearIv.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				// Resetting the static term makes onRefresh and onLoadMore stop their indicators
				// and return without a request until a new search runs.
				search = "";
				searchAuto.setText("");
				listNewsSearch.clear();
				evrotixListItemAdapter.notifyDataSetChanged();
				searchHistoryListView.setVisibility(View.VISIBLE);
				newsSearchListView.setVisibility(View.GONE);
				
			}
		});
		
		//搜索历史
		searchHistoryListView = (ListView) mySelf.findViewById(R.id.search_history_list_view);
		
		if(Util.isDay())
			searchHistoryAdapter = new SearchHistoryListItemAdapter(mySelf,searchListHistory,R.layout.search_history_list_item);
		else
			searchHistoryAdapter = new SearchHistoryListItemAdapter(mySelf,searchListHistory,R.layout.search_history_list_item_night);
		
		searchHistoryListView.setAdapter(searchHistoryAdapter);
		//显示search list history
		searchHistoryListView.setVisibility(View.VISIBLE);
		searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a history entry starts a search at once. Unlike the button and Enter
				// paths, it neither reorders nor re-saves the history.
				String searchName=searchListHistory.get(position);
				searchAuto.setText(searchName);
				searchHistoryListView.setVisibility(View.GONE);
				//直接搜索
				search = searchName;
				searchValue = searchName;
				// An empty cursor makes LoadTask replace the list with the first page.
				nextTime="";
				listViewPb.setVisibility(View.VISIBLE);
				LoadTask load = new LoadTask();
				load.execute(0);
			}});
		
		
		//edit获得焦点时，显示历史搜索
		searchAuto.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					//显示搜索历史记录
					searchHistoryListView.setVisibility(View.VISIBLE);
					newsSearchListView.setVisibility(View.GONE);
				}
			}
			
		});
		
		searchAuto.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				searchHistoryListView.setVisibility(View.VISIBLE);
				newsSearchListView.setVisibility(View.GONE);
			}
		});
		
		newsSearchListView=(XListView) mySelf.findViewById(R.id.joy_news_search_list);
		listViewPb=(ProgressBar) mySelf.findViewById(R.id.list_view_pb);
		//设置listener
		newsSearchListView.setXListViewListener(this);
		newsSearchListView.setPullLoadEnable(true);
		newsSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Rows are one ahead of listNewsSearch indices (row 0 is the header), so row 1 maps
				// to item 0.
				if(position>=1&&position<=listNewsSearch.size()){
					// A non-numeric "id" string makes Integer.parseInt throw
					// NumberFormatException.
					Map<String,String> item=listNewsSearch.get(position-1);
					Intent intent=new Intent(mySelf,NewsDetailActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("id", Integer.parseInt(item.get("id")));
					intent.putExtras(bundle);
					mySelf.startActivity(intent);
				}
			}
		});
		
		evrotixListItemAdapter = new NewsSearchListItemAdapter(mySelf, listNewsSearch);
		newsSearchListView.setAdapter(evrotixListItemAdapter);
		// Results start hidden, and the history list is shown until a search succeeds.
		newsSearchListView.setVisibility(View.GONE);
		listViewPb.setVisibility(View.GONE);
		searchAuto.setText("");
	}
	
	//搜索按钮事件
		View.OnClickListener searchClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
				}
				// A blank or whitespace-only entry only clears the results. It is not saved to
				// history and no request is sent.
				search = searchAuto.getText().toString();
				
				if(search.trim().equals("")){
					listNewsSearch.clear();
					evrotixListItemAdapter.notifyDataSetChanged();
				}else{
					// The loop only finds out whether the term is already present, and the list is
					// changed after the loop. Example: with history [b, a], searching a gives [a,
					// b]; searching c gives [c, b, a].
					boolean isExist=false;
					if(searchListHistory.size()>0){
						for(String s:searchListHistory){
							if(s.equals(search)){
								isExist=true;
								break;
								}
						}
					}
					//已存在则移到最上面
					if(isExist){
						// remove(Object) drops the existing equal entry and add puts it first,
						// so a repeated term moves to the newest slot instead of being
						// duplicated.
						searchListHistory.remove(search);
						searchListHistory.add(0, search);
					}
					else
						searchListHistory.add(0, search);
					searchHistoryAdapter.notifyDataSetChanged();
					
					// The whole list is written after each search, and onCreate reads it back on
					// the next visit.
					dc.store(Const.SEARCH_HISTORY_KEY,searchListHistory);
					nextTime="";
					searchValue = searchAuto.getText().toString();
					listViewPb.setVisibility(View.VISIBLE);
					LoadTask load = new LoadTask();
					load.execute(0);
				}
				
			}
		};
		 // 监听键盘的动作
		 View.OnKeyListener onKey = new View.OnKeyListener(){

		       @Override
		       public boolean onKey(View v, int keyCode, KeyEvent event) {	
		    	   
		    		// Same steps as the search button, once per press (on key down). Returning true
		    		// consumes Enter so the field gets no newline.
		    		if(keyCode==KeyEvent.KEYCODE_ENTER){
		    			if(event.getAction()!=KeyEvent.ACTION_DOWN)
		    				return true;
		    			InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
						}
						search = searchAuto.getText().toString();
						
						if(search.trim().equals("")){
							listNewsSearch.clear();
							evrotixListItemAdapter.notifyDataSetChanged();
						}else{
							boolean isExist=false;
							if(searchListHistory.size()>0){
								for(String s:searchListHistory){
									if(s.equals(search)){
										isExist=true;
										break;
										}
								}
							}
							//已存在则移到最上面
							if(isExist){
								searchListHistory.remove(search);
								searchListHistory.add(0, search);
							}
							else
								searchListHistory.add(0, search);
							searchHistoryAdapter.notifyDataSetChanged();
							
							dc.store(Const.SEARCH_HISTORY_KEY,searchListHistory);
							nextTime="";
							searchValue = searchAuto.getText().toString();
							listViewPb.setVisibility(View.VISIBLE);
							LoadTask load = new LoadTask();
							load.execute(0);
						}
						
		    			return true;
		    		} else if(keyCode==KeyEvent.KEYCODE_DEL){
		    			// Delete brings the history back into view and returns false, so the field
		    			// still removes the character.
		    			searchHistoryListView.setVisibility(View.VISIBLE);
						newsSearchListView.setVisibility(View.GONE);
		    		}
		    	return false;
		    	
		       }
		     };
	
	/**
	 * 监听返回按键.
	 *
	 * @param keyCode the key code
	 * @param event the event
	 * @return true, if successful
	 */
	 public boolean onKeyDown(int keyCode, KeyEvent event) {   
	        // Back finishes the activity and consumes the key. Any other key goes to the default
	        // handling, and its result is returned.
	        boolean click = false;   
	        //监听back键
	        if(keyCode==KeyEvent.KEYCODE_BACK)
	        {
	        	mySelf.finish();
	        	click = true;
	        }
	        if(!click)   
	            click = super.onKeyDown(keyCode, event);   
	             
	        return click;   
	    }	
	/**
	 * xlistview的相关方法
	 */
	private void onLoad(){
		// Ends both the refresh and load-more indicators. It is called after each finished
		// LoadTask, and when refresh or load-more has no term.
		newsSearchListView.stopRefresh();
		newsSearchListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// With no term there is nothing to reload, so only the indicators are stopped.
		if(search.equals("")){
			onLoad();
			return;
		}
		// Clearing the cursor makes the response replace the current results.
		nextTime="";
		LoadTask load=new LoadTask();
		load.execute(0);
	}

	@Override
	public void onLoadMore() {
		if(search.equals("")){
			onLoad();
			return;
		}
		if(listNewsSearch.size()>0){
			// Example: if the last shown item has create_dt X, the request sends nextTime=X and
			// the next page is appended. With an empty list, the previous cursor is kept.
			nextTime=listNewsSearch.get(listNewsSearch.size()-1).get("create_dt").toString();
		}
		LoadTask task = new LoadTask();
		task.execute(0);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * 加载数据
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Set by doInBackground only when the response result is "1". It is read in onPostExecute
		 * on the UI thread.
		 */
		List retList=null;
		@Override
		protected String doInBackground(Integer... params) {
			// No term: this returns "0", which onPostExecute reports with the error toast.
			if(searchValue.equals(""))
				return "0";
			String urlString = "http://api.example/NewEvroTix/News_searchNews.do";

			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("new", "");
			
			// LinkedHashMap keeps the parameters in insertion order: search, nextTime, then limit
			// as text ("10").
			LinkedHashMap<String,String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("search", searchValue);
			jl_params.put("nextTime", nextTime);
			jl_params.put("limit", LIMIT+"");
			// A blocking request, run here on the background thread. The cast expects the parser
			// to yield a map holding "result" and "list".
			Map<String, Object> resultMap = (Map<String, Object>) HttpUtil.syncRequest(urlString,jl_params,parser);
			Log.d(toString(), resultMap.toString());
			// Only a result of "1" counts as success. Any other value returns "0".
			if(resultMap.get("result").toString().equals("1")){
				retList = (List) resultMap.get("list");
			}else{
				return "0";
			}
			return "1";
		}
		@Override
		protected void onPostExecute(String result) {
			// On failure the indicators stop and the progress bar hides, but the current results
			// and the list visibility are left as they are.
			if(result.equals("0")){
				onLoad();
				listViewPb.setVisibility(View.GONE);
				Toast toast=Toast.makeText(mySelf, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
				toast.show();
			}
			else {
				evrotixListItemAdapter.setSearchKey(searchValue);
				// A first-page search that returns no items clears the list and shows the "nothing
				// found" toast.
				if((retList==null||retList.size()==0)&&!search.equals("")&&nextTime.equals("")){
					listNewsSearch.clear();
					evrotixListItemAdapter.notifyDataSetChanged();
					Toast toast=Toast.makeText(mySelf, "搜索不到内容", Toast.LENGTH_SHORT);
					toast.show();
				}
				// A non-empty cursor means load-more, so items are appended. An empty cursor means
				// a new search or a refresh, so the list is replaced.
				if(!nextTime.equals("")){
					listNewsSearch.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}else{
					listNewsSearch.clear();
					listNewsSearch.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}
				// After any successful load, the results take the place of the history on screen.
				newsSearchListView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
				searchHistoryListView.setVisibility(View.GONE);
				super.onPostExecute(result);
			}
		}
	
	}
}
