/*
 * Shows the user's collected items in a pull-to-refresh list. Rows come from the local database
 * when the global encryption value is empty or "wx", and from the server otherwise. Paging works
 * through one cursor per source: nextTime holds the "createdt" of the last row for local loads,
 * and startId holds the "id" of the last row for server loads. Each load task either appends its
 * page when its cursor is set, or replaces the rows when it is empty, then stops the list's
 * loading indicators. onResume reloads once when the global refresh flag is set, and
 * CollectTypeActivity sets that flag when it closes.
 */
package com.evrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evrotix.adapter.CollectListItemAdapter;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.Util;
import com.evrotix.xml.OneKeyAndListXmlParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView_gesture;

@SuppressLint("NewApi")
public class CollectActivity extends Activity implements XListView_gesture.IXListViewListener{
	private CollectActivity mySelf=this;
	/**
	 * Page size sent to the server as the "limit" parameter.
	 */
	private static final int LIMIT=10; 
	/**
	 * Rows shown by the adapter, which is built from this list. The tasks change the list in place
	 * and then call notifyDataSetChanged on the adapter.
	 */
	private List<Map<String,Object>> listCollect=new ArrayList<Map<String,Object>>();
	private CollectListItemAdapter evrotixListItemAdapter,evrotixListItemAdapterForDay,evrotixListItemAdapterForNight;
	private static XListView_gesture collectListView;
	/**
	 * Local paging cursor. An empty value means the first page, and LoadLocalTask then replaces
	 * the rows. Any other value makes LoadLocalTask append its rows.
	 */
	private String nextTime="";
	DiskCache dc = DiskCache.getInstance();
	Global g = Global.getInstance();
	DBManager db=g.getDBManager();
	private LinearLayout more_layout;
	/**
	 * Id that DelTask sends to the server as "id".
	 */
	private int delId=0;
	/**
	 * Server paging cursor, taken from the "id" of the last loaded row. An empty value makes
	 * LoadTask replace the rows instead of appending them.
	 */
	private String startId="";
	private ProgressBar listViewPb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(Util.isDay()){
			setContentView(R.layout.evrotix_collect);
		}else{
			setContentView(R.layout.evrotix_collect_night);
		}
		LinearLayout backLayout=(LinearLayout) findViewById(R.id.back_layout);
		if(backLayout!=null){
			backLayout.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					if(!Util.isFastDoubleClick()){
						mySelf.finish();
					}
					
				}
				
			});
		}
		// The progress bar shows and the list stays hidden until a load task finishes. The tasks'
		// onPostExecute switch the visibility of both views.
		listViewPb=(ProgressBar) mySelf.findViewById(R.id.list_view_pb);
		listViewPb.setVisibility(View.VISIBLE);
		collectListView=(XListView_gesture) mySelf.findViewById(R.id.joy_collect_list);
		collectListView.setVisibility(View.GONE);
		collectListView.setXListViewListener(this);
		// With pull-load enabled, the list calls onLoadMore when the user pulls past its end.
		collectListView.setPullLoadEnable(true);
		collectListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header row and anything past the last row is the footer: both
				// are ignored. position == size still maps to the last row.
				if(position<1||position>listCollect.size()){
					return;
				}
				MainBoardActivity.viewId="collect_details";
				// the list has a header row, so item positions start at 1
				Map<String,Object> map=listCollect.get(position-1);
				int tempId = 0;
				// Local rows carry the target id as "infoid" and server rows as "objid", so the
				// key must follow the same mode test as refresh(), where "wx" loads local rows.
				if(g.getEncryption().equals("")||g.getEncryption().equals("wx")){
					tempId = Integer.parseInt(map.get("infoid").toString());
				}else{
					tempId = Integer.parseInt(map.get("objid").toString());
				}
				// A COLLECT_TYPE_NEWS row opens the news detail screen, and any other type opens
				// the figure detail screen. The figure screen gets the first comma-separated entry
				// of "img" as its share image: "a.jpg,b.jpg" gives "a.jpg".
				if(Integer.parseInt(map.get("type").toString())==Const.COLLECT_TYPE_NEWS){
					Intent intent = new Intent(mySelf, NewsDetailActivity.class);
					Bundle bundle = new Bundle();
				    bundle.putInt("id", tempId);
				    bundle.putString("createDt",null);
					intent.putExtras(bundle);
					mySelf.startActivity(intent);
				}else{
					Intent intent = new Intent(mySelf, FigureShowDetailsActivity.class);
			        FigureShowDetailsActivity.Index=0;
					Bundle bundle = new Bundle();
				    bundle.putInt("id", tempId);
				    bundle.putString("shareImg", map.get("img").toString().split(",")[0]);
					intent.putExtras(bundle);
					mySelf.startActivity(intent);
				}
			}
			
		});
		// Both the screen layout and the item layout follow the same Util.isDay() test, so the two
		// always match.
		if(Util.isDay()){
			if(evrotixListItemAdapterForDay==null){
				evrotixListItemAdapterForDay=new CollectListItemAdapter(mySelf,listCollect,R.layout.collect_item);
			}
			evrotixListItemAdapter=evrotixListItemAdapterForDay;
		}else{
			if(evrotixListItemAdapterForNight==null){
				evrotixListItemAdapterForNight=new CollectListItemAdapter(mySelf,listCollect,R.layout.collect_item_night);
			}
			evrotixListItemAdapter=evrotixListItemAdapterForNight;
		}
		collectListView.setAdapter(evrotixListItemAdapter);
		more_layout=(LinearLayout)findViewById(R.id.more_layout);
		// The category screen sets the global refresh flag when it closes, and onResume then
		// reloads this list.
		more_layout.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				Intent intent = new Intent(mySelf, CollectTypeActivity.class);
				mySelf.startActivity(intent);
			}
			
		});
		refresh();
	}
	/**
	 * Chooses the source with the same test as the row click handler, so the "infoid"/"objid" key
	 * it uses matches the rows that were loaded.
	 */
	public void refresh(){
		if(g.getEncryption().equals("")||g.getEncryption().equals("wx")){
			LoadLocalTask task = new LoadLocalTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			LoadTask task = new LoadTask();
	 	    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		}
	}
	/**
	 * The Back key closes the screen and reports the key as handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mySelf.finish();
        } else {
            ret = (super.onKeyUp( keyCode, event));
        }
        return ret;
    }
	/**
	 * Ends both the pull-to-refresh and the load-more indicators. Each load task calls this on
	 * both of its outcomes.
	 */
	private void onLoad() {
		collectListView.stopRefresh();
		collectListView.stopLoadMore();
	}
	/**
	 * Clears the cursor of the chosen source, so the task replaces the rows instead of appending
	 * to them.
	 */
	public void onRefresh() {
		if(g.getEncryption().equals("")){
			nextTime="";
			LoadLocalTask task = new LoadLocalTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			startId="";
			LoadTask task = new LoadTask();
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
		}

	}
		
	/**
	 * The cursor comes from the last row: "createdt" for local data and "id" for server data. For
	 * example, a last row with id 57 sets startId to "57". When the list is empty, the cursor
	 * keeps its current value.
	 */
	public void onLoadMore() {
		if(g.getEncryption().equals("")){
			if(listCollect.size()>0){
				nextTime=listCollect.get(listCollect.size()-1).get("createdt").toString();
				LoadLocalTask task = new LoadLocalTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}else{
				LoadLocalTask task = new LoadLocalTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}else{
			if(listCollect.size()>0){
				startId=listCollect.get(listCollect.size()-1).get("id").toString();
				LoadTask task = new LoadTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}else{
				LoadTask task = new LoadTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}
		}
	}
	public void onResume(){
		super.onResume();
		// The flag is cleared before reloading, so one return from the category screen causes
		// exactly one reload.
		if(g.isRefreshFather()){
			g.setRefreshFather(false);
			refresh();
		}
	}
	public void onPause(){
		super.onPause();
	}
	/**
	 * Reads a page from the local database on a background thread. onPostExecute then merges that
	 * page into the list on the UI thread.
	 */
	class LoadLocalTask extends AsyncTask<Integer, Integer, String>{
		List retList=null;
		@Override
		protected String doInBackground(Integer... params) {
			retList=db.queryCollect(nextTime, 0);
			return "1";
		}
		@Override
		protected void onPostExecute(String result) {
			// The progress bar is hidden before the rows are merged, whatever the result.
			listViewPb.setVisibility(View.GONE);
			if (result.equals("0")) {
				onLoad();
			} else {
				// A non-empty nextTime means this page continues the list, so it is appended. An
				// empty one means a fresh load, so the old rows are cleared first.
				if(!nextTime.equals("")){
					listCollect.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}else{
					listCollect.clear();
					listCollect.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}
				collectListView.setVisibility(View.VISIBLE);
				super.onPostExecute(result);
			}
		}
	}
	/**
	 * Asks the server to delete the item with id delId. On result "1" it shows a success toast and
	 * reloads the list. Otherwise it shows the server message and passes that message to
	 * MainBoardActivity.checkUser, if that activity is registered.
	 */
	class DelTask extends AsyncTask<Integer, Integer, String>{
		String msg = "";
		protected String doInBackground(Integer... params) {
			
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			LinkedHashMap<String,String> jl_params=new LinkedHashMap<String,String>();
			jl_params.put("id", String.valueOf(delId));
			Map<String,Object> syncMap = (Map<String,Object>)HttpUtil.syncRequest("http://app-service.example/NewEvroTix/Collect_del.do", jl_params, parser);
			Log.d(toString(), "..........DelTask id = "+delId);
			Log.d(toString(), "..........DelTask syncMap = "+syncMap);
			String ret = "0";
			// The "msg" value is read in both branches, so the server must send it on success and
			// on failure.
			if(syncMap.get("result").equals("1")){
				msg = syncMap.get("msg").toString();
				ret = "1";
			}else{
				msg = syncMap.get("msg").toString();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("0")) {
				Toast toast = Toast.makeText(mySelf, msg, Toast.LENGTH_SHORT);
				toast.show();
				if(Global.getInstance().getMainBoardActivity()!=null)
					Global.getInstance().getMainBoardActivity()
					.checkUser(mySelf, msg);
			} else {
				Toast toast = Toast.makeText(mySelf, "删除成功", Toast.LENGTH_SHORT);
				toast.show();
				refresh();
				super.onPostExecute(result);
			}
		}
		
	}
	/**
	 * Loads one server page of at most LIMIT items, starting after startId. The page comes from
	 * the "list" entry of the parsed reply.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		String tips = "";
		List retList=null;
		@Override
		protected String doInBackground(Integer... params) {
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("item", "");
			LinkedHashMap<String,String> jl_params=new LinkedHashMap<String,String>();
			jl_params.put("startId", startId);
			jl_params.put("limit", ""+LIMIT);
			Map<String,Object> serviceMap=null;
			serviceMap = (Map<String, Object>) HttpUtil.syncRequest(
					"http://app-service.example/NewEvroTix/Collect_query.do", jl_params, parser);
			String ret="0";
			// When the result is anything other than "1", the message is kept in tips.
			// onPostExecute then hands it to checkUser on the UI thread.
			if (serviceMap.get("result").toString().equals("1")) {
				retList=(List) serviceMap.get("list");
				ret="1";
			}else{
				tips = serviceMap.get("msg").toString();
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result.equals("0")) {
				if(Global.getInstance().getMainBoardActivity()!=null)
					Global.getInstance().getMainBoardActivity()
					.checkUser(mySelf, tips);
				onLoad();
			} else {
				// Uses the same append-or-replace rule as LoadLocalTask, keyed on startId instead
				// of nextTime.
				if(!startId.equals("")){
					listCollect.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}else{
					listCollect.clear();
					listCollect.addAll(retList);
					evrotixListItemAdapter.notifyDataSetChanged();
					onLoad();
				}
				collectListView.setVisibility(View.VISIBLE);
				listViewPb.setVisibility(View.GONE);
			super.onPostExecute(result);
			}
		}
	}
}
