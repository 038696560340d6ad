// Stand-in for com.view.MarqueeTextView: a one-line TextView whose too-long text scrolls (marquee)
// without needing focus.
package com.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine();
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	// TextView runs a marquee only while focused or selected; this one always runs it.
	@Override
	public boolean isFocused() {
		return true;
	}
}
