/*
 * Manages the user's collect categories, which are kept in the local database. LoadTask reloads
 * the list on a background thread when the screen opens, after each new category is added, and
 * whenever refresh() is called. The activity stores itself in Global, where other code can reach
 * it. Closing the screen with the back button or the Back key sets the global refresh flag, which
 * makes CollectActivity reload its list in onResume.
 */
package com.evrotix;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evrotix.adapter.CollectTypeManagerAdapter;
import com.evrotix.cc.Global;
import com.evrotix.db.CollectType;
import com.evrotix.db.DBManager;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;
import com.evrotix.widget.AddCollectTypeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectTypeActivity extends Activity{
	private CollectTypeActivity mySelf=this;
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private ListView list_view;
	private LinearLayout add_layout;
	private CollectTypeManagerAdapter adpater;
	DiskCache dc = DiskCache.getInstance();
	Global g = Global.getInstance();
	DBManager db=g.getDBManager();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(Util.isDay()){
			setContentView(R.layout.collect_type_main);
		}else{
			setContentView(R.layout.collect_type_main_night);
		}
		LinearLayout backLayout=(LinearLayout) findViewById(R.id.back_layout);
		if(backLayout!=null){
			backLayout.setOnClickListener(new View.OnClickListener(){
				
				public void onClick(View v) {
					if(!Util.isFastDoubleClick()){
						g.setRefreshFather(true);
						mySelf.finish();
					}
					
				}
				
			});
		}
		// Stores this instance in Global so that other code can get hold of it.
		g.setCollectTypeActivity(mySelf);
		add_layout=(LinearLayout) findViewById(R.id.add_layout);
		add_layout.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// The dialog delivers the new name under "name" in the message data. This Handler
				// is created on the UI thread, so the insert runs there, and only the reload moves
				// to a background task.
				AddCollectTypeDialog addDialog=new AddCollectTypeDialog(mySelf,new Handler(){
					public void handleMessage(Message msg){
						String name=msg.getData().get("name").toString();
						CollectType collectType=new CollectType();
						collectType.name=name;
						db.addCollectType(collectType);
						LoadTask task = new LoadTask();
						task.execute(0);
					}
				});
				addDialog.show();
			}
			
		});
		list_view=(ListView) findViewById(R.id.list_view);
		// The item layout follows the same day/night test as the screen layout.
		if(Util.isDay()){
			adpater=new CollectTypeManagerAdapter(mySelf,list,R.layout.collect_type_manager_item);
		}else{
			adpater=new CollectTypeManagerAdapter(mySelf,list,R.layout.collect_type_manager_item_night);
		}
		list_view.setAdapter(adpater);
		LoadTask task = new LoadTask();
		task.execute(0);
	}
	public void refresh(){
		LoadTask task = new LoadTask();
		task.execute(0);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// The flag must be set before finishing, so that CollectActivity's onResume reloads
        	// the list.
        	g.setRefreshFather(true);
            mySelf.finish();
        } else {
            ret = (super.onKeyUp( keyCode, event));
        }
        return ret;
    }
	public void onResume(){
		super.onResume();
	}
	public void onPause(){
		super.onPause();
	}
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		List retList=null;
		@Override
		protected String doInBackground(Integer... params) {
			// Creates the DBManager when this field is null, then reads it back from Global, so
			// the field and Global share one instance.
			if (db == null) {
				g.setDBManger(new DBManager(mySelf));
			}
			db = g.getDBManager();
			retList=db.queryCollectType();
			// Returns "1" for a non-empty result and "0" for an empty one. The rows are copied
			// into the list in both cases.
			return retList.size()>0?"1":"0";
		}
		@Override
		protected void onPostExecute(String result) {
			// The rows follow the query: an empty one clears the rows shown before.
			list.clear();
			list.addAll(retList);
			adpater.notifyDataSetChanged();
			if (!result.equals("0")) {
			super.onPostExecute(result);
			}
		}
	}
}
