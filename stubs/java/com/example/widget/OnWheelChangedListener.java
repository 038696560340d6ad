// Stand-in for the android-wheel widget: told when a WheelView's current item changes.
package com.example.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
