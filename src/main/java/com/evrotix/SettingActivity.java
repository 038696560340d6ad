/*
 * Builds the settings screen: a day or night layout, a back bar, rows that open the about, help
 * and password pages, and a font-size row. The chosen font size is saved through DiskCache as one
 * of the labels in fontSizes and shown in fontSizeTv, and choosing it also sets fontScale on
 * mconfig. onResume fills mconfig from the system configuration through reflection on
 * ActivityManagerNative, and setFontSize sends mconfig back through updateConfiguration the same
 * way. The cache row is hidden at startup. Its click handler asks for confirmation and then
 * deletes the cache directory.
 */
package com.evrotix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evrotix.cc.Const;
import com.evrotix.cc.Global;
import com.evrotix.db.DBManager;
import com.evrotix.util.DeleteFile;
import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

/**
 * 设置
 */
public class SettingActivity extends Activity {
	private SettingActivity mySelf=this;
	/**
	 * 字体设置Layout
	 */
	private LinearLayout fontSizeLay;

	private TextView fontSizeTv;
	
	/**
	 * 关于
	 */
	private LinearLayout aboutLay;
	/**
	 * 清除缓存
	 */
	private LinearLayout cacheLay;
	/**
	 * 帮助页面Layout
	 */
	private LinearLayout helpLay;
	
	private LinearLayout update_pwd_layout;
	
	private AlertDialog font_dialog;
	
	/**
	 * The label last read from DiskCache. It is used only in onCreate to choose what fontSizeTv
	 * shows.
	 */
	private String font_size="";

	/**
	 * Working copy of the system configuration. onResume fills it, the font dialog changes only
	 * its fontScale, and it reaches the system only through setFontSize.
	 */
	private Configuration mconfig = new Configuration();

	ProgressDialog dialog = null;
	DiskCache dc = DiskCache.getInstance();
	DBManager db = Global.getInstance().getDBManager();
	
	
	/**
	 * Order matters: indexes 0, 1 and 2 map to fontScale 1.25, 1.0 and 0.75 in the font dialog.
	 */
	private String[] fontSizes = new String[]{
			"大","中","小"
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//日夜间模式切换，解决方案：切换不同Layout布局
		if(Util.isDay()){
			setContentView(R.layout.setting);
		}else{
			setContentView(R.layout.setting_night);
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
		aboutLay=(LinearLayout) mySelf.findViewById(R.id.about);
		cacheLay=(LinearLayout) mySelf.findViewById(R.id.cache);
		helpLay=(LinearLayout) mySelf.findViewById(R.id.night);
		fontSizeLay=(LinearLayout) mySelf.findViewById(R.id.font_size);
		//修改密码
		update_pwd_layout = (LinearLayout)mySelf.findViewById(R.id.update_pwd_layout);
		//隐藏清理缓存
		cacheLay.setVisibility(View.GONE);
		fontSizeTv = (TextView)mySelf.findViewById(R.id.font_size_tv);
		// The size is stored as one of the labels in fontSizes. A missing or unknown value shows "中".
		if(dc.get(Const.FONT_SIZE_KEY) == null ){
			fontSizeTv.setText("中");
			
		}else{
			font_size = dc.get(Const.FONT_SIZE_KEY).toString();
			if (font_size.equals("大")){
				refreshTextView(fontSizeTv,"大");
			}else if (font_size.equals("小")){
				fontSizeTv.setText("小");
			}else{
				fontSizeTv.setText("中");
				
			}
		}
		
		aboutLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mySelf,AboutActivity.class);
				mySelf.startActivity(intent);
			}
		});
		cacheLay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				new AlertDialog.Builder(mySelf).setTitle("确认").setMessage("确定要清除缓存吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	// The toast is shown before the work starts, because the deletion runs on
                    	// the UI thread inside this dialog callback.
                    	Toast cleaningToast = Toast.makeText(mySelf, "正在清理缓存，请稍等...",
								Toast.LENGTH_SHORT);
						cleaningToast.show();
                    	try{
                    		
                    	final File file=new File(Util.getCacheDir());
                    	
                    	// The boolean from DeleteFile decides which toast appears. An exception is
                    	// only logged, and no toast is shown for it.
                    	if(DeleteFile.DeleteFile(file)){
                    	
                    		Toast toast=Toast.makeText(mySelf, "清理缓存成功！", Toast.LENGTH_SHORT);
                    		toast.show();
                    		Util.getCacheDir();
                    	
                    }
                    	else{
                    		Toast toast=Toast.makeText(mySelf, "清理缓存失败！", Toast.LENGTH_SHORT);
                    		toast.show();
                    	}
                }catch(Exception e){
                	Log.e(toString(), "清理缓存失败", e);
                	}
                    }
                }).setNegativeButton("取消", null).show(); 
			
			}
		});
		
		//帮助页面
		helpLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mySelf,HelpActivity.class);
				mySelf.startActivity(intent);
				// The new activity is created only after this handler returns on the main thread,
				// so it reads the flag already set to false.
				HelpActivity.isLoadingMain=false;
			}
		});
		//设置字号
		fontSizeLay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// A new dialog is built on each tap and kept in font_dialog, so the three option
				// listeners can dismiss it.
				AlertDialog.Builder builder = new AlertDialog.Builder(mySelf);
				View view = View.inflate(mySelf,R.layout.fontsizeselect, null);
				builder.setTitle("新闻字体大小");
				builder.setView(view);
				font_dialog = builder.create();
				TextView tv_da=(TextView) view.findViewById(R.id.font_da);
				TextView tv_zhong=(TextView) view.findViewById(R.id.font_zhong);
				TextView tv_xiao=(TextView) view.findViewById(R.id.font_xiao);
				tv_da.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						fontSizeTv.setText(fontSizes[0]);
						dc.store(Const.FONT_SIZE_KEY,fontSizes[0]);
						// Stores the label and changes fontScale on mconfig. The system
						// configuration changes only when setFontSize sends mconfig.
						mconfig.fontScale = (float) 1.25;//设置成最大就行了...
						if(font_dialog.isShowing()){
							font_dialog.dismiss();
						}
						
					
					}
				});
				tv_zhong.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						fontSizeTv.setText(fontSizes[1]);
						dc.store(Const.FONT_SIZE_KEY,fontSizes[1]);						
						mconfig.fontScale = (float) 1.0;//设置成默认大小就行了...
						if(font_dialog.isShowing()){
							font_dialog.dismiss();
						}
						
					}
				});
				tv_xiao.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						fontSizeTv.setText(fontSizes[2]);
						dc.store(Const.FONT_SIZE_KEY,fontSizes[2]);
						mconfig.fontScale = (float) 0.75;//设置成最小的就行了...
						if(font_dialog.isShowing()){
							font_dialog.dismiss();
						}
					}
				});
				font_dialog.show();
			}
		});
		
		//修改密码
		update_pwd_layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(mySelf,UpdatePwdActivity.class);
				mySelf.startActivity(intent);
			}
		});
		
	}
	
	/**
	 * Sets the text between hiding the view and showing it again.
	 */
	private void refreshTextView(TextView textView,String text){
		textView.setVisibility(View.GONE);
		textView.setText(text);
		textView.setVisibility(View.VISIBLE);
	}
	
	// 字体大小设置.
	@SuppressWarnings({ "rawtypes" })
	public void setFontSize() {
		// Through reflection, gets the ActivityManagerNative default instance and calls its
		// updateConfiguration with mconfig. Each reflective exception is caught and printed, so
		// none of them leaves the method.
		try {
			Class activityManagerNative = Class
					.forName("android.app.ActivityManagerNative");

			try {
				Object am = activityManagerNative
						.getMethod("getDefault").invoke(activityManagerNative);

				Method updateConfiguration = am.getClass().getMethod(
						"updateConfiguration", Configuration.class);
				updateConfiguration.invoke(am, mconfig);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置推送别名.
	 * 
	 * @param alias
	 */
	private void setAlias(String alias) {
		// Registers the alias with the push service. When the callback code is 6002, the same
		// alias is sent once more with no callback, so at most one retry happens.
		JPushInterface.setAlias(mySelf, alias, new TagAliasCallback(){

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				if (code == 6002) {
					//重试
					JPushInterface.setAlias(mySelf, alias, null);
				}
			}});
	}

	/**
	 * 监听返回按键.
	 * 
	 * @param keyCode
	 * @param event
	 * @return
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the key. Any other key is passed to
		// super.onKeyUp, and that result is returned.
		boolean click = false;
		// 监听back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			
			click = true;
		}
		if (!click)
			click = super.onKeyUp(keyCode, event);

		return click;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On each resume, copies the current system configuration into mconfig through reflection,
		// so a later setFontSize sends the current settings with only fontScale changed.
		// Reflective failures are printed and leave mconfig as it was.
		try {
			Class activityManagerNative = Class
					.forName("android.app.ActivityManagerNative");

			try {
				Object am = activityManagerNative
						.getMethod("getDefault").invoke(activityManagerNative);

				Method getConfiguration = am.getClass().getMethod(
						"getConfiguration");
				mconfig.updateFrom((Configuration) getConfiguration.invoke(am));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
}
