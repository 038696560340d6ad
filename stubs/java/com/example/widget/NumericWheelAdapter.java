// Stand-in for the android-wheel widget: wheel items minValue..maxValue.
package com.example.widget;

import android.content.Context;

public class NumericWheelAdapter extends WheelTextAdapter {
	private final int minValue, maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	/**
	 * Any index gives a number in this stub, even outside 0 to getItemsCount() - 1, unlike
	 * android-wheel's NumericWheelAdapter, which gives null for an index outside that range.
	 */
	public CharSequence getItemText(int index) {
		return Integer.toString(minValue + index);
	}
}
