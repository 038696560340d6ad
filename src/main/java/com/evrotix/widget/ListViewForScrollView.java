package com.evrotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** A ListView that measures all its rows, so a ScrollView around it scrolls the whole list. */
public class ListViewForScrollView extends ListView {

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
