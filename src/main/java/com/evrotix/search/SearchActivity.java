/*
 * Runs a news keyword search screen: it loads hot keywords as tappable labels in a FlowLayout, and
 * a typed or tapped keyword is sent to a search service whose paged JSON replies fill a
 * pull-to-refresh list. Paging is driven by nextTime, a cursor that is empty for a first page and
 * afterwards holds the create_dt of the last item received. requestData sends the cursor,
 * parseData advances it, and handleData uses it to decide whether to replace, append or report the
 * end. Each path that starts a new search sets searchKey and resets nextTime before calling
 * requestData, and tapping a result opens the article detail screen.
 */
package com.evrotix.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.evrotix.NewsDetailActivity;
import com.evrotix.R;
import com.evrotix.adapter.NewsSearchListItemAdapter;
import com.evrotix.entity.KeyWordsEntity;
import com.evrotix.entity.KeyWordsEntity.Keyword;
import com.evrotix.http.HttpUrl;
import com.evrotix.ui.dialog.UILoadDialog;
import com.evrotix.util.Util;
import com.evrotix.utils.MyOkHttpUtil;
import com.evrotix.utils.OkHttpClientManager;
import com.evrotix.utils.OkHttpClientManager.ResultCallback;
import com.evrotix.utils.StringUtils;
import com.evrotix.utils.UIUtils;
import com.evrotix.widget.viewgroup.FlowLayout;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

/**
 * 搜素
 * 
 */
public class SearchActivity extends FragmentActivity implements IXListViewListener,OnItemClickListener,OnClickListener {
	private EditText editSearch;
	private XListView searchList;
	private FlowLayout flowLayout;
	private ImageView searchClear;
	private Button searchBtn;
	/**
	 * Static, so the last key outlives this activity and is shared by every instance; onRefresh
	 * treats an empty key as meaning no search has run yet.
	 */
	public static String searchKey="";
	/**
	 * Paging cursor sent as nextTime; empty means the next request is a first page. Example: a
	 * reply whose tenth item has create_dt T sets it to T, and the following load-more request
	 * sends nextTime=T.
	 */
	private String nextTime="";
	/**
	 * Backing list of the adapter; each map holds the keys id, title, desc, img and create_dt,
	 * built in parseData.
	 */
	private List<Map<String,String>> listNewsSearch = new ArrayList<Map<String,String>>();
	/**
	 * Raw body of the latest accepted reply, set just before parseData reads it.
	 */
	private String jsonResult = null;
	private NewsSearchListItemAdapter myAdapter;
	private UILoadDialog loadDialog;
	private TextView txtTitle,txtTitleName;
	private SearchActivity mySelf = null;
	private LinearLayout allLinear;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_search);
		mySelf = this;
		initView();
		initData();
	}
	private void initView() {
		findViewById(R.id.linear_back).setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txt_title);
		flowLayout = (FlowLayout) findViewById(R.id.flow_layout);
		editSearch = (EditText) findViewById(R.id.edit_search); 
		searchClear = (ImageView) findViewById(R.id.search_clear);
		searchBtn = (Button) findViewById(R.id.search_btn);
		searchList = (XListView) findViewById(R.id.search_list);
		allLinear = (LinearLayout)findViewById(R.id.all_linear);
		txtTitleName = (TextView) findViewById(R.id.txt_title_name);
		txtTitle.setText("搜索");
		bg_dayornight();
		
		// The back row, the clear icon, the search button and each keyword label all route to the
		// one onClick.
		searchClear.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		
		searchList.setOnItemClickListener(this);
		searchList.setXListViewListener(this);
		searchList.setPullLoadEnable(true);
	}

	private void initData() {
		txtTitleName.setText("搜索");
		requestKeyWordData();
		
		UIUtils.setDayOrNightView(allLinear, this);
		// myAdapter must exist before requestData runs, since it calls setSearchKey and
		// notifyDataSetChanged on it.
		myAdapter = new NewsSearchListItemAdapter(this, listNewsSearch);
		searchList.setAdapter(myAdapter);
	}
	/**
	 * Adds one label per keyword and tags it with its index, which keyWordSearchAction later uses
	 * to find the label again. The labels get no id, so their clicks fall to the default branch of
	 * onClick. All labels share one MarginLayoutParams with 10-pixel margins.
	 */
	private void initChildViews(List<Keyword> list) {
		MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		lp.rightMargin = 10;
		lp.topMargin = 10;
		lp.bottomMargin = 10;
		for (int i = 0; i < list.size(); i++) {
			TextView view = new TextView(this);
			// Concatenating with an empty string shows a null name as the text null.
			view.setText(list.get(i).getName()+"");
			view.setTextColor(getResources().getColor(R.color.grgray));
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_textview_label));
			flowLayout.addView(view, lp);
			view.setOnClickListener(this);
			view.setTag(i);
		}
	}
	private void requestKeyWordData(){
		OkHttpClientManager.getAsyn(HttpUrl.getHotKeyWord(), new ResultCallback<KeyWordsEntity>() {
			
			@Override
			public void onBefore() {
				super.onBefore();
			
			}
			@Override
			public void onAfter() {
				super.onAfter();
				
			}
			@Override
			public void onError(Request request, Exception e) {
				
			}

			@Override
			public void onResponse(KeyWordsEntity response) {
				initChildViews(response.getKeywords());
			}

		});
	}
	
	/**
	 * 搜索
	 */
	private void requestData(){
		// A first-page request clears the old results at once, so the previous key's results are
		// not shown while the new search runs.
		if(nextTime.equals("")){
			listNewsSearch.clear();
			myAdapter.notifyDataSetChanged();
		}
		myAdapter.setSearchKey(searchKey);
		// 记下本次请求的关键字和游标，回复到达时已另起搜索就丢弃
		final String key = searchKey, time = nextTime;
		// limit=10 asks for ten items per page; the key goes through StringUtils.toUTF, while
		// nextTime is appended as it is.
		String strUrl="https://news.example/JoyMainService.asmx/SearchNewsJson?keyWord="+StringUtils.toUTF(searchKey)+"&nextTime="+nextTime+"&limit=10";
		Log.i("URL", "URL-->" + strUrl);
		MyOkHttpUtil.OKHttp_Get(strUrl, new Callback() {

			@Override
			public void onFailure(Request request, IOException e) {
				// 请求失败：收起刷新和加载，并提示用户
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchList.stopRefresh();
						searchList.stopLoadMore();
						UIUtils.showToast(mySelf, "好像出现了一点小问题，请稍后再试~~");
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// 服务器回的错误页不是结果，按失败处理
				if (!response.isSuccessful()) {
					// Routing to onFailure stops both list indicators and shows the same toast as
					// a network error.
					onFailure(response.request(), new IOException("HTTP " + response.code()));
					return;
				}
				// The reply is read on OkHttp's worker thread and parsed on the UI thread, which
				// alone moves the cursor, so a reply to an earlier search is dropped there.
				final String json = response.body().string();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Example: a load-more reply sent with nextTime T is dropped if the user
						// has since tapped another keyword, because that changed searchKey and
						// reset nextTime to empty.
						if (!key.equals(searchKey) || !time.equals(nextTime))
							return;
						jsonResult = json;
						parseData();
					}
				});
			}
		});
	}

	/**
	 * Runs on the UI thread, called from requestData. Any parse error is swallowed, and the
	 * finally block still passes on whatever maps were built before the error, so a body that is
	 * not an object with a data array yields an empty list.
	 */
	private void parseData() {
		List<Map<String, String>> retList = new ArrayList<Map<String, String>>();
		try {
			JsonParser parser = new JsonParser();
			JsonElement el = parser.parse(jsonResult);
			JsonObject jsonObject = el.getAsJsonObject();
			
			JsonArray array = jsonObject.getAsJsonArray("data");
			Gson gson = new Gson();
			for (int i = 0; i < array.size(); i++) {
				SearchBean searchBean = gson.fromJson(array.get(i), new TypeToken<SearchBean>() {}.getType());
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", searchBean.getId());
				map.put("title", searchBean.getTitle());
				map.put("desc", searchBean.getDesc());
				map.put("img", searchBean.getImg());
				map.put("create_dt", searchBean.getCreate_dt());
				retList.add(map);
				// Only the last item moves the cursor; an empty data array leaves nextTime
				// unchanged.
				if(i==array.size()-1)
					nextTime=searchBean.getCreate_dt();
			}
		} catch (Exception e) {

		} finally {
			handleData(retList);
		}
	}

	/**
	 * Called here on the UI thread, where runOnUiThread runs the action at once. An empty result
	 * on a first page for a non-empty key clears the list and says nothing matched. Results are
	 * appended when the cursor is set and replace the list when it is empty. Any other empty
	 * result means the end was reached.
	 */
	private void handleData(final List retList) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if((retList==null||retList.size()==0)&&!searchKey.equals("")&&nextTime.equals("")){
					listNewsSearch.clear();
					myAdapter.notifyDataSetChanged();
					UIUtils.showToast(mySelf, "暂无该关键词的收录，请换个关键词试试 ^_^");
					searchList.stopRefresh();
					searchList.stopLoadMore();
					return;
				}
				if (retList != null && retList.size() != 0) {
					// After parseData, nextTime is empty here only if the last item's create_dt
					// was empty, so a first page normally takes this append branch; requestData
					// has already cleared the list for it.
					if(!nextTime.equals("")){
						listNewsSearch.addAll(retList);
						myAdapter.notifyDataSetChanged();
						searchList.stopRefresh();
						searchList.stopLoadMore();
					}else{
						listNewsSearch.clear();
						listNewsSearch.addAll(retList);
						myAdapter.notifyDataSetChanged();
						searchList.stopRefresh();
					}
					
				}else{
					UIUtils.showToast(mySelf, "已经到底啦！");
					searchList.stopLoadMore();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Keyword labels have no id, so any click that matches none of the three ids is taken as a
		// keyword tap.
		switch (v.getId()) {
		case R.id.linear_back:
			finish();
			break;
		case R.id.search_clear:
			searchClearAction();
			break;
		case R.id.search_btn:
			hideKeyBoard(v);
			searchBtnAction();
			break;
		default:
			keyWordSearchAction(v);
			break;
		}
	}
	/**
	 * 关键词搜索
	 * @param v
	 */
	private void keyWordSearchAction(View v){
		// The tag set in initChildViews is used as a child index, so this relies on the labels
		// sitting at those positions in flowLayout.
		TextView txtView = (TextView) flowLayout.getChildAt((Integer) v.getTag());
		txtTitle.setVisibility(View.GONE);
		flowLayout.setVisibility(View.GONE);
		searchList.setVisibility(View.VISIBLE);
		searchKey=txtView.getText().toString();
		nextTime="";
		editSearch.setText(searchKey);
		requestData();
	}
	/**
	 * 搜索X按钮
	 */
	private void searchClearAction(){
		// Only resets the input and shows the keyword area again; searchKey, nextTime and the
		// result list are left as they were.
		editSearch.setText("");
		txtTitle.setVisibility(View.VISIBLE);
		flowLayout.setVisibility(View.VISIBLE);
		searchList.setVisibility(View.GONE);
	}
	/**
	 * 搜索按钮
	 */
	private void searchBtnAction(){
		// Trimmed, so a key of only spaces counts as empty and sends no request.
		searchKey=editSearch.getText().toString().trim();
		if(TextUtils.isEmpty(searchKey)){
			UIUtils.showToast(this, "请先输入关键字");
		}else{
			txtTitle.setVisibility(View.GONE);
			flowLayout.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
			nextTime="";
			requestData();
		}
		
	}

	@Override
	public void onRefresh() {
		// An empty key means no search has run, so there is nothing to refresh.
		if(searchKey.equals("")){
			searchList.stopRefresh();
			return;
		}
		nextTime="";
		requestData();
	}

	@Override
	public void onLoadMore() {
		// An empty cursor means no page with a usable create_dt has arrived, so no next page can
		// be requested.
		if(nextTime.equals("")){
			UIUtils.showToast(this, "已经到底啦！");
			searchList.stopLoadMore();
			return;
		}
		requestData();
	}
	
	private void hideKeyBoard(View v){
		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软件盘--输入法
		if (imm.isActive()) imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the list header
		if(position>=1&&position<=listNewsSearch.size()){
			Map<String,String> map =  listNewsSearch.get(position-1);
			Intent intent = new Intent(this,NewsDetailActivity.class);
			Bundle bundle = new Bundle();
			// The id string must parse as an int, or parseInt throws; the img value is passed on
			// under the key img_share_url.
			bundle.putInt("id", Integer.parseInt(map.get("id")));
			bundle.putString("img_share_url", map.get("img"));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * 切换日夜模式
	 */
	public void switchDayNight() {
		UIUtils.setDayOrNightView(allLinear, this);
		// notifyDataSetInvalidated makes the list rebuild every row in the new mode; the null
		// check covers a call before initData has created the adapter.
		if (myAdapter != null) {
			myAdapter.notifyDataSetInvalidated();
		}
	}
	/**
	 * 设置日夜模式背景色
	 */
	private void bg_dayornight() {
		RelativeLayout rl_title = (RelativeLayout) this.findViewById(R.id.title);
		if (Util.isDay()) {
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		} else {
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}
	}
}
