/*
 * Left-side menu fragment that fetches a product list from the server in the background and shows
 * it as a clickable list; tapping an entry opens its url in WebUrlActivity, with the entry's name
 * as the title. The list field is shared: the adapter renders it, LoadTask refills it on the UI
 * thread, and the click handler reads it by position. onActivityCreated must run before
 * refreshView, because a successful load calls into the adapter and list view that are created
 * there.
 */
package com.evrotix.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evrotix.R;
import com.evrotix.WebUrlActivity;
import com.evrotix.adapter.ProductItemAdapter;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.HttpUtil;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.evlatix.widgets.SlidingMenu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 左侧菜单Fragment
 *
 */
@SuppressLint("NewApi")
public class LeftMenuFragment extends Fragment {
	private SlidingMenu slidingMenu;
	private LayoutInflater mInflater;
	private TextView type_title_txt;
	private ImageView type_title_iv;
	private LinearLayout type_title_layout;
	private ProductItemAdapter adapter;
	private ListView colllectListView;
	ListView leftPageListView;
	
	
	private String TAG = LeftMenuFragment.class.getSimpleName();
	/**
	 * Backing data for the adapter, changed only in onPostExecute on the UI thread; the click
	 * handler expects each map to hold url and name values.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * Both are resolved when the fragment object is constructed, so Global must already be usable
	 * at that point.
	 */
	Global g = Global.getInstance();
	DBManager db =g.getDBManager();
	private LeftMenuFragment menuFragment;
	
	

	/**
	 * Registers this fragment with Global before inflating. The menu starts closed; SlidingView
	 * sets the shown flag when it opens. attachToRoot is false because the fragment manager adds
	 * the view itself.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Global.getInstance().doLeftMenuFragment(this);
		return inflater.inflate(R.layout.menu_left_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		slidingMenu = (SlidingMenu)getView().findViewById(R.id.slidingMenu);
		mInflater = getActivity().getLayoutInflater();
		

		colllectListView = (ListView) getView().findViewById(R.id.collect_type_list);
		// The adapter gets the same list instance that LoadTask later clears and refills.
		adapter = new ProductItemAdapter(getActivity(), list, R.layout.collect_type_list_item);
		colllectListView.setAdapter(adapter);
		// The list stays hidden until the first load that returns at least one entry.
		colllectListView.setVisibility(View.GONE);
		colllectListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// only react while the sliding menu is in its default state
				if(Global.getInstance().getSlidingMenu().getMenuState() == 0){
					// Records the tapped position in the adapter, then redraws the rows so the new
					// selection is shown.
					adapter.setSeclection(position);
					adapter.notifyDataSetChanged();
					
					Map<String,Object> map = list.get(position);
					
					 Intent intent = new Intent(getActivity(), WebUrlActivity.class);
					 Bundle b = new Bundle();
					 // Calling toString on a missing url or name value throws
					 // NullPointerException, so every entry must carry both keys.
					 b.putString("url", map.get("url").toString());
					 b.putString("content", "");
					 b.putString("navTitle", map.get("name").toString());
					 b.putBoolean("share", true);
					 intent.putExtras(b);
					 startActivity(intent);
					}
				
			}});
		

		LoadTask task = new LoadTask();
		// The Integer argument is handed to doInBackground, which does not read it.
		task.execute(new Integer[]{0});
	}

	/**
	 * Each call builds a new LoadTask because an AsyncTask instance can run only once; if two
	 * tasks overlap, the one that finishes last decides the list contents.
	 */
	public void refreshView(){
		LoadTask load = new LoadTask();
		load.execute(new Integer[]{0});
	}
	/**
	 * doInBackground makes the blocking request off the UI thread and keeps the parsed list in
	 * retList; onPostExecute then copies it into list on the UI thread.
	 */
	class LoadTask extends AsyncTask<Integer,Integer,String>{
		List retList = null;
		@Override
		protected String doInBackground(Integer... params) {
			// The result code is "1" when the server answers with result 1 and "0" otherwise;
			// onPostExecute branches on it.
			String result = "1";
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("product", "");
			// The parameter map is empty, so the request sends no form values.
			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			String url = "http://app-server.example/NewEvroTix/Product_getAllProduct.do";
			// The returned map must contain a result entry, otherwise calling toString on the next
			// line throws inside the background thread.
			Map<String,Object> serviceMap = (Map<String,Object>) HttpUtil.syncRequest(url, jl_params, parser);
			if (serviceMap.get("result").toString().equals("1")){
				retList = (List) serviceMap.get("list");
				
			} else {
				result = "0";
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// A failure, a missing list or an empty list all leave the current entries and the
			// list's visibility unchanged.
			if (result.equals("0") || retList == null || retList.size() <= 0){
				
			}
			else {
				// Clearing and then calling addAll replaces the contents in place, so the adapter
				// keeps pointing at the same list object.
				list.clear();
				list.addAll(retList);
				adapter.notifyDataSetChanged();
				colllectListView.setVisibility(View.VISIBLE);
				
				super.onPostExecute(result);
			}
		}
			
	}
}
