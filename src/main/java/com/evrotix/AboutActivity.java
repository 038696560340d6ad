/*
 * Shows the about screen: it inflates the about layout, prints the build's version name and sets
 * the title bar background for day or night. The back row, which ignores rapid repeat taps, or the
 * hardware back key closes it.
 */
package com.evrotix;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotix.util.DiskCache;
import com.evrotix.util.Util;

public class AboutActivity extends Activity {
	
	private AboutActivity mySelf=this;
	
	private RelativeLayout rl_title;
	private TextView  version;
	
	DiskCache dc=DiskCache.getInstance();
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		LinearLayout backLayout = (LinearLayout)findViewById(R.id.back_layout);
		rl_title=(RelativeLayout)findViewById(R.id.title);
		if(backLayout!=null)
			backLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!Util.isFastDoubleClick())
						mySelf.finish();
				}
			});
		version=(TextView)findViewById(R.id.version);
		// VERSION_NAME comes from the generated BuildConfig, so the label follows the build,
		// giving "版本：4.1" here.
		version.setText("版本："+BuildConfig.VERSION_NAME);
		bg_dayornight();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			handled=true;
		}else{
			handled=super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Public entry that re-applies the title background, doing the same work as the call at the
	 * end of onCreate.
	 */
	public void switchDayNight(){
		bg_dayornight();
	}
	
	/**
	 * Needs rl_title to be set first, so onCreate calls it only after the title lookup.
	 */
	private void bg_dayornight(){
		if(Util.isDay()){
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg));
		}else{
			rl_title.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_bg_night));
		}
	}
	
	
}
