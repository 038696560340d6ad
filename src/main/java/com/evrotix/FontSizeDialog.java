/*
 * Offers three font sizes in a window stretched to the full screen width. Each choice writes its
 * label into the static NewsDetailActivity.font_size, sets the static NewsDetailActivity.isRefresh
 * to true, and closes the window. A touch outside the buttons closes the window and leaves both
 * fields unchanged.
 */
package com.evrotix;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

public class FontSizeDialog extends Activity {

	private TextView max_btn;
	private TextView min_btn;
	private TextView center_btn;
	private FontSizeDialog mySelf = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_size_dialog);
		// Width fills the parent and height wraps the content, so the window spans the screen but
		// is only as tall as its buttons.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		max_btn = (TextView) findViewById(R.id.max_btn);
		max_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewsDetailActivity.font_size = "大";
				NewsDetailActivity.isRefresh = true;
				mySelf.finish();
			}
		});
		
		min_btn = (TextView) findViewById(R.id.min_btn);
		min_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewsDetailActivity.font_size = "小";
				NewsDetailActivity.isRefresh = true;
				mySelf.finish();
			}
		});
		
		center_btn = (TextView) findViewById(R.id.center_btn);
		center_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				NewsDetailActivity.font_size = "中";
				NewsDetailActivity.isRefresh = true;
				mySelf.finish();
			}
		});

	}

	/************
	 * 触摸按钮以外的区域时关闭对话框
	 ************/
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no button consumed reach this method, so closing here never overrides
		// a button's choice.
		finish();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
