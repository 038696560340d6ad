// Stand-in for the android-wheel widget: the base of the text adapters that a WheelView draws.
package com.example.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public abstract class WheelTextAdapter {
	private final Context context;
	private int textSize = 18;

	protected WheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setTextSize(textSize);
		view.setTextColor(0xFF333333);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
	}

	TextView getItem(int index) {
		TextView view = new TextView(context);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}
}
