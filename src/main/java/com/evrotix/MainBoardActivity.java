/*
 * Hosts the app's main board: a container that swaps in one of three pre-inflated pages (news,
 * figure show, news subject) chosen by the bottom navigation bar, and binds each page's data
 * through its binder whenever it is shown. The static viewId records the current page; onResume
 * and refreshView use it to re-attach and rebind that page, and the click listeners update it.
 * Touches and tab clicks are consumed while the global left-menu flag is set. It also toggles
 * day/night colours, manages the background cover, handles double-back-to-exit, and can reset the
 * logged-in user back to the login screen.
 */
package com.evrotix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrotix.cc.Global;
import com.evrotix.data.FigureShowBinder;
import com.evrotix.data.NewsBinder;
import com.evrotix.data.NewsSubjectBinder;
import com.evrotix.db.DBManager;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;

import java.util.Date;
import java.util.Set;

/**
 * 程序主面板主类
 * 包括：页面的导航功能，框架一级页面的图片资源
 */

public class MainBoardActivity extends FragmentActivity implements View.OnTouchListener,GestureDetector.OnGestureListener{

	private static final String TAG = "MainBoardActivity";
	/**
	 * Alias for this, so the anonymous listeners and the push callback can pass the activity
	 * itself rather than their own instance.
	 */
	private MainBoardActivity mySelf = this;

	/**
	 * Static, so it outlives the activity instance. The values acted on here are "news", "figure"
	 * and "subject", plus the "_details" forms that onResume maps back to their tab.
	 */
	public static String viewId = "news";

	/**
	 * Static switch read by refreshView; refreshView forces it true for the three tab ids, so it
	 * only matters for other ids.
	 */
	public static boolean isRefreshView=true;

	// 页面面板
	private LinearLayout mainBoard; // 主面板容器
	private LayoutInflater inflater; // 页面填充处理
	private View newsView; // 新闻通告
	private View figureShowView; // 形象秀
	private View calendarView; //工作日历
	private View newsSubjectView;//新闻专题
	private RelativeLayout main_bottom; //底部导航div
	private LinearLayout lin1,lin2,lin3,lin4; //底部导航按钮分隔线
	private Button img_news,img_figure,img_calendar,img_collect; //底部导航四个功能按钮
	private LinearLayout news_layout,figure_layout,calendar_layout,collect_layout; //底部导航四个按钮的容器
	private LinearLayout cover_layout; //蒙版层

	// exit
	private boolean exitFirstClk = true;
	/**
	 * Time of the last back press that showed the exit toast; onKeyDown compares the next press
	 * against it.
	 */
	private Date exitTimeFlag = new Date();

	DiskCache dc = DiskCache.getInstance();

	Global g = Global.getInstance();
	//database
	DBManager db = Global.getInstance().getDBManager();

	/**
	 * One binder per page, reused on every switch, so each Bind call refills the same inflated
	 * view.
	 */
	NewsBinder newsBinder = new NewsBinder();
	FigureShowBinder figureShowBinder = new FigureShowBinder();
	NewsSubjectBinder newSubjectBinder = new NewsSubjectBinder();
	//主面板-滑动手势处理
	private GestureDetector mGestureDetector; // 定义手势监听器对象


	/**
	 * 页面初始化入口,系统自动调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is registered with Global before any layout exists, so other code can reach
		// it from the start of creation.
		Global.getInstance().initMainBoardResumeHanlder(this);
		Global.getInstance().setMainBoardActivity(this);
		//判断是否是夜晚模式View
		if (Util.isDay()){
			// The day or night layout is fixed here at creation; switchDayNight later recolours
			// views but does not reload this layout.
			setContentView(R.layout.main_board);
		}else{
			setContentView(R.layout.main_board_night);  //主面版
		}
		// 设置新闻Binder
		Global.getInstance().setNewsBinder(newsBinder);

		// All views are looked up before init and setBottomNav, which both rely on these fields
		// being set.
		mainBoard = (LinearLayout) mySelf.findViewById(R.id.mainBoard);
		inflater = LayoutInflater.from(this);
		//获取底部导航元素
		main_bottom = (RelativeLayout) findViewById(R.id.main_bottom);
		lin1 = (LinearLayout) findViewById(R.id.lin1);
		lin2 = (LinearLayout) findViewById(R.id.lin2);
		lin3 = (LinearLayout) findViewById(R.id.lin3);
		lin4 = (LinearLayout) findViewById(R.id.lin4);
		img_news = (Button) findViewById(R.id.img_news);
		img_figure = (Button) findViewById(R.id.img_figure);
		img_calendar = (Button) findViewById(R.id.img_calendar);
		img_collect = (Button) findViewById(R.id.img_collect);
		cover_layout = (LinearLayout) findViewById(R.id.cover_layout); //初始化蒙版
		//初始化底部按钮容器
		news_layout = (LinearLayout) findViewById(R.id.news_layout);
		figure_layout = (LinearLayout) findViewById(R.id.figure_layout);
		calendar_layout = (LinearLayout) findViewById(R.id.calendar_layout);
		collect_layout = (LinearLayout) findViewById(R.id.collect_layout);

		// 加载页面
		init();
		// the current tab's page is bound once, by onResume, which always follows
		setBottomNav(); //底部导航单击初始化

		// The activity is its own gesture listener; every callback below returns false or does
		// nothing, so the detector triggers no action.
		mGestureDetector = new GestureDetector(this);	//为这个实例实例化一个监听器监听这个事件
	}

	/**
	 * 页面填充处理
	 */
	public void init() {
		// Each page is inflated at most once; the null checks make repeated init calls reuse the
		// existing views, which keeps their bound state.
		if (newsView == null) {
			newsView = inflater.inflate(R.layout.news, null);
		}

		if (figureShowView == null) {
			figureShowView = inflater.inflate(R.layout.figure_show, null);
		}

		if (calendarView == null){
			//判断是否是夜晚模式View
			if (Util.isDay()){
				// Like the main layout, the calendar page picks its day or night variant only at
				// inflation time.
				calendarView = inflater.inflate(R.layout.calendar, null);
			}else{
				calendarView = inflater.inflate(R.layout.calendar_night, null);
			}
		}

		if(newsSubjectView == null){
			newsSubjectView = inflater.inflate(R.layout.news_subject_main, null);

		}

	}

	private void setBottomNav(){
		// Both the container and its button get the same listener, so a tap on either switches the
		// tab. Only three tabs are wired; the calendar controls get no listener here.
		news_layout.setOnClickListener(newsClick);
		img_news.setOnClickListener(newsClick);

		figure_layout.setOnClickListener(figureClick);
		img_figure.setOnClickListener(figureClick);

		collect_layout.setOnClickListener(collectClick);
		img_collect.setOnClickListener(collectClick);

	}

	/**
	 * 切换日夜间模式
	 * @param dayOrNight true日间模式,false夜间
	 */
	public void switchDayNight(final boolean dayOrNight) {
		// The wrapper, bottom bar and four separators are recoloured directly. Page contents
		// change only through the refreshView call at the end, which rebinds the current page.
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.main_board_wrap);

		int linNightcolor = mySelf.getResources().getColor(R.color.night_main_bottom_nav_lin_color); //分隔线颜色-夜间模式
		int linDaycolor = mySelf.getResources().getColor(R.color.main_bottom_nav_lin_color); //分隔线颜色-日间模式
		int navDayBgColor = mySelf.getResources().getColor(R.color.white);  //底部导航背景色-日间模式
		int navNightBgColor = mySelf.getResources().getColor(R.color.night_bg_color); //底部导航背景色-夜间模式

		if(dayOrNight)
		{
			int color = mySelf.getResources().getColor(R.color.default_bg); //白背景
			layout.setBackgroundColor(color);
			main_bottom.setBackgroundColor(navDayBgColor); //底部导航-日间模式
			lin1.setBackgroundColor(linDaycolor);
			lin2.setBackgroundColor(linDaycolor);
			lin3.setBackgroundColor(linDaycolor);
			lin4.setBackgroundColor(linDaycolor);
		}
		else
		{
			int color = mySelf.getResources().getColor(R.color.night_bg_color); //黑背景
			layout.setBackgroundColor(color);
			main_bottom.setBackgroundColor(navNightBgColor); //底部导航-夜间模式
			lin1.setBackgroundColor(linNightcolor);
			lin2.setBackgroundColor(linNightcolor);
			lin3.setBackgroundColor(linNightcolor);
			lin4.setBackgroundColor(linNightcolor);
		}
		refreshView();
	}
	public void setFirstTips(String key) {
		// Keys are upper-cased before forwarding, e.g. "news" becomes "NEWS"; the callers here
		// already pass upper-case keys.
		String upperKey=key.toUpperCase();

		Global.getInstance().getMainActivity().setFirstTips(upperKey);
	}


	public void refreshView(){

		// For the three tab ids the flag is forced on, so any of them always rebinds. Other ids
		// leave the flag as it was, and none of the branches below match them.
		if(viewId.equals("figure") || viewId.equals("news") || viewId.equals("subject") ){
			isRefreshView = true;
		}

		if(isRefreshView){
			if(viewId.equals("news")){
				// The container holds exactly one page: it is emptied before the current page is
				// added back, so repeated refreshes never stack views.
				mainBoard.removeAllViews();
				mainBoard.addView(newsView);
				img_news.setBackgroundResource(R.drawable.btn_nav_news_selector);
				img_figure.setBackgroundResource(R.drawable.btn_figure_show_default);
				img_calendar.setBackgroundResource(R.drawable.btn_nav_calendar_default);
				img_collect.setBackgroundResource(R.drawable.btn_nav_collect_default);
				newsBinder.Bind(newsView, mySelf);
				//判断首次第一次加载
				setFirstTips("NEWS");
			}else if(viewId.equals("figure")){
				img_news.setBackgroundResource(R.drawable.btn_nav_news_default);
				img_figure.setBackgroundResource(R.drawable.btn_figure_show_selector);
				img_calendar.setBackgroundResource(R.drawable.btn_nav_calendar_default);
				img_collect.setBackgroundResource(R.drawable.btn_nav_collect_default);
				mainBoard.removeAllViews();
				mainBoard.addView(figureShowView);
				figureShowBinder.Bind(figureShowView, mySelf);
			} else if(viewId.equals("subject")) {
				img_news.setBackgroundResource(R.drawable.btn_nav_news_default);
				img_figure.setBackgroundResource(R.drawable.btn_figure_show_default);
				img_calendar.setBackgroundResource(R.drawable.btn_nav_calendar_default);
				img_collect.setBackgroundResource(R.drawable.btn_nav_collect_selector);
				mainBoard.removeAllViews();
				mainBoard.addView(newsSubjectView);
				newSubjectBinder.Bind(newsSubjectView, mySelf);
			}
		}

	}
	/**
	 * 隐藏菜单
	 * @param view
	 */
	public void hideMenu(View view){
		// 收起左侧菜单
		if(g.isShowLeftMenu()) {
			// The flag is cleared here after calling the sliding menu; the tab listeners call the
			// same method but leave the flag unchanged.
			Global.getInstance().getSlidingMenu().showLeftView();
			Global.getInstance().setShowLeftMenu(false);
		}

		// 收起右侧菜单
		if(g.isShowRightMenu()) {
			Global.getInstance().getSlidingMenu().showRightView();
			Global.getInstance().setShowRightMenu(false);
		}
	}

	/**
	 * 显示背景蒙版
	 */
	public void showCover(){
		// The null checks cover calls made before onCreate has looked up the cover view.
		if(cover_layout != null)
		{
			cover_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏背景蒙版
	 */
	public void hideCover(){
		if(cover_layout != null)
		{
			cover_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 菜单-一级页面事件处理
	 */ //新闻通知
	View.OnClickListener newsClick = new View.OnClickListener(){
		public void onClick(View view){
			// While the left menu flag is set, the tap only goes to the sliding menu and returns
			// early, so the tab does not change.
			if (g.isShowLeftMenu()) {
				Global.getInstance().getSlidingMenu().showLeftView();
				return;
			}
			viewId = "news";
			mainBoard.removeAllViews();
			mainBoard.addView(newsView);
			img_news.setBackgroundResource(R.drawable.btn_nav_news_selector);
			img_figure.setBackgroundResource(R.drawable.btn_figure_show_default);
			img_calendar.setBackgroundResource(R.drawable.btn_nav_calendar_default);
			img_collect.setBackgroundResource(R.drawable.btn_nav_collect_default);
			g.sendLeftMenuFragment();
			// Binding runs after the view is attached and the buttons are restyled, the same order
			// refreshView uses.
			newsBinder.Bind(newsView, mySelf);
		}
	};

	
	
	View.OnClickListener figureClick = new View.OnClickListener(){
		public void onClick(View view){
			if (g.isShowLeftMenu()) {
				Global.getInstance().getSlidingMenu().showLeftView();
				return;
			}
			viewId = "figure";
			mainBoard.removeAllViews();
			mainBoard.addView(figureShowView);
			img_news.setBackgroundResource(R.drawable.btn_nav_news_default);
			img_figure.setBackgroundResource(R.drawable.btn_figure_show_selector);
			img_calendar.setBackgroundResource(R.drawable.btn_nav_calendar_default);
			img_collect.setBackgroundResource(R.drawable.btn_nav_collect_default);
			g.sendLeftMenuFragment();
			figureShowBinder.Bind(figureShowView, mySelf);
			//判断首次第一次加载
			setFirstTips("PIC");


		}
	};

	View.OnClickListener collectClick = new View.OnClickListener(){
		public void onClick(View view){
			if (g.isShowLeftMenu()) {
				Global.getInstance().getSlidingMenu().showLeftView();
				return;
			}
			viewId = "subject";
			mainBoard.removeAllViews();
			mainBoard.addView(newsSubjectView);
			img_news.setBackgroundResource(R.drawable.btn_nav_news_default);
			img_figure.setBackgroundResource(R.drawable.btn_figure_show_default);
			img_calendar.setBackgroundResource(R.drawable.btn_nav_calendar_default);
			img_collect.setBackgroundResource(R.drawable.btn_nav_collect_selector);
			// Safe only after addView: attaching the page to the container gives it layout params,
			// so getLayoutParams is not null here.
			newsSubjectView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
			g.sendLeftMenuFragment();
			newSubjectBinder.Bind(newsSubjectView, mySelf);
			setFirstTips("ZHUANTI");
		}
	};

	/**
	 * 按键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Enter are reported as handled; every other key goes to the superclass.
		boolean ret = true;
		Log.d(this.toString(), "OnKEY DOWN:" + keyCode);
		// 如果按下画面返回键
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Date exitTimeCurrent = new Date();

			// 如果是第一次按键
			if(exitFirstClk == true) {
				Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
				toast.setText("再按一次后退键退出程序.");
				toast.show();
				exitTimeFlag = exitTimeCurrent;
				exitFirstClk = false;
			} else {
				long time = exitTimeCurrent.getTime() - exitTimeFlag.getTime();

				if(time <= 2000) {
					System.exit(0);
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
					toast.setText("再按一次后退键退出程序.");
					toast.show();
					exitTimeFlag = exitTimeCurrent;
					exitFirstClk = false;
				}
			}
			//按下Enter键时
		} else if (keyCode==KeyEvent.KEYCODE_ENTER) {
			Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			toast.setText("再按一次后退键退出程序.");
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}


	@Override
	public void onResume() {
		super.onResume();

		// Returning from a details page only maps the id back to its tab. These branches skip the
		// refresh, so the board keeps the page it already shows.
		if(viewId.equals("news_details")) {
			viewId="news";

		} else if(viewId.equals("figure_details")) {
			viewId="figure";

		} else if(viewId.equals("collect_details")){
			viewId="subject";

		}else if (viewId.equals("figure") || viewId.equals("news") || viewId.equals("subject") ) {
			isRefreshView=true;
			refreshView();
			g.sendLeftMenuFragment();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 右侧选项
	public void btnmainright(View view) {}

	/**
	 * 页面单击事件
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		     
        // Touches are consumed while the left menu flag is set, so the board ignores them until
        // the menu state changes.
        if (g.isShowLeftMenu()) {
        	Global.getInstance().getSlidingMenu().showLeftView();
			return true;
        	}
        return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Same rule as onTouchEvent, for views that register this activity as their touch
		// listener.
		if (g.isShowLeftMenu()) {  //判断是否在显示左边的窗体
        	Global.getInstance().getSlidingMenu().showLeftView();
			return true;
        }
        
        return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 检测用户是否合法
	 * @param mContext
	 * @param msg
	 */
	public void checkUser(Context mContext,String msg){
		// Only this exact server message triggers the reset; any other message leaves the session
		// untouched.
		if(msg.equals("无法找到该用户")){
			// Stored credentials are blanked and the login type set to 0, so the saved login is
			// empty.
			SharedPreferences spf = getSharedPreferences("evrotix_login",MODE_APPEND);
			SharedPreferences.Editor edit= spf.edit();
			edit.putString("loginname", "");
			edit.putString("password", "");
			edit.putInt("logintype", 0);
			edit.commit();
			setAlias("");
			// The database row is deleted using the current user id, so this call must stay before
			// setUserid(0) clears it.
			db.deleteServiceProgramme(Global.getInstance().getUserid());
			g.setUserid(0);
			g.setUsername("");
			g.setLoginname("");
			g.setDepartname("");
			g.setEncryption("");
			g.setUserimg("");
			// The login screen is started from the given context, and the right menu is then told
			// to show its state for user 0.
			Intent intent =new Intent(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			g.sendRightMenuFragment(0);
		}
	}
	private void setAlias(String alias) {
		// Passing an empty alias clears the push alias tied to this device.
		JPushInterface.setAlias(mySelf, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// 设置别名超时时重试
				if (code == 6002) {
					// The retry has no callback, so a timed-out request is retried at most once.
					// Inside the callback, alias is the value the push library passes back, which
					// hides the outer parameter.
					JPushInterface.setAlias(mySelf, alias, null);
				}
			}
		});
	}
}
