/*
 * Shows one news item in a WebView. onCreate reads the "id" extra, wires the title bar, the
 * collect, praise and share controls and the WebView, then starts LoadTask. LoadTask posts the id
 * and the last known update stamp to the server on a worker thread and caches the answer in
 * DiskCache under "EVROTIX_NEWS_DETAIL_<id>". drawContent turns newsDetailMap into one HTML page
 * and loads it under a fixed base URL; onContentShowing then tells the back handling whether the
 * article or a followed page is on screen. Collect and praise each run an AsyncTask against the
 * server and, on success, mark the id in SharedPreferences so the selected icons come back on
 * later visits.
 */
package com.evrotix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.APP;
import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.Collect;
import com.evrotix.db.DBManager;
import com.evrotix.news.image.ImageActivity;
import com.evrotix.util.DiskCache;
import com.evrotix.util.HttpUtil;
import com.evrotix.util.ImageUtil;
import com.evrotix.util.EvroTixUtil;
import com.evrotix.util.Util;
import com.evrotix.utils.UIUtils;
import com.evrotix.widget.MMWebView;
import com.evrotix.widget.MyScrollView;
import com.evrotix.widget.WebViewScrollInterface;
import com.evrotix.xml.OneKeyAndListXmlParser;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMSsoHandler;
import com.view.MarqueeTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class NewsDetailActivity extends Activity implements View.OnClickListener, MyScrollView.OnScrollListener{
	static final String TAG = "NewsDetailActivity";
	private LinearLayout loadingPb;
	/**
	 * Parsed from the "id" extra in onCreate; every cache key, SharedPreferences key and server
	 * request here is built from it.
	 */
	private int newsId;
	private String createDt;
	/**
	 * Details of the item, null until LoadTask returns a successful result. drawContent reads
	 * "title", "content" and "updatedt"; share reads "desc" and "img"; praise reads "parisenum".
	 * Share and praise paths check it for null first.
	 */
	private Map<String, Object> newsDetailMap;
	private MMWebView mWebView;
	private MarqueeTextView title_txt;
	/**
	 * Read from DiskCache in onCreate. "大", "中" and "小" select large, medium and small text; "" or
	 * any other value falls back to the default size. It is static, so it is shared by every
	 * instance.
	 */
	public  static String font_size="";
	/**
	 * When true, onResume pushes the font size into the loaded page through JavaScript;
	 * btnNewsDetailsright sets it back to false.
	 */
	public static boolean isRefresh=false;
	/**
	 * Set just before mWebView.goBack(); onPageFinished uses it to rebuild the article once the
	 * WebView history is empty.
	 */
	private boolean goBackChk = false;
	/**
	 * True while the locally built article is loaded. drawContent sets it, and onPageFinished
	 * recomputes it by comparing the finished URL with the base URL. While it is true, back closes
	 * the activity instead of stepping back in WebView history.
	 */
	private boolean onContentShowing = false;
	private NewsDetailActivity mySelf = this;
	/**
	 * Public because JavaScriptInterface reads it to decide between praising and showing the
	 * already-praised toast.
	 */
	public boolean isPraise=false;
	private boolean isCollect=false;
	private LinearLayout pariseLayout;
	private LinearLayout collectLayout;
	private ImageView parise_btn;
	private ImageView collect_btn;
	private ImageView logoImg;
	private LinearLayout share_layout;
	private RelativeLayout newsDetailsWrapLayout;
	private LinearLayout top_layout;
	private LinearLayout details_bottom;
	private TextView pariseTv;
	private TextView collectTipsTv;
	private TextView txt_praise;
	private TextView txt_collect;
	ImageView first_tips_iv;
	/**
	 * Toast text shown after a successful collect task; the worker thread writes it and
	 * onPostExecute reads it.
	 */
	private String collectTips = "收藏成功!";
	private String tipsMessage  = "";
	private WebChromeClient mChromeClient;
	/**
	 * Copied into Collect.cid. Nothing here changes it, so every saved Collect gets cid 0.
	 */
	private int ctid = 0;
	DiskCache dc = DiskCache.getInstance();
	Global g = Global.getInstance();
	/**
	 * Global may not hold a DBManager yet when this field is set; onCreate creates one in that
	 * case and reads this field again.
	 */
	DBManager db = g.getDBManager();
	/**
	 * Local database rows for this id with the news collect type. Non-empty means the item is
	 * already collected locally, and UpdateNewsCollectTask branches on that.
	 */
	private List<Map<String, Object>> listCollect;
	/**
	 * True between onShowCustomView and onHideCustomView; onKeyDown uses it so back leaves
	 * full-screen video first.
	 */
	boolean videoFullScreen = false;
	/**
	 * Related-news rows from the last server reply. It starts empty, so drawContent leaves the
	 * related list out until a reply fills it.
	 */
	private List<Map<String, Object>> relaLists = new ArrayList<Map<String,Object>>();
	/**
	 * Last non-empty URL reported by onPageFinished. The share code uses it instead of the default
	 * share URL unless it is empty or equals the article base URL.
	 */
	private String relinkShareUrl = "";
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	private RelativeLayout rl_title;
	private JavaScriptInterface javascriptInterface;
	private LinearLayout linearFourTab;
	/**
	 * Set to the newest instance in each onCreate; getInstance returns it.
	 */
	private static NewsDetailActivity instance = null;
	/**
	 * Optional extra. When non-empty it replaces the map's "img" as the share image.
	 */
	private String img_share_url;
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		
		// Views are looked up in order of use: rl_title before bg_dayornight, the WebView before
		// the top_layout listener, and first_tips_iv before setFirstTips. LoadTask is started
		// before some views are found; this works because its onPostExecute runs on the main
		// thread only after onCreate has returned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		instance = this;
		rl_title = (RelativeLayout)findViewById(R.id.title);
		logoImg = (ImageView) findViewById(R.id.logoImg);
		bg_dayornight();
		Global.getInstance().setContext(NewsDetailActivity.this);
		ImageUtil.setImageSource(logoImg,"http://i.newsportal.example/static/logo.png");
	
		
		Button backBtn = (Button) findViewById(R.id.reback_btn);
		if(backBtn != null){
			backBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Steps back inside the WebView only while a followed page is showing; on the
					// article itself the activity closes.
					if(mWebView.canGoBack() && !onContentShowing){
						goBackChk = true;
						mWebView.goBack();
					}
					else{
						if(!mySelf.isTaskRoot())
							mWebView.loadData("<a></a>", "text/html", "utf-8");
						mySelf.finish();
					}
				}
			});
		}
		Bundle bundle = getIntent().getExtras();
		// The extra is read through toString(), so a String from showDetails and a numeric extra
		// both parse. A missing or non-numeric id throws here and stops creation.
		newsId = Integer.parseInt(bundle.get("id").toString());
		img_share_url = bundle.getString("img_share_url");
		if(db ==null){
			// Registers a new DBManager in Global; the next line then reads the shared instance,
			// so db and Global point to the same manager.
			g.setDBManger(new DBManager(mySelf));
		}
		db = g.getDBManager();
		listCollect = db.getCollectModel(newsId,Const.COLLECT_TYPE_NEWS);
	    
		newsDetailsWrapLayout = (RelativeLayout) findViewById(R.id.news_details_wrap);
		// Empty string when nothing is stored, which checkFontSizeAndNight and onResume treat as
		// the default size.
		font_size =  dc.get(Const.FONT_SIZE_KEY)!=null ? dc.get(Const.FONT_SIZE_KEY).toString() : "";
		title_txt =  (MarqueeTextView) findViewById(R.id.title_txt);
		collectLayout = (LinearLayout) findViewById(R.id.collect_layout);
		collect_btn = (ImageView) findViewById(R.id.collect_btn);
		collectTipsTv  = (TextView) findViewById(R.id.collect_news_tips);
		collectLayout.setOnClickListener(collectClick);
		collect_btn.setOnClickListener(collectClick);
		collectTipsTv.setOnClickListener(collectClick);
		pariseLayout = (LinearLayout) findViewById(R.id.parise_layout);
		parise_btn = (ImageView) findViewById(R.id.parise_btn);
		pariseTv  = (TextView) findViewById(R.id.parise_tips);
		pariseLayout.setOnClickListener(pariseClick);
		parise_btn.setOnClickListener(pariseClick);
		pariseTv.setOnClickListener(pariseClick);
		share_layout = (LinearLayout) findViewById(R.id.share_layout);
		
		//背景透明处理
		collectLayout.getBackground().setAlpha(200);
		pariseLayout.getBackground().setAlpha(200); 
		share_layout.getBackground().setAlpha(200);  
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		// Both bars start hidden; WebViewScroll shows top_layout once the page is scrolled past
		// 500 pixels.
		top_layout.setVisibility(View.GONE);
		details_bottom = (LinearLayout) findViewById(R.id.details_bottom);
		details_bottom.setVisibility(View.GONE);
		loadingPb = (LinearLayout) findViewById(R.id.loading_pb);
              
		//webview
		initWebView();
		// Tapping the top bar scrolls the page back to the top and hides the bar until the next
		// scroll past the threshold.
		top_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWebView.scrollTo(0, 0);
				top_layout.setVisibility(View.GONE);
			}
		});
		
		//加载新闻详细信息
		LoadTask task = new LoadTask();
		task.execute(0);
		MainBoardActivity.isRefreshView = false;
		first_tips_iv=(ImageView)findViewById(R.id.first_tips_iv);
		first_tips_iv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				first_tips_iv.setVisibility(View.GONE);
			}});
		// Must run after first_tips_iv has been found, because setFirstTips may make it visible.
		setFirstTips("NEWS_DETAIL");
		// initView finds txt_collect and txt_praise before checkIsCollectOrParise changes their
		// icons, so it must come before initData in this order.
		initView();
		initData();
	}

	/**
	 * Both flags come from SharedPreferences written by earlier successful tasks. Only a true flag
	 * changes an icon; false leaves the layout default.
	 */
	private void checkIsCollectOrParise(){
		isCollect = getCollect();
		isPraise = getParise();
		if(isCollect)
		{
			showIsCollect();
		}
		if(isPraise)
		{
			showIsPraise();
		}
	}
	
	public static NewsDetailActivity getInstance(){
		return instance;
	}
	
	/**
	 * Registers the activity itself under "evrotix", which the related-news items call through
	 * showDetails. JavaScriptInterface is registered under "imagelistner", which the script from
	 * addImageClickListner calls. Any exception is only logged, which can leave the WebView partly
	 * configured.
	 */
	private void initWebView(){
         javascriptInterface = new JavaScriptInterface(this);
		mWebView = (MMWebView) mySelf.findViewById(R.id.web_view);
		try{
			
			mWebView.setOnCustomScroolChangeListener(new WebViewScroll());
			mChromeClient = new MyChromeViewClient();
			mWebView.setWebChromeClient(mChromeClient);
			mWebView.setWebViewClient(new MyWebViewClient());
			mWebView.addJavascriptInterface(this, "evrotix");
			// setMixedContentMode exists only from API 21, so older devices skip the call.
			if (Build.VERSION.SDK_INT >= 21) {
			    mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
			}
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setLoadWithOverviewMode(true);
			mWebView.getSettings().setSavePassword(false);
			mWebView.getSettings().setSaveFormData(false);
			mWebView.getSettings().setGeolocationEnabled(true);
			mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebView.setBackgroundColor(Color.parseColor("#EEEEEE"));
			mWebView.setDownloadListener(new MyWebViewDownLoadListener());
			// Appends extra tokens to the WebView's own user agent instead of replacing it.
			mWebView.getSettings().setUserAgentString(mWebView.getSettings().getUserAgentString()+";iJoymain;MicroMessenger/5.0.351");
			mWebView.addJavascriptInterface(javascriptInterface, "imagelistner");
			// Asks for focus on each touch down or up. Returning false lets the WebView still
			// handle the event itself, for example for scrolling and links.
			mWebView.setOnTouchListener(new View.OnTouchListener() {  
		        @Override  
		        public boolean onTouch(View v, MotionEvent event) {  
		            switch (event.getAction()) {  
		                case MotionEvent.ACTION_DOWN: 
		                case MotionEvent.ACTION_UP:  
		                	//获取和焦点  
		                    if (!v.hasFocus()) {  
		                        v.requestFocus();  
		                    }  
		                    break;  
		            }  
		            return false;  
		        }  
		    });  
			
			
		}catch(Exception e){
			Log.e(toString(), "加载新闻信息异常" + e);
		}
		
	}
	
	private void initView(){
		txt_praise = (TextView) findViewById(R.id.txt_praise);
		txt_collect = (TextView) findViewById(R.id.txt_collect);
		
		linearFourTab = (LinearLayout) findViewById(R.id.linear_four_tab);
		
		findViewById(R.id.txt_back).setOnClickListener(this);
		findViewById(R.id.txt_collect).setOnClickListener(this);
		findViewById(R.id.txt_praise).setOnClickListener(this);
		findViewById(R.id.txt_share).setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		
		
		checkIsCollectOrParise();
	}
	
	private void initData(){

		UIUtils.initSharePlatforms(mySelf, mController);
	
	}
	
	/**
	 * The key is upper-cased first, so "news_detail" matches "NEWS_DETAIL" and shows
	 * help_news_detail. Util.isFirstTimeStart decides whether this is the first showing. An
	 * unknown key leaves drawableId at 0, so nothing is shown.
	 */
	private void setFirstTips(String key){
		key=key.toUpperCase();
		if(Util.isFirstTimeStart(this,key)){
			int drawableId = 0;
			if(key.equals("ZHUANTI")){
				drawableId=R.drawable.help_zhuanti;
			}
			else if(key.equals("PIC")){
				drawableId=R.drawable.help_pic;
			}else if(key.equals("NEWS")){
				drawableId=R.drawable.help_news;
			}else if(key.equals("AGENDA")){
				drawableId=R.drawable.help_agenda;
			}else if(key.equals("PRODUCT")){
				drawableId=R.drawable.help_product;
			}else if(key.equals("USERCENTER")){
				drawableId=R.drawable.help_usercenter;
			}else if(key.equals("NEWS_DETAIL")){
				drawableId=R.drawable.help_news_detail;
			}
			if(drawableId >0){
				first_tips_iv.setBackgroundResource(drawableId);
			    first_tips_iv.setVisibility(View.VISIBLE);
			    first_tips_iv.bringToFront();  
			} 
			
		}
	}
	/**
	 * Called from page script, where each related-news item's onclick passes its id. Opens a new
	 * instance of this activity with the id as a string and a null createDt.
	 */
	@JavascriptInterface
	public void showDetails(int id){
		Log.d(toString(), "..............showDetails = " + id);
		Intent intent = new Intent(mySelf, NewsDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", "" + id);
		bundle.putString("createDt", null);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * JavaScript bridge methods are called on a WebView background thread, so the share work is
	 * posted to the UI thread.
	 */
	@JavascriptInterface
	public void share(final int type){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				htmlShare(type);
			}
		});
	}
	
	/**
	 * Type 1 shares to WeChat Moments, 2 to WeChat, and any other value to Sina. setShareContent
	 * reads newsDetailMap, so this expects the details to be loaded. A success toast appears only
	 * for code 200.
	 */
	private void htmlShare(int type){
		setShareContent();
			SHARE_MEDIA media = SHARE_MEDIA.SINA;
			if(type ==1){
				media = SHARE_MEDIA.WEIXIN_CIRCLE;
			}else if(type==2){
				media = SHARE_MEDIA.WEIXIN;
			}
			mController.postShare(mySelf, media	, new SocializeListeners.SnsPostListener() {
	
				@Override
				public void onStart() {
				}
	
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
					if (eCode == 200) {
						UIUtils.showToast(mySelf,"分享成功.");
					}
				}
			});
			Global.getInstance().setShareType(Const.MARK_TYPE_SHARE);
			Global.getInstance().setmContext(mySelf);
	}
	
	/**
	 * Returns false when nothing is cached for this id. Otherwise it takes the cached map as
	 * newsDetailMap and draws it at once.
	 */
	private boolean loadFromCache(){
		String key = "EVROTIX_NEWS_DETAIL_" + newsId;
		newsDetailMap = (Map<String, Object>)dc.get(key);
		if(newsDetailMap == null)
			return false;
		else{
			mySelf.drawContent();
			return true;
		}
	}
	 
	//标志收藏
	private void addCollect() { 
		//采用SharedPreferences的MODE_PRIVATE模式, 
		SharedPreferences sp = getSharedPreferences("newsCollect", 0); 
		SharedPreferences.Editor editor = sp.edit(); 
		
		editor.putBoolean("newsCollect:" + newsId, true); 
		editor.commit(); 
	}
	
	 // 读取是否收藏
	private boolean getCollect() { 
		SharedPreferences sp = getSharedPreferences("newsCollect", 0); 
		return sp.getBoolean("newsCollect:" + newsId, false); 
	}
	
	//标志点赞
	private void addParise() { 
		// Same scheme as addCollect, with the "newsParise" file and the "newsParise:<id>" key.
		SharedPreferences sp = getSharedPreferences("newsParise", 0); 
		SharedPreferences.Editor editor = sp.edit(); 
		editor.putBoolean("newsParise:" + newsId, true); 
		editor.commit(); 
	}	
	
	private boolean getParise() { 
		SharedPreferences sp = getSharedPreferences("newsParise", 0); 
		return sp.getBoolean("newsParise:" + newsId, false); 
	}	
	
	//点赞事件
	private void doPraise(){
		UpdateNewsPariseTask task = new UpdateNewsPariseTask();
		task.execute(0);
	}
	
	/**
	 * Maps font_size to a CSS size: "大" gives 22px, "小" gives 14px, and "中" or anything else gives
	 * 16px. It applies only when isRefresh is set, and only to the page already loaded.
	 */
	public void onResume(){
		if(isRefresh){
			String fontSizeNum = "16px";
			if(font_size.equals("大")){
				fontSizeNum = "22px";
			}else if(font_size.equals("中")){
				fontSizeNum = "16px";
			}else if(font_size.equals("小")){
				fontSizeNum = "14px";
			}else{
				fontSizeNum = "16px";
			}
			mWebView.loadUrl("javascript:document.body.style.fontSize='"+fontSizeNum+"';");
		}
		super.onResume();
	}
	public void onPause(){
		super.onPause();
	}
	
	/**
	 * Switches the old collect button to its selected look when the local database already holds
	 * this item.
	 */
	private void collectInit(){
		if(listCollect.size()>0){
			collectTipsTv.setText("已收藏");
			collect_btn.setBackgroundResource(R.drawable.icon_collect_selected);
		}
	}	
	
	protected void onStop(){
		super.onStop();
	}
	
	/**
	 * Detaches the WebView from its parent before stopping and destroying it. Exceptions are
	 * swallowed, so super.onDestroy() still runs even when mWebView is already null.
	 */
	protected void onDestroy(){
		try{
			((ViewGroup)mWebView.getParent()).removeView(mWebView);
			mWebView.stopLoading(); 
			mWebView.removeAllViews();
			mWebView.clearView();
			mWebView.destroy();
			mWebView = null;
	        finish();
		}catch(Exception e){}
        super.onDestroy();
	}

	/**
	 * Clears isRefresh and runs ShareTask, which checks that the details have loaded.
	 */
	public void btnNewsDetailsright(View v){
		isRefresh = false;
		ShareTask shareTask  = new ShareTask();
		shareTask.execute(0);
	}
	
	/**
	 * Night applies when NIGHT_KEY is stored with any value other than "day". With no font size
	 * set, only night decides between the plain and black helpers. Otherwise "大" and "小" pick the
	 * large and small helpers, and any other size uses the default one. Example: font "小" with
	 * night stored as "night" gives formatHtmlDataMinBlack.
	 */
	private String checkFontSizeAndNight(String content){
		if(!font_size.equals("")){//有字体
			if(dc.get(Const.NIGHT_KEY) != null && !dc.get(Const.NIGHT_KEY).equals("day")){
				if(font_size.equals("大")){
					content = EvroTixUtil.formatHtmlDataMaxBlack(content);
				}else if(font_size.equals("小")){
					content = EvroTixUtil.formatHtmlDataMinBlack(content);
				}else{
					content = EvroTixUtil.formatHtmlDataBlack(content);
				}
			}else{
				if(font_size.equals("大")){
					content = EvroTixUtil.formatHtmlDataMax(content);
				}else if(font_size.equals("小")){
					content = EvroTixUtil.formatHtmlDataMin(content);
				}else{
					content = EvroTixUtil.formatHtmlData(content);
				}
			}
		}else{
			if(dc.get(Const.NIGHT_KEY) != null && !dc.get(Const.NIGHT_KEY).equals("day")){
				content = EvroTixUtil.formatHtmlDataBlack(content);
			}else{
				content = EvroTixUtil.formatHtmlData(content);
			}
		}
		return content;
	}
	
	/**
	 * Needs newsDetailMap with "updatedt", "title" and "content"; a missing key throws. The
	 * background colour and title colours follow Util.isDay(), while checkFontSizeAndNight follows
	 * the stored NIGHT_KEY.
	 */
	void drawContent(){
		onContentShowing = true;
		createDt = newsDetailMap.get("updatedt").toString();
		String title = "";
		String createDtHtml = "";
		if(!Util.isDay()){//黑夜模式
			int color =  mySelf.getResources().getColor(R.color.night_bg_color);
			newsDetailsWrapLayout.setBackgroundColor(color);
			title = "<div style='clear:both;'>" +
					"<div style='text-align:left;color:#aaaaaa;font-weight:bold;font-size:20px;word-wrap:break-word;'>" + newsDetailMap.get("title").toString() + "</div>";
			createDtHtml = "<div style='text-align:left;color:#aaaaaa;font-size:11px;padding:0px 2px 0px 2px;margin-bottom:10px;height:40px;'>" +
					"<span class='top-date'>" + createDt + "</span>"+
					"<div class='parsie'><img src='http://i.newsportal.example:80/static/parsie.png' height='25' width='25'/><span>"+newsDetailMap.get("parisenum")+"次赞</span></div>"+
					"</div>"+
					"</div>";
		}else{//白天模式
			int color =  mySelf.getResources().getColor(R.color.white);
			newsDetailsWrapLayout.setBackgroundColor(color);
			title = "<div style='clear:both;'>" +
					"<div style='text-align:left;color:#000;font-weight:bold;font-size:20px;word-wrap:break-word;'>" + newsDetailMap.get("title").toString() + "</div>";
			createDtHtml = "<div style='text-align:left;color:#8C8C8C;font-size:11px;padding:0px 2px 0px 2px;margin-bottom:10px;height:40px;'>" +
						   "<span class='top-date'>" + createDt + "</span>"+
						   "<div class='parsie'><img src='http://i.newsportal.example:80/static/parsie.png' height='25' width='25'/><span>"+newsDetailMap.get("parisenum")+"次赞</span></div>"+
						   "</div>"+
						   "</div>";	
		}

		String listContent = "";
		// Each related item's onclick calls evrotix.showDetails(id) through the bridge that
		// initWebView registered under "evrotix".
		if(relaLists.size()>0){
			String navContent = "<div class='list'><div class='nav'><img src='http://i.newsportal.example:80/static/icon-related-news.png' height='30'/><lable>相关新闻</lable></div>";
			String itemContent = "";
			for (Map<String, Object> m : relaLists) {
				itemContent += "<div class='items' onclick='evrotix.showDetails("+m.get("id")+");'><div class='item'><span class='title'>"+m.get("title")+"</span><span class='date'>"+m.get("create_dt")+"</span></div><img class='right' src='http://i.newsportal.example:80/static/ico_next.png'></div>";
			}
			listContent = navContent + itemContent + "</div>";
		}
		// The page order is title, then the date and praise line, then the body, then the related
		// list.
		String content = title + createDtHtml + newsDetailMap.get("content").toString() + listContent;
		
		content = checkFontSizeAndNight(content);
		
		Log.d(toString(), ".........newContent = " + content);
		// onPageFinished compares finished URLs with this base URL to set onContentShowing, and
		// the share code excludes it from share links.
		mWebView.loadDataWithBaseURL("http://i.newsportal.example:19491/", content, "text/html", "utf-8","");
		
	}
	
	class LoadTask extends AsyncTask<Integer, Integer, String>{
		/**
		 * True only when the server sent full details that replaced newsDetailMap, so
		 * onPostExecute redraws only then.
		 */
		private boolean needToUpdate = false;
		

		/**
		 * Sends the last known "updatedt", which is empty on the first load. A result of "1" with
		 * an empty title in the details means the content has not changed, so only the praise
		 * count is copied into the current map. Any other title replaces the map. Runs on the
		 * worker thread and writes newsDetailMap and relaLists, which the UI thread also reads.
		 */
		private String getData(int id){
			
			String key = "EVROTIX_NEWS_DETAIL_" + id;
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("new", "details");
            
			String updateDt = "";
			if(newsDetailMap != null && newsDetailMap.get("updatedt") != null ){
				updateDt = newsDetailMap.get("updatedt").toString();
			}
			LinkedHashMap<String,String> jl_params = new LinkedHashMap<String,String>();
			jl_params.put("id", String.valueOf(id));
			jl_params.put("updateDt", updateDt);
			Map<String, Object> result = (Map<String, Object>)HttpUtil.syncRequest("http://i.newsportal.example/NewEvroTix/News_queryNewsDetails.do", jl_params, parser);
			Log.d(toString(), "newsDetails result= " + result);
            if(result.get("result").equals("1")){
            	Map<String, Object> serverResultMap = (Map<String, Object>)result.get("details");
            	if(serverResultMap.get("title").equals("")){
            		newsDetailMap.put("parisenum", serverResultMap.get("parisenum").toString());
            	}
            	else{
            		needToUpdate = true;
            		newsDetailMap = serverResultMap;
            	}
            	relaLists = (List<Map<String, Object>>)result.get("list");
            	// The map is cached after every successful reply, including the praise-count-only
            	// case, so later tasks find the latest version.
            	dc.store(key, newsDetailMap); 
    			return "1";
            }
			else
				return "0";
		
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			
			return getData(newsId);
		}

		
		/**
		 * A null map means the first load failed, so an error toast is shown. Otherwise the title
		 * bar and header image are refreshed every time, but the WebView is redrawn only when the
		 * content changed.
		 */
		protected void onPostExecute(String result){
			if(newsDetailMap == null){
				Toast toast = Toast.makeText(mySelf, "好像出现了一点小问题，请稍后再试~~", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				 title_txt.setText(newsDetailMap.get("title").toString());
				if(needToUpdate)
				 mySelf.drawContent();
				 ImageView imageView = (ImageView)mySelf.findViewById(R.id.detail_imgView);
				
				 ImageUtil.setImageSource(imageView, newsDetailMap.get("img").toString());
			}
			
		}
	}
	
	class UpdateNewsCollectTask extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... arg0) {
			String key = "EVROTIX_NEWS_DETAIL_" + newsId;
            OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			Map<String, Object> resultMap = (Map<String, Object>)dc.get(key);
			if(listCollect.size()>0){//已收藏
				Log.d(toString(), "..........已收藏。。。。。。。。。");
				collectTips = "收藏成功!";
				// The upload sends two pipe-joined lists in row order. Two rows of type 1 with
				// infoids 5 and 9 give type "1|1|" and objId "5|9|". The server returning "1"
				// empties the local collect table.
				if(!g.getEncryption().equals("")){//有用户
					List<Map<String, Object>> syncCollects;
					String types = "";
					String objectIds = "";
					syncCollects = db.getCollectAll();
					if(syncCollects.size()>0){
						for (Map<String, Object> m : syncCollects) {
							types += m.get("type").toString()+"|";
							objectIds += m.get("infoid").toString()+"|";
						}
						LinkedHashMap<String,String> jl_params2 = new LinkedHashMap<String,String>();
						jl_params2.put("type", String.valueOf(types));
						jl_params2.put("objId", String.valueOf(objectIds));
						Map<String, Object> syncMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.newsportal.example/NewEvroTix/Collect_sync.do", jl_params2, parser);
						if(syncMap.get("result").equals("1")){
							db.deleteAllCollect();
						}
					}
						
				}
				return "1";
			}
			else{//收藏
				Log.d(toString(), "..........进入收藏。。。。。。。。。");
				// Without a cached map there is nothing to copy into a Collect row, so the task
				// reports failure.
				if(resultMap == null){
					return "0";
				}
				collectTips = "收藏成功!";
				tipsMessage = "已收藏";
				// collectnum is raised in the cached copy before the request; the copy is stored
				// back only on success.
				resultMap.put("collectnum", Integer.parseInt(resultMap.get("collectnum").toString()) + 1);
				LinkedHashMap<String,String> jl_params = new LinkedHashMap<String,String>();
				jl_params.put("id", String.valueOf(newsId));
				Map<String, Object> serviceMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.newsportal.example/NewEvroTix/News_updateNewsCollect.do", jl_params, parser);
				SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
				if(serviceMap.get("result").equals("1")){//写入db
					Collect collect = new Collect();
					collect.infoId = Integer.parseInt(resultMap.get("id").toString());
					collect.title = resultMap.get("title").toString();
					collect.img = resultMap.get("img").toString();
					collect.descs = resultMap.get("desc").toString();
					collect.type = Const.COLLECT_TYPE_NEWS;
					collect.cid = ctid;
					// A missing create_dt is logged and leaves collect.createdt unset instead of
					// stopping the save.
					try{
						collect.createdt = resultMap.get("create_dt").toString();	
					}catch(Exception e){
						Log.e(toString(), "newsDetails error : " + e.toString());
					}
					db.addCollect(collect);
					// Reloaded so a later tap sees the item as collected and takes the first
					// branch.
					listCollect = db.getCollectModel(newsId,Const.COLLECT_TYPE_NEWS);
					//同步到服务器 开始
					if(!g.getEncryption().equals("")){//有用户
						List<Map<String, Object>> syncCollects;
						String types = "";
						String objectIds = "";
						syncCollects = db.getCollectAll();
						if(syncCollects.size()>0){
							for (Map<String, Object> m : syncCollects) {
								types += m.get("type").toString()+"|";
								objectIds += m.get("infoid").toString()+"|";
							}
							LinkedHashMap<String,String> jl_params2 = new LinkedHashMap<String,String>();
							jl_params2.put("type", String.valueOf(types));
							jl_params2.put("objId", String.valueOf(objectIds));
							Map<String, Object> syncMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.newsportal.example/NewEvroTix/Collect_sync.do", jl_params2, new OneKeyAndListXmlParser());
							if(syncMap.get("result").equals("1")){
								db.deleteAllCollect();
							}
						}
					}
					//同步到服务器 结束
					dc.store(key, resultMap);
					return "1";
				}else{
					return "0";
				}
				
			}
		}

		/**
		 * "0" resets the old collect button and shows a failure toast. Anything else marks the
		 * item collected in SharedPreferences and switches the bottom icon.
		 */
		protected void onPostExecute(String result){
			if(result.equals("0")){
				collect_btn.setBackgroundResource(R.drawable.icon_collect);
				Toast toast = Toast.makeText(mySelf, "收藏失败", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				Toast toast = Toast.makeText(mySelf, collectTips, Toast.LENGTH_SHORT);
				toast.show();
				isCollect   = true;
				addCollect();
				showIsCollect();
			}
		}
	}
	
	class UpdateNewsPariseTask extends AsyncTask<Integer, Integer, String>{
			
		@Override
		protected String doInBackground(Integer... params) {
			String key = "EVROTIX_NEWS_DETAIL_" + newsId;
			 
			Map<String, Object> resultMap = (Map<String, Object>)dc.get(key);
			OneKeyAndListXmlParser parser = new OneKeyAndListXmlParser();
			parser.setKey("", "");
			LinkedHashMap<String,String> jl_params = new LinkedHashMap<String,String>();
			jl_params.put("id",String.valueOf(newsId));
			Map<String, Object> serverResultMap = (Map<String, Object>)HttpUtil.syncRequest("http://i.newsportal.example/NewEvroTix/News_updateNewsParise.do", jl_params, parser);
			if(serverResultMap.get("result").equals("1")){
				dc.store(key,resultMap);
				return "1";
			}else{
				return "0";
			}
		}
		
		/**
		 * On success, the flag, the preference and the icon make later taps show the
		 * already-praised toast instead of calling the server.
		 */
		protected void onPostExecute(String result){
			if(result.equals("0")){
				Toast toast = Toast.makeText(mySelf, "赞失败，检查网络是否正常.", Toast.LENGTH_SHORT);
				toast.show();
			}else{
				Toast toast = Toast.makeText(mySelf, "赞成功", Toast.LENGTH_SHORT);
				toast.show();
				isPraise = true;
				addParise();
				showIsPraise();
			}
		}
	}
	
    /**
     * Starts the collect task on every tap, without the isCollect check that onClick makes for
     * txt_collect.
     */
    View.OnClickListener collectClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			UpdateNewsCollectTask task = new UpdateNewsCollectTask();
			task.execute(0);
		}
    };
    
    /**
     * Raises the in-memory praise count before the request starts.
     */
    View.OnClickListener pariseClick = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(newsDetailMap !=null){
				newsDetailMap.put("parisenum",Integer.parseInt(newsDetailMap.get("parisenum").toString()) + 1);
			}
			doPraise();
		}
    };
    
    /**
     * Set on the video container. Setting a click listener makes the container clickable, so taps
     * stop there and do not reach the views below.
     */
    View.OnClickListener parentClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		}
    };
    
	/**
	 * Shows WebView full-screen video inside the videoWrap container and removes it again,
	 * tracking the view and callback it was given.
	 */
	class MyChromeViewClient extends WebChromeClient {
		private View mVideoProgressView=null;
		private View myView=null;
		private CustomViewCallback myCallback=null;
	@Override 
	public void onShowCustomView(View view,
			CustomViewCallback callback)
        
     {    	
			// While a callback is still held, a new show request only tells the WebView to hide
			// the custom view and returns without showing anything.
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			videoFullScreen = true;
			ViewGroup parent = (ViewGroup)mySelf.findViewById(R.id.videoWrap);
			
			parent.addView(view);
			parent.setVisibility(View.VISIBLE);
			parent.setOnClickListener(parentClick);
			myView = view;
			myCallback = callback;
		    mChromeClient = this; 
        }
   
  @Override
   public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
  }

  @Override
  public View getVideoLoadingProgressView() {//视频加载时loading组件
      // The loading view is inflated on first use and reused for later videos.
      if (mVideoProgressView == null) {
          LayoutInflater inflater = LayoutInflater.from(mySelf);
          mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null);
      }
      return mVideoProgressView;
  }
   @Override
   public void onHideCustomView() {//退出视频播放,即隐藏视频播放view
   	videoFullScreen = false;
   	if (myView!=null) {
               if (myCallback!=null) {
                   myCallback.onCustomViewHidden();
                   myCallback=null;
               }
          ViewGroup parent=(ViewGroup)myView.getParent();
          parent.removeView(myView);       
       	  mWebView.setVisibility(View.VISIBLE);
       	  parent.setVisibility(View.GONE);
          myView=null;
	   }
   }
	}
	
	class MyWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
		   	Log.d(toString(), "WebViewClient end ");
		   	// When back navigation has emptied the WebView history, the article is rebuilt from
		   	// newsDetailMap.
		   	if (goBackChk && !mWebView.canGoBack()){//内容刷新页面
		   		goBackChk = false;
		   		mySelf.drawContent();
		   	}
		   	// Each finished page has a new DOM, so the image click handlers are attached again
		   	// every time.
		   	addImageClickListner();
		   	mWebView.setVisibility(View.VISIBLE);
		   	loadingPb.setVisibility(View.GONE);
		   	mWebView.scrollTo(0, 0);
		   	view.loadUrl("javascript:function(){try{onPageFinished();}catch(e){}}");
			Log.d(TAG,"url:" + url);
			// An empty URL leaves the last share link in place.
			if(!url.equals(""))
				relinkShareUrl = url;
			onContentShowing = url.equals("http://i.newsportal.example:19491/");
			Log.d(TAG,"relinkShareUrl:" + relinkShareUrl);
		   	super.onPageFinished(view, url);
	   	}
	   
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
	   		Log.d(toString(), "WebViewClient start ");
	   		// The loading indicator is hidden as soon as any page starts.
	   		loadingPb.setVisibility(View.GONE);
	   		super.onPageStarted(view, url, favicon);
	   	}
		
		/**
		 * Every link is opened in SpecialDetialActivity, and returning true keeps this WebView
		 * from loading it. Three fixed addresses are passed without the is_share flag; all others
		 * get is_share true.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url.equals("http://h5.newsportal.example/h5/2015taiwan/")||url.equals("http://m.newsportal.example/s/V6vFvzWb")||url.equals("http://h5.newsportal.example/h5/stj/index.php")){
				Intent intent = new Intent(NewsDetailActivity.this,SpecialDetialActivity.class);
		    	intent.putExtra("url", url);
		    	startActivity(intent);
			}else{
				Intent intent = new Intent(NewsDetailActivity.this,SpecialDetialActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("is_share", true);		    	
		    	startActivity(intent);
			}
	   		
			return true;
	   	}
	}
		
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){  	
		// Back during full-screen video only leaves full screen. Volume keys return false so the
		// system still handles them. Any other key code reaches the back logic below.
		if (videoFullScreen && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			mChromeClient.onHideCustomView(); 
			return false;
		}
		
		if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN||keyCode==KeyEvent.KEYCODE_VOLUME_UP){
			return false;
		}
		if(mWebView.canGoBack() && !onContentShowing){
			goBackChk = true;
			mWebView.goBack();
			// Puts the article title back in the title bar after stepping back.
			title_txt.setText(newsDetailMap.get("title").toString());
		}else{
			if(!mySelf.isTaskRoot())
				mWebView.loadData("<a></a>", "text/html", "utf-8");
			mySelf.finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
		
	}
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result of a single sign-on login to the share service's handler for that
        // request code.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;  
        if(ssoHandler != null){  
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);  
        }  
    }
	
	/**
	 * 新闻滑动监听事件
	 */
	@Override
	public void onScroll(int scrollY) {}
	
	//分享功能
	class ShareTask extends AsyncTask<Integer, Integer, String>{
		
		/**
		 * Only checks whether the details have loaded, so result "1" always means newsDetailMap is
		 * non-null.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			return newsDetailMap == null ? "0" : "1";
		}
		
		/**
		 * The share URL is the default article page unless a followed page URL is known. With the
		 * default URL, the text is desc plus URL and the image file is the cached copy of "img".
		 * With a followed page, the text is title plus URL and the cached logo file is used.
		 */
		protected void onPostExecute(String result){
			if(result.equals("0")){
				Toast toast = Toast.makeText(mySelf, "内容正在加载，请稍后分享。", Toast.LENGTH_SHORT);
		    	toast.show();
			}else{
				String shareUrl = "http://i.newsportal.example/NewEvroTixService/Web_newsDetails.do?id=" + newsId;
				Intent i = new Intent();
				if(!relinkShareUrl.equals("") && !relinkShareUrl.equals("http://i.newsportal.example:19491/"))
					shareUrl = relinkShareUrl;
				Log.d(TAG, "shareUrl:" + shareUrl);
		        i.putExtra("notif_icon", R.drawable.ic_launcher_share);
		        i.putExtra("notif_title", mySelf.getString(R.string.app_name));
		        i.putExtra("silent", false);
		        i.putExtra("title", title_txt.getText());
		        i.putExtra("titleUrl", shareUrl);
		        if(!shareUrl.equals(relinkShareUrl)){
			        i.putExtra("text", newsDetailMap.get("desc").toString() + shareUrl); 
			        i.putExtra("imageUrl", newsDetailMap.get("img").toString());
			        File file = dc.getFile(newsDetailMap.get("img").toString());
			        if(file!=null&&file.exists()){
			        	i.putExtra("thumbPath", file.getAbsolutePath());
			        	i.putExtra("imagePath", file.getAbsolutePath());
			        }
		        }
		        else{
		        	i.putExtra("text", title_txt.getText() + shareUrl);
		        	i.putExtra("imageUrl", newsDetailMap.get("img").toString());
		        	File file = dc.getFile("http://i.newsportal.example/static/logo.png");
		        	if(file!=null&&file.exists()){
			        	i.putExtra("thumbPath", file.getAbsolutePath());
			        	i.putExtra("imagePath", file.getAbsolutePath());
			        }
		        }
		        i.putExtra("url", shareUrl);
		        i.putExtra("comment", "");
		        i.putExtra("site", "");
		        i.putExtra("siteUrl", "");
				Global.getInstance().setShareType(Const.MARK_TYPE_SHARE);
				Global.getInstance().setmContext(mySelf);
				super.onPostExecute(result);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Collect and praise each go to the server at most once per screen: a set flag shows a
		// toast and returns instead of starting a task.
		switch (v.getId()) {
		case R.id.txt_back:
		case R.id.back_layout:
			backAction();
			break;
		case R.id.txt_collect:
			if(isCollect)
			{
				UIUtils.showToast(mySelf, "您已收藏!");
				return;
			}
			else{
				UpdateNewsCollectTask task = new UpdateNewsCollectTask();
				task.execute(0);
			}
			break;
		case R.id.txt_praise:
			if(isPraise)
			{
				UIUtils.showToast(mySelf, "您已赞过!");		
				return;
			}
			else{
				UpdateNewsPariseTask task = new UpdateNewsPariseTask();
				task.execute(0);
			}
			break;
        case R.id.txt_share://分享
			shareAction();     
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Does nothing until the details have loaded, because setShareContent reads newsDetailMap.
	 */
	private void shareAction(){
		if(newsDetailMap == null)//详情未加载
			return;
		setShareContent();
	    mController.openShare(this, false);
	    Global.getInstance().setShareType(Const.MARK_TYPE_SHARE);
	    Global.getInstance().setmContext(mySelf);
	}
	
	/**
	 * The share link defaults to the share site's page for newsId and is replaced by
	 * relinkShareUrl when that holds a followed page. With the default link the description is the
	 * map's "desc"; with a followed page it is the title. The text is the description with the
	 * link appended directly, without a separator.
	 */
	private void setShareContent()
	{
		String wechatDesc   = "";
		String share_news_url   = "http://share.newsportal.example/EvroTix/newsDetails.aspx?id=" + newsId;//用于分享页面的url
		String shareContent = "";
		String shareImg     = "";//分享的图片
		if(!relinkShareUrl.equals("") && !relinkShareUrl.equals("http://i.newsportal.example:19491/"))
			share_news_url = relinkShareUrl;
		if(!share_news_url.equals(relinkShareUrl))
			wechatDesc = newsDetailMap.get("desc").toString(); 
		else
			wechatDesc = title_txt.getText().toString();
		shareContent= wechatDesc + share_news_url;
		String shareTitle = title_txt.getText().toString();//分享的标题
		if (img_share_url != null && !img_share_url.equals("")) {
			shareImg = img_share_url;
		} else {
			shareImg= newsDetailMap.get("img").toString();
		}
		UIUtils.setShareContent(mySelf, mController, shareTitle, shareContent, wechatDesc, shareImg, share_news_url);
	}
	
	/**
	 * Same rules as the private version, but with a caller-supplied context and share service.
	 */
	public void setShareContent(Context mySelf,UMSocialService mController)
	{
		String wechatDesc = "";
		String share_news_url = "http://share.newsportal.example/EvroTix/newsDetails.aspx?id=" + newsId;//用于分享页面的url
		String shareContent = "";
		String shareImg = ""; 
		if (!relinkShareUrl.equals("") && !relinkShareUrl.equals("http://i.newsportal.example:19491/"))
			share_news_url = relinkShareUrl;
		if (!share_news_url.equals(relinkShareUrl))
			wechatDesc = newsDetailMap.get("desc").toString();
		else
			wechatDesc = title_txt.getText().toString();
		
		shareContent = wechatDesc + share_news_url;
		String shareTitle = title_txt.getText().toString();
		if (img_share_url != null && !img_share_url.equals("")) {
			shareImg = img_share_url;
		} else {
			shareImg= newsDetailMap.get("img").toString();
		}
		UIUtils.setShareContent(mySelf, mController, shareTitle, shareContent, wechatDesc, shareImg, share_news_url);
	}
	
	/**
	 * Same choice as the title-bar back button, and it also restores the article title after
	 * stepping back.
	 */
	private void backAction(){
		if(mWebView.canGoBack() && !onContentShowing){
			goBackChk = true;
			mWebView.goBack();
			title_txt.setText(newsDetailMap.get("title").toString());
		}
		else{
			if(!mySelf.isTaskRoot())
				mWebView.loadData("<a></a>", "text/html", "utf-8");
			mySelf.finish();
		}
	}
	
	// 注入js函数监听
	private void addImageClickListner() {  
					// 遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
					mWebView.loadUrl("javascript:(function(){" +
							"var objs = document.getElementsByTagName(\"img\"); " +  
									"for(var i=0;i<objs.length;i++)  " + 
												"{" + "    objs[i].onclick=function()  " +
												"    {  " + "        window.imagelistner.openImage(this.src);  " + "    }  " + "}" +
							"})()");
	}  
	
	//js通信接口  
	 public static class JavaScriptInterface {  
		 
		 /**
		  * The context must be a NewsDetailActivity; any other Context throws ClassCastException
		  * here.
		  */
		 public JavaScriptInterface(Context context){
			 this.context = context;
			 mySelf = (NewsDetailActivity)context;
		 }
		 
		 private NewsDetailActivity mySelf;
		 private Context context;
		 /**
		  * The page's praise icon is written with an explicit port 80. this.src drops that port
		  * because it is the http default, so the URL matches here and a tap praises, or shows the
		  * already-praised toast. Any other image opens ImageActivity with its URL.
		  */
		 @JavascriptInterface
		 public void openImage(String img) {
			 if(img.equals("http://i.newsportal.example/static/parsie.png")){
				 if(mySelf.isPraise){
					 UIUtils.showToast(APP.getInstance(), "您已赞过!");
				 }else{
					 mySelf.doPraise();
				 }
			 }else{
				 System.out.println(img);  
		         Log.i("TAG", "-->响应点击事件!");  
			     Intent intent = new Intent();  
			     intent.putExtra("image", img);  
			     intent.setClass(context, ImageActivity.class);  
			     context.startActivity(intent);  
			     
			     System.out.println(img);  
			 }
	        
			     
		 }  
	 }
	 
	 /**
	  * Sends any download the WebView starts to an ACTION_VIEW intent for its URL instead of
	  * downloading it here.
	  */
	 private class MyWebViewDownLoadListener implements DownloadListener {

	        @Override
	        public void onDownloadStart(String url, String userAgent,
	                                    String contentDisposition, String mimetype,
	                                    long contentLength) {

	            Log.i("tag", "url="+url);
	            Log.i("tag", "userAgent="+userAgent);
	            Log.i("tag", "contentDisposition="+contentDisposition);
	            Log.i("tag", "mimetype="+mimetype);
	            Log.i("tag", "contentLength="+contentLength);

	            Uri uri = Uri.parse(url);
	            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            startActivity(intent);
	        }

	    }
	 
	 private void showIsCollect(){
		 // setCompoundDrawables draws nothing without bounds, so the bounds are set to the
		 // drawable's minimum size first.
		 Drawable drawable = getResources().getDrawable(R.drawable.icon_menu_collect);
		 drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		 txt_collect.setCompoundDrawables(null, drawable, null, null);  
	 }
	 
	 private void showIsPraise(){
		 Drawable drawable = getResources().getDrawable(R.drawable.icon_bottom_praise_selected);
		 drawable.setBounds(0, 0, drawable.getMinimumWidth(),drawable.getMinimumHeight());
		 txt_praise.setCompoundDrawables(null, drawable, null, null);  
	 }	 
	 
	 private class WebViewScroll implements WebViewScrollInterface{

		@Override
		public void onSChanged(int l, int t, int oldl, int oldt) {
			scrollY = t;
			if (scrollY>500 && details_bottom!=null) {
				details_bottom.setVisibility(View.GONE);
				top_layout.setVisibility(View.VISIBLE);
			}
			if (scrollY<500 && details_bottom!=null) {
				top_layout.setVisibility(View.GONE);
			}
		}	
	 }
	 
	 /**
	  * Last vertical offset reported by WebViewScroll.
	  */
	 private int scrollY = 0;

	 /**
	  * Picks the day or night title background. Must run after rl_title has been found.
	  */
	 private void bg_dayornight(){
		if(Util.isDay()){
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		}else{
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}
	 }
	 
	 
}
