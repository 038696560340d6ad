/*
 * Shows a tips image over a partly transparent background, and closes when the image is tapped or
 * the back key is pressed.
 */
package com.evrotix;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 半透明提示图，点击图片或按返回键关闭
 * 
 */
public class FirstTipsActivity extends Activity {

	private ImageView first_tips_iv;
	private FirstTipsActivity mySelf = this;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_tips);

		first_tips_iv = (ImageView) findViewById(R.id.first_tips_iv);
		first_tips_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mySelf.finish();
			}
		});
		// Alpha runs from 0 to 255, so 200 keeps the background about 78% opaque and lets the
		// screen beneath show through.
		first_tips_iv.getBackground().setAlpha(200);
	}

	/**
	 * 当点击“返回键”时的事件的处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is handled by finishing, but result stays false, so the key is still
		// reported as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mySelf.finish();
			
		}else{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

}
