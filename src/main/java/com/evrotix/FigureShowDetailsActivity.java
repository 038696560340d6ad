/*
 * Shows one figure gallery: it reads an id from the starting intent, shows any details and image
 * list cached on disk for that id in a paging view, then refreshes both from the server in a
 * background task. The refresh swaps in a new image list on the main thread, builds a strip of
 * tappable thumbnails and loads an HTML fragment into the web view. A separate "more" screen
 * returns an action type, which this screen handles as share, praise, download to the gallery, or
 * collect. The praise and collect tasks post to the server and write the changed detail map back
 * to the disk cache. The detail map, the image list and the static page index are shared between
 * the UI thread and these tasks.
 */
package com.evrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.Collect;
import com.evrotix.db.DBManager;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.ImageMemoryCache;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.EvroTixUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class FigureShowDetailsActivity extends Activity {
	private static final String TAG =  FigureShowDetailsActivity.class.getSimpleName();
	public static String font_size = "";
	/**
	 * Explicit reference to the activity, used inside anonymous and inner classes, where a bare
	 * this would be the inner object.
	 */
	private FigureShowDetailsActivity mySelf = this;
	private int figId;
	private RelativeLayout rl_title;
	private RelativeLayout details_top_nav;
	
	/**
	 * Request code for the "more" screen; onActivityResult matches it, then compares the returned
	 * "type" extra against the MORE_TYPE_* values below.
	 */
	private static final int MORE_TYPE = 100;//跳转到更多界面
	public static final int MORE_TYPE_SHARE = 1;
	public static final int MORE_TYPE_PRAISE = 2;
	public static final int MORE_TYPE_DOWNLOAD = 3;
	public static final int MORE_TYPE_COLLECT = 4;

	/**
	 * Detail fields of the figure (title, parisenum, collectnum, id, create_dt, updatedt are read
	 * here). It comes from the disk cache or from the server, and the praise and collect tasks
	 * change it from background threads.
	 */
	private Map<String, Object> figureShowDetailMap;
	
	/**
	 * One map per image, each with an "img" URL and a "desc" caption; its size is the pager's page
	 * count.
	 */
	private List<Map<String, Object>> listInfo;
	
	private ViewPager viewPager;// 图像切换
	
	/**
	 * Static, so the last selected page carries over to the next instance. LoadView resets it to 0
	 * when it is out of range: with the default 1 and a one-image list, 1 >= 1 gives page 0.
	 */
	public static int Index = 1; 
	
	private View imgListView;
	
	private LayoutInflater inflater;
	private WebView mWebView;

	private View thumbImgScroll;//缩略图
	private LinearLayout thubmImgScrollContainer;//缩略图
	
	private ImageView imgButton;
	
	public static int setView = 1;

	private LinearLayout backLayout;

	private LinearLayout more_layout = null;//更多

	/**
	 * Toast text shown when the collect task reports success.
	 */
	private String collectTips = "收藏成功!";
	private String tipsMessage = "";
	private int ctid = 0;
	
	private boolean isShowNav = false;

	private ProgressBar loadingPb;
	
	/**
	 * Created by down() and dismissed by the handler for every message code, so the handler must
	 * only receive messages after down() has run.
	 */
	ProgressDialog dialog = null;

	/**
	 * Global may not hold a DBManager yet when this field is read; onCreate installs one and then
	 * reads db again.
	 */
	Global g = Global.getInstance();
	DBManager db = g.getDBManager();
	DiskCache dc = DiskCache.getInstance();
	
	/**
	 * Local collect records for this figure. Its size is passed to the "more" screen as
	 * collectCnt, and a non-empty list makes the collect task skip the server collect call.
	 */
	private List<Map<String, Object>> listCollect = new ArrayList<Map<String, Object>>();//收藏状态

	//用于接收喜欢的数量
	private int pariseCnt = 0;
	
	/**
	 * HTML fragment from the server's "baidu" detail field; it is formatted and loaded into the
	 * web view once loading finishes. It stays empty if the key is absent.
	 */
	private String baidu = "";

	/**
	 * 第三方分享
	 */
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.figure_show_details);

		// rl_title and details_top_nav resolve the same view; rl_title must be set before
		// bg_dayornight() styles it.
		rl_title = (RelativeLayout) findViewById(R.id.details_top_nav);
		bg_dayornight();
    
		mWebView = (WebView) mySelf.findViewById(R.id.web_view);
		details_top_nav  = (RelativeLayout) findViewById(R.id.details_top_nav);
		//置于上层
		details_top_nav.bringToFront();
		//缩略图
		thumbImgScroll = findViewById(R.id.thumbImgScroll);
		//缩略图容器
		thubmImgScrollContainer = (LinearLayout) findViewById(R.id.thumbImgScrollContainer);
		
		// The reback button is optional in the layout. Its click evicts every image URL of the
		// list from the memory cache before finishing.
		Button ib = (Button) findViewById(R.id.reback_btn);
		 
		if( ib != null ){
			ib.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Log.d(toString(),"listInfo:"+listInfo);
					if (listInfo != null) {
						for (Map<String, Object> map : listInfo) {
		
							String url = map.get("img").toString();
		        
							ImageMemoryCache.getInstance().removeByKey(url);
						}
					}
					mySelf.finish();
				}
			});
		}
		// The back layout does the same eviction as the reback button, then finishes.
		backLayout = (LinearLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if (listInfo != null) {
					for (Map<String, Object> map : listInfo) {
	
						String url = map.get("img").toString();
	        
						ImageMemoryCache.getInstance().removeByKey(url);
					}
				}
				mySelf.finish();
			}});
		
		//初始化图片缩略信息
		thumbImgScroll.setVisibility(View.GONE);
		
		imgButton = (ImageView) findViewById(R.id.imgButton);
		imgButton.setVisibility(View.GONE);

		// 从上个页面获取值,并存储
		Bundle bundle = this.getIntent().getExtras();
		// The activity must be started with an "id" extra whose string form is an integer; a
		// missing extra fails on toString and a non-numeric one fails in parseInt.
		figId = Integer.parseInt(bundle.get("id").toString());
		//初始化DB
		if(db == null ){
			// A DBManager is installed only when Global has none. The db field captured before
			// this point is re-read from Global two lines below.
			g.setDBManger(new DBManager(mySelf));
		}
		// The image passed by the caller is used as the share picture and as the first entry of a
		// collected record's image list.
		shareImg = bundle.getString("shareImg");
			
		//查询当前数据是否已经收藏
		db = Global.getInstance().getDBManager();
		listCollect = db.getCollectModel(figId, Const.COLLECT_TYPE_FIGURE);
		
		more_layout = (LinearLayout) findViewById(R.id.more_layout);
		more_layout.setOnClickListener(new OnClickListener() {

			public void onClick(View v){
				
				// Passes the current collect and praise counts and the figure id; the chosen
				// action comes back through onActivityResult under MORE_TYPE.
				Intent intent = new Intent(mySelf, FigureMoreAcitvity.class);
				Bundle b = new Bundle();
				b.putInt("collectCnt", listCollect.size());
				b.putInt("pariseCnt", pariseCnt);
				b.putInt("photosId", figId);
				intent.putExtras(b);
				startActivityForResult(intent, MORE_TYPE);
			}
		});
		loadingPb = (ProgressBar) findViewById(R.id.loading_pb);


		inflater = LayoutInflater.from(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		
		// Cached content is rendered at once if both cache entries exist; the refresh task below
		// runs in either case.
		loadFromCache();
		if( listInfo != null ){
			loadingPb.setVisibility(View.GONE);
		}else{
			loadingPb.setVisibility(View.GONE);
		}
		// The task captures listInfo as it stands now, so a cached list is what it writes back
		// when the server reports no change.
		LoadTask task = new LoadTask();
		task.execute(0);
		MainBoardActivity.isRefreshView = false;
		
		initData();
	}
	
	private void initData() {

		// Registers the share platforms on the shared share controller before any share can be
		// opened.
		UIUtils.initSharePlatforms(mySelf, mController);
	}

	/**
	 * Picks the day or night title background from Util.isDay().
	 */
	private void bg_dayornight(){
		
		/**实现白天和黑夜模式*/
		if (Util.isDay()) {

			//白天模式	
			//设置背景
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		} else {

			//黑夜模式
			//设置背景	
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}
		
	}
	/**
	 * 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);

		// Every result is first offered to the share SDK's single sign-on handler, so login
		// callbacks from share platforms reach it before the switch.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	
		switch (requestCode) {
		case MORE_TYPE:
			if (resultCode == RESULT_OK) {
				// When the "more" screen returns RESULT_OK it is expected to include an extras
				// bundle with an int "type".
				Bundle bundle = data.getExtras(); 	
				int type = bundle.getInt("type");
				if (type == MORE_TYPE_SHARE) {
					// Sharing needs the loaded title, so it is ignored until the details map
					// exists.
					if (figureShowDetailMap == null)//详情未加载
						return;
					setShareContent();
					// 是否只有已登录用户才能打开分享选择页
					mController.openShare(this, false);

				}else if (type == MORE_TYPE_PRAISE) {
					
					parise();

				}else if (type == MORE_TYPE_DOWNLOAD) {
					down();
				}else if (type == MORE_TYPE_COLLECT){
					collect();
				}
			}
			break;

			
		default:
			break;
		}
	}

	
	/**
	 * 显示详细图片列表
	 */
	private void showImg(){
		// 显示缩略图
		thumbImgScroll.startAnimation(AnimationUtils.loadAnimation(mySelf, R.anim.push_bottom_in));
		// Each thumbnail's tag holds the large image URL. Replacing "_b" with "_s" loads the small
		// variant, for example ".../p_b.jpg" becomes ".../p_s.jpg".
		thumbImgScroll.setVisibility(View.VISIBLE);
		int count = thubmImgScrollContainer.getChildCount();
		imgButton.setVisibility(View.GONE);
		for (int i = 0; i < count; i++) {
			LinearLayout imgViewWrap = (LinearLayout) thubmImgScrollContainer.getChildAt(i);
			ImageView imgView = (ImageView) imgViewWrap.getChildAt(0);
        	
			ImageUtil.setImageSource(imgView, imgView.getTag().toString().replace("_b", "_s"));
		}
	}

	private String shareImg = "";
	
	/**
	 * 设置分享内容
	 */
	private void setShareContent(){
		
		// The share link ends with the figure id, e.g. id 42 gives "?id=42".
		String shareUrl = "http://share.demo-host.example/EvroTix/figureShowDetails.aspx"+"?id="+ figId;

		String shareImg = this.shareImg;
		
		String shareWeChatContent = figureShowDetailMap.get("title").toString(); // 分享到微信朋友圈的内容

		
	
		// The title and the link are joined with no separator.
		String shareContent =  figureShowDetailMap.get("title").toString()+ shareUrl;
		String shareTitle = figureShowDetailMap.get("title").toString();
		UIUtils.setShareContent(mySelf,mController, shareTitle, shareContent,
				shareWeChatContent, shareImg, shareUrl);
		
	}

	/**
	 * Back finishes directly, without the memory-cache eviction that the on-screen back controls
	 * do. Other keys are passed to super.onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean handled = false;
		// 如果键值为返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;

	}

	/**
	 * Both cache keys include figId. The view is rendered only when both entries exist. If only
	 * one is cached, that one stays in its field while the other is null.
	 */
	private boolean loadFromCache(){
		String key = "EVROTIX_FIGURE_SHOW_DETAIL_" + figId;
		String key_list = "FIGURE_SHOW_IMAGES_"+figId;
		figureShowDetailMap = (Map<String, Object>)dc.get(key);
		listInfo = (List<Map<String, Object>>)dc.get(key_list);
		if( figureShowDetailMap != null && listInfo != null){
			LoadView();
			return true;
		}
		return false;
	}
	/**
	 * 点赞
	 *
	 */
	public void parise(){
		// The praise count is raised in memory before the request. The disk cache is only written
		// when the server answers "1", while the in-memory increment stays on failure.
		if( figureShowDetailMap != null ){
			figureShowDetailMap.put("parisenum", Integer.parseInt(figureShowDetailMap.get("parisenum").toString())+1);
		}
		UpdateFigureShowPariseTask task = new UpdateFigureShowPariseTask();
		task.execute(0);
		
	}
	
	/**
	 * 收藏
	 *
	 */
	public void collect(){
		UpdateFigureShowCollectTask task = new UpdateFigureShowCollectTask();
		task.execute(0);
	}

	/**
	 * Posts the figure id to the praise endpoint. On success it persists the incremented detail
	 * map, then onPostExecute copies parisenum into pariseCnt so the next "more" screen shows the
	 * new count.
	 */
	class UpdateFigureShowPariseTask extends AsyncTask<Integer, Integer, String>{
		@Override 
		protected String doInBackground(Integer... params){ 
			String result = "0"; 
			String key = "EVROTIX_FIGURE_SHOW_DETAIL_" + figId;
			
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			
			LinkedHashMap<String, String> jl_params = new LinkedHashMap<String, String>();
			jl_params.put("id", String.valueOf(figId));
			
			Map<String, Object> serviceMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.demo-host.example/NewEvroTix/FigureShow_updateFigureShowParise.do", jl_params, parser);
			if( serviceMap.get("result").equals("1") ){
				dc.store(key, figureShowDetailMap);
				result = "1";
			}
			return result; 
		} 
		
		@Override
		protected void onPostExecute(String result){ 
			if( result.equals("0")){
				Toast toast = Toast.makeText(mySelf, "赞失败，检查网络是否正常.", Toast.LENGTH_SHORT);  
				toast.show();
			}else{
				//设置喜欢数量
				if( figureShowDetailMap != null ){
					pariseCnt = Integer.parseInt(figureShowDetailMap.get("parisenum").toString());
				}
				Toast toast = Toast.makeText(mySelf, "赞成功!", Toast.LENGTH_SHORT);  
				toast.show();
			}
		}
	}
	
	/**
	 * With local collect rows already present, only the sync runs: when logged in, all local
	 * collects are sent and the local table is cleared on success, and the result is "1" whether
	 * or not anything synced. Otherwise it needs loaded details: it bumps collectnum, posts the
	 * collect, and on success stores a local Collect row, re-reads listCollect, syncs, and caches
	 * the map.
	 */
	class UpdateFigureShowCollectTask extends AsyncTask<Integer, Integer, String>{
		@Override 
		protected String doInBackground(Integer... params){ 
			String result = "0";
			String key = "EVROTIX_FIGURE_SHOW_DETAIL_" + figId;
			
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			
			Map<String, Object> serviceMap;
			
			if( listCollect.size() > 0 ){
				collectTips = "收藏成功!";
				//如果已经登陆，则先将本地收藏的内容同步到服务器
				if( !g.getEncryption().equals("") ){
					String types = "";
					String objectIds = "";
					List<Map<String,Object>> syncCollects = db.getCollectAll();
					if( syncCollects.size() > 0 ){
						for(Map<String,Object> localCollect : syncCollects){
							// Types and ids are pipe-joined with a trailing pipe, e.g. two rows of
							// type 1 with ids 5 and 9 give "1|1|" and "5|9|".
							types += localCollect.get("type").toString()+"|";
							objectIds += localCollect.get("infoid").toString()+"|";
						}
						LinkedHashMap<String, String> syncParams= new LinkedHashMap<String, String>();
						syncParams.put("type", String.valueOf(types));
						syncParams.put("objId", String.valueOf(objectIds));
		
						Map<String, Object> syncMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.demo-host.example/NewEvroTix/Collect_sync.do", syncParams, parser);
						if(  syncMap.get("result").equals("1") ){
							// The whole local collect table is emptied once the server accepts the
							// sync. The in-memory listCollect keeps the rows it read earlier.
							db.deleteAllCollect();
						}
					}
				}
				result = "1";
			}else{
				if( figureShowDetailMap == null ){
					// Without loaded details there is nothing to record, so "0" makes
					// onPostExecute show the failure toast.
					return result;
				}else{
					collectTips = "收藏成功!";
					tipsMessage = "已收藏";
					
					//纪录服务器收藏
					figureShowDetailMap.put("collectnum", Integer.parseInt(figureShowDetailMap.get("collectnum").toString())+1);
					
					LinkedHashMap<String, String> jl_params= new LinkedHashMap<String, String>();
					jl_params.put("id", String.valueOf(figId));
					serviceMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.demo-host.example/NewEvroTix/FigureShow_updateFigureShowCollect.do", jl_params, parser);
					if( serviceMap.get("result").equals("1") ){
						
						String imgs = "";
						// Builds a comma list with the share image first and a trailing comma,
						// e.g. share "s.jpg" with images a and b gives "s.jpg,a,b,".
						imgs += shareImg+",";
						for(Map<String,Object> map : listInfo ){
							imgs += map.get("img")+ ",";
						}
					
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						//纪录本地收藏
						Collect collect = new Collect();
						collect.infoId = Integer.parseInt(figureShowDetailMap.get("id").toString());
						collect.title = figureShowDetailMap.get("title").toString();
						collect.img = imgs;
						collect.descs = "";
						collect.type = Const.COLLECT_TYPE_FIGURE;
						collect.cid = ctid;
						// A missing create_dt fails on toString; that is caught and logged, and
						// createdt keeps its default.
						try{
							collect.createdt = figureShowDetailMap.get("create_dt").toString();
						}catch(Exception ex){
							Log.e(toString(), ex.toString());
						}
						db.addCollect(collect);
						// Re-read after the insert so a later collect in this screen takes the
						// already-collected branch.
						listCollect = db.getCollectModel(figId, Const.COLLECT_TYPE_FIGURE);

						//如果已经登陆，则同步到服务器
						if( !g.getEncryption().equals("") ){
							String types = "";
							String objectIds = "";
							List<Map<String,Object>> syncCollects = db.getCollectAll();
							if( syncCollects.size() > 0 ){
								for(Map<String,Object> localCollect : syncCollects){
									types += localCollect.get("type").toString()+"|";
									objectIds += localCollect.get("infoid").toString()+"|";
								}
								LinkedHashMap<String, String> syncParams= new LinkedHashMap<String, String>();
								syncParams.put("type", String.valueOf(types));
								syncParams.put("objId", String.valueOf(objectIds));

								Map<String, Object> syncMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.demo-host.example/NewEvroTix/Collect_sync.do", syncParams, parser);
								if(  syncMap.get("result").equals("1") ){
									db.deleteAllCollect();
								}
							}
						}
						
						// Persists the raised collectnum under the same detail key that
						// loadFromCache reads.
						dc.store(key, figureShowDetailMap);
						result = "1";
					}
				}
			}
			
			return result; 
		} 
		
		@Override
		protected void onPostExecute(String result){ 
			// "0" covers a failed server call and missing details alike.
			if( result.equals("0")){
				Toast toast = Toast.makeText(mySelf, "收藏失败，检查网络是否正常.", Toast.LENGTH_SHORT);  
				toast.show();
			}else{
				Toast toast = Toast.makeText(mySelf, collectTips, Toast.LENGTH_SHORT);  
				toast.show();
			}
		}
	}
	
	/**
	 * 下载当前图片到相册
	 */
	public void down(){
		// An indeterminate, cancelable dialog. The handler is built on the main thread, so the
		// posted runnable also runs there and only the file work moves to a new thread.
		dialog = ProgressDialog.show(mySelf, "", "下载数据，请稍等 …", true, true);
		handler.post(new Runnable(){
			public void run(){
			 	//获取图片
		    	if(listInfo == null)  {
		    		Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					return;
		    	}

				Map<String,Object> imgMap = null;
										
				try{
					// Uses the pager's current item modulo the list size, e.g. item 4 of 3 images
					// gives index 1. An empty list divides by zero, which the catch below turns
					// into code 2.
					imgMap = listInfo.get( viewPager.getCurrentItem()%listInfo.size());
										
					if( imgMap == null ){
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
						return;
					}
					
					// A final copy so the worker thread can read the chosen entry.
					final Map<String, Object> map = imgMap;
					
										Thread saveThread = new Thread(){
										   		public void run(){
										   			
										   			String url = map.get("img").toString();
													
													/**
													 * 从缓存中拿文件「磁盘缓存」
													 */
													DiskCache dc = DiskCache.getInstance();

													// A null or missing file means the image is not in
													// the disk cache yet, which reports code 3.
													File file = dc.getFile(url);
													
													if(file != null &&  file.exists() ){
														
														Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
														String inserResult;
														
														// Writes its own JPEG copy to the download
														// directory, then separately inserts the bitmap into
														// the media store.
														saveImage(bitmap);
														// insertImage returns a content URI string, or null
														// on failure, which maps to code 2.
														inserResult = MediaStore.Images.Media.insertImage(getContentResolver(),
																bitmap, "", "");
														Log.d(toString(),"inserResult:"+inserResult);
										              
														Message msg = new Message();
														if( inserResult == null  ){
															msg.what = 2;
														}else{
															msg.what = 1;
															
										                    String myImageUrl = inserResult;
															Uri uri = Uri.parse(myImageUrl);
										                    String[] proj = { MediaStore.Images.Media.DATA };    
										                    // Resolves the inserted row's file path so a
										                    // media-scanner broadcast can be sent for that file.
										                    Cursor actualimagecursor = mySelf.managedQuery(uri,proj,null,null,null);    
										                    int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);    
										                    actualimagecursor.moveToFirst();    
										                    String img_path = actualimagecursor.getString(actual_image_column_index);    
										                    File imageFile = new File(img_path);
										                    Uri fbUri = Uri.fromFile(imageFile);//这里需要的参数类型是Uri
										                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
										                    intent.setData(fbUri);
										                    mySelf.sendBroadcast(intent);

										                    msg.obj = inserResult;
														}
														handler.sendMessage(msg);
														
													}else{
										        		Message msg = new Message();
										    			msg.what = 3;// 图片尚未下载完成
										    			handler.sendMessage(msg);
										        	}	

										   		}
										   	};
								        	saveThread.start();
					
				}catch(Exception e){
					Log.e(toString(),e.toString());
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			
			}
		});
		
	}

	
	/**
	 * 处理图片保存为一个文件时的回调
	 */
	private Handler handler = new Handler() {
		// Code 1 is saved to the gallery, 2 is a save failure, 3 is an image still downloading;
		// each closes the dialog from down().
		public void handleMessage(Message msg) {

		    switch (msg.what) {
		    case 1:
		            dialog.dismiss();	    
		    	    Toast.makeText(mySelf, "图片已下载到手机相册！", Toast.LENGTH_SHORT).show();
		    	break;
		    	case 2:		        		            
		            dialog.dismiss();	    
		    	    Toast.makeText(mySelf, "图片保存失败！", Toast.LENGTH_SHORT).show();
		    	break;
		    	case 3:		        

			            dialog.dismiss();	    
			    	    Toast.makeText(mySelf, "请等待图片下载完成哦...", Toast.LENGTH_SHORT).show();
			    	break;	
		    }
		}
	};

	private Handler handlershare = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				loadingPb.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Called from the download worker thread. It creates the directory with a single-level mkdir,
	 * names the file with the millisecond timestamp plus ".jpg", and writes it at JPEG quality
	 * 100. The toast is posted to the UI thread. The shown path joins the directory and file name
	 * directly.
	 */
	public  void saveImage(Bitmap bmp) {
        try {
            File appDir = new File(Util.getDownDir());
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            final String fileName = System.currentTimeMillis() + ".jpg";
            File file = new File(appDir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        UIUtils.showToast(mySelf, "图片保存目录-->:" + Util.getDownDir() + fileName);
                    } catch (IOException e1) {
                        UIUtils.showToast(mySelf, "图片保存失败，请检查可用空间是否充足!");
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
	
	@SuppressLint("NewApi")
	private String getFilePathByContentResolver(Context context, Uri uri) {
		// A null URI gives null, while a null cursor throws IllegalArgumentException.
		if (null == uri) {
			return null;
		}
		Cursor c = context.getContentResolver().query(uri, null, null, null,
				null);
		String filePath = null;
		if (null == c) {
			throw new IllegalArgumentException("Query on " + uri
					+ " returns null result.");
		}
		try {
			// The DATA path is read only when the query returns exactly one row, otherwise the
			// result is null. The cursor is closed in every case.
			if ((c.getCount() != 1) || !c.moveToFirst()) {

			} else {
				filePath = c.getString(c
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			c.close();
		}
		return filePath;
	}
	
 	/**
	 * 翻页切换图片
	 */
	private void LoadView() {
				// Clears the pager's children and installs a fresh adapter; the adapter's
				// constructor ignores its argument. Index is then clamped to the list size before
				// it is restored.
				viewPager.removeAllViews();
				viewPager.setAdapter(new ViewPagerAdapter(null));
				if(Index>=listInfo.size())  
					Index = 0;
				viewPager.setCurrentItem(Index);
			}

	
	
	/**
	 * 在viewPager中添加动态控件
	 * 
	 * @param i
	 * @return
	 */
	private View addTextView(int i) {
		// The caption prefixes a 1-based position, e.g. i 0 of 5 gives "(1/5)" followed by the
		// desc. Only the placeholder image is set here, and initImg loads the real one.
		Map<String, Object> map = listInfo.get(i);
		imgListView = inflater.inflate(R.layout.figure_show_image_details,
				null);

		ImageView iv = (ImageView) imgListView.findViewById(R.id.details_img_url);
		TextView tv = (TextView) imgListView.findViewById(R.id.details_desc);
		tv.setText("("+(i+1)+"/"+listInfo.size()+")"+map.get("desc").toString());
		iv.setImageResource(R.drawable.image_default_bg);
		return imgListView;
	}

	/**
	 *  图片滑动处理类 
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		
		public void onPageScrollStateChanged(int state) {
		}

		@SuppressWarnings({ "unchecked"})
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Recording the page in the static Index lets LoadView return to it after a refresh.
			Index = position;
		}
	}

	/**
	 * viewPager 适配器
	 * 
	 * 
	 */
	class ViewPagerAdapter extends PagerAdapter {
		
		/**
		 * Pages keyed by their position as a string, so destroyItem can find the view it must
		 * remove.
		 */
		private Map<String,View> viewMap = new HashMap<String,View>();

		public ViewPagerAdapter(List<View> views) {
			
		}

		
		/**
		 * 删除指定位置的页「非当前页」
		 */
		@Override
		public void destroyItem(View container, int page, Object object) {
			((ViewPager) container).removeView(viewMap.get("" + page));
			// instantiateItem stores under page modulo size. Because the count equals the list
			// size, page and page modulo size are the same key.
			View removedView = viewMap.remove("" + page%listInfo.size());
			Log.d(toString(),"removedView:"+removedView+",page:"+page);
		}

		@Override
		public void finishUpdate(View container) {

		}

		/**
		 * 返回图片总数
		 * */

		@Override
		public int getCount() {

			// listInfo must be non-null whenever this adapter is attached.
			return listInfo.size();
		}

		/**
		 * Out-of-range indexes are ignored. The placeholder is set first so a recycled view never
		 * shows a previous image while loading.
		 */
		private void initImg(View view, int index) {
			if (index < 0 || index > listInfo.size() - 1)
				return;
			String img = listInfo.get(index).get("img").toString();
      	
			ImageView iv = (ImageView) view.findViewById(R.id.details_img_url);
			iv.setImageResource(R.drawable.image_default_bg);
			ImageUtil.setImageSource(iv, img);
		}
		
		@Override
		public Object instantiateItem(View container, int page) {

			// Same modulo mapping used by destroyItem and by down().
			final int position = page % listInfo.size();
			View view = addTextView(position);
			
			//添加单击事件
			view.setOnClickListener(new OnClickListener(){
				
				@Override
				public void onClick(View v) {
					Log.i(TAG, "v.position-->" + position);

					// Opens the single-image screen with this page's image URL.
					String url = listInfo.get(position).get("img").toString();
					
					Log.i(TAG, "url-->" + url);
					
					Intent intent = new Intent(mySelf, FigureShowDetailsClickActivity.class);
					
					Bundle bundle = new Bundle();
					
					bundle.putString("url", url);
					
					intent.putExtras(bundle);
					
					startActivity(intent);
					
				}});
			// The view is added at child index 0. Any exception here is swallowed, and the view is
			// still returned to the pager.
			try {
				((ViewPager) container).addView(view, 0);
				initImg(view, position);
				viewMap.put("" + position, view);
			} catch (Exception ex) {
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {

		}
	}
	
	/**
	 * Fetches details for figId in the background, writes them to the disk cache, and in
	 * onPostExecute renders the list, thumbnails and web content on the main thread.
	 */
	class LoadTask extends AsyncTask<Integer, Integer, String> {
		private boolean needToUpdate = false;
		//新的图片列表到主线程再换入listInfo，翻页适配器正读着它
		private List<Map<String, Object>> list = listInfo;
		private String getData(int id){
			String result = "0";
			Map<String, Object> serverResultMap = new HashMap<String, Object>();
			String updateDt = "";
			// updatedt is sent only when both cache entries were loaded; otherwise the parameter
			// is empty.
			if( figureShowDetailMap != null && listInfo != null && figureShowDetailMap != null )
				updateDt = figureShowDetailMap.get("updatedt").toString();


	        //此处只查询单个图片详细信息
	        LinkedHashMap<String, String> jl_params= new LinkedHashMap<String, String>();
			jl_params.put("id", String.valueOf(id));
			jl_params.put("updateDt", updateDt);
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("info","details");
			Map<String, Object> map = (Map<String, Object>)HttpUtil.syncRequest("http://i.demo-host.example/NewEvroTix/FigureShow_queryFigureShowDetails.do", jl_params, parser);
			Log.d(toString(),".................."+"figureShow Details = " + map);
			//查询如果如果成功,则以服务器端取得 数据为准
			if( map.get("result").equals("1") ){
				// An empty title from the server is handled as "no change": only parisenum is
				// copied into the cached map, which must then exist. Any other title replaces the
				// whole map, and the new list waits in the task field.
				serverResultMap = (Map<String, Object>)map.get("details");
				//判断是否需要更新
				if( serverResultMap.get("title").equals("") ){
					//需要更新的只有用户的点赞数
					figureShowDetailMap.put("parisenum", serverResultMap.get("parisenum").toString());
				}else{
					needToUpdate = true;
					figureShowDetailMap = serverResultMap;
					list = (List<Map<String, Object>>)map.get("list");
				}

				// Also taken from the server details; it stays empty when the key is absent.
				baidu = serverResultMap.containsKey("baidu") ? serverResultMap.get("baidu").toString()
						:"";
										
				//封装信息存储在本地文件中
				String key = "EVROTIX_FIGURE_SHOW_DETAIL_" + figId;
				String key_list = "FIGURE_SHOW_IMAGES_"+figId;
				// Both cache entries are rewritten on every successful answer, including the
				// no-change case, where the captured cached list is written back.
				dc.store(key, figureShowDetailMap);
				dc.store(key_list,list);
				result = "1";
			}
			
			return result; 
		} 
		
		@Override 
		protected String doInBackground(Integer... params){ 
			return getData(figId); 
		} 
		
		@Override
		protected void onPostExecute(String result){ 
			// A null map means neither the cache nor the server supplied details. The task result
			// is not checked, so a failed request with cached data still renders.
			if( figureShowDetailMap == null ){
				Toast toast = Toast.makeText(mySelf, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				
						//设置喜欢数量
								pariseCnt = Integer.parseInt(figureShowDetailMap.get("parisenum").toString());
								if( Integer.parseInt(figureShowDetailMap.get("parisenum").toString()) > 0 ){
								}

								//显示
								if( needToUpdate ){
									// The swap happens here on the main thread because the adapter
									// reads listInfo.
									listInfo = list;
									LoadView();
									}
								
								// One thumbnail per image, tagged with its index so a tap moves
								// the pager. The size is screen width / 4 + 10 wide and 0.6 of
								// that high: a 720 px screen gives 190 x 114.
								int index = 0;
									//显示缩略图
									for(Map<String, Object> map : listInfo){
										LinearLayout imgViewWrap = new LinearLayout(mySelf);
										LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
										lp.setMargins(5, 5, 5, 5);
										imgViewWrap.setLayoutParams(lp);
										imgViewWrap.setPadding(1, 1, 1, 1);
										imgViewWrap.setBackgroundColor(Color.WHITE);
										
										ImageView imgView = new  ImageView (mySelf);
										imgView.setScaleType(ScaleType.CENTER_CROP);
										// showImg later reads this tag to load the small variant.
										imgView.setTag(map.get("img"));

										//设置图片大小
										WindowManager wm = (WindowManager) mySelf.getSystemService(Context.WINDOW_SERVICE);
										int width = wm.getDefaultDisplay().getWidth();
										imgView.setLayoutParams(new ViewGroup.LayoutParams( width/4 + 10,(int)( (width/4 + 10)*(0.6)) ));
										imgViewWrap.addView(imgView);
										
										imgViewWrap.setTag(index);
										imgViewWrap.setOnClickListener( new OnClickListener(){
											@Override
											public void onClick(View v) {
												Log.d(TAG, "viewPager:index:"+v.getTag().toString());
												viewPager.setCurrentItem(Integer.parseInt( v.getTag().toString() ));
												Log.d(TAG, "viewPager:index end:"+v.getTag().toString());
											}
								        });
										
										
										thubmImgScrollContainer.addView(imgViewWrap);
										index++;
									}
									loadingPb.setVisibility(View.GONE);
        	
									// With a null base URL, relative links in the fragment are not
									// resolved against any site.
									mWebView.loadDataWithBaseURL(null, EvroTixUtil.formatHtmlDatafigshow(baidu), "text/html", "utf-8","");        
						        
									// Slides the thumbnail strip in and loads the thumbnails built
									// above.
									showImg();
					}
			}
		
		
		}
	
	@Override public void onResume() {
		  super.onResume();
		}  
	@Override public void onPause() {
		  super.onPause();
		}
	
}
