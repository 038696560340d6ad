package com.evrotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The picture of the image viewer (a Glide target). */
public class CusImageView extends ImageView {

	public CusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
