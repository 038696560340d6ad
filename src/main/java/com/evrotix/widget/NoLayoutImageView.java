/*
 * ImageView whose layout requests are dropped, so changing its drawable does not trigger a
 * relayout.
 */
package com.evrotix.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NoLayoutImageView extends ImageView {

	public NoLayoutImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public NoLayoutImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public NoLayoutImageView(Context context) {
		super(context);
	}
	/**
	 * Callers must size the view by other means, because the view never asks for a new measure.
	 */
	@Override
	public void requestLayout() {
		// layout requests are ignored on purpose
	}
}
