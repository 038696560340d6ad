package com.evrotix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.widget.WheelView;

import org.robolectric.RuntimeEnvironment;

/** Helpers of the older screens' tests: views found by text, the popup shown last and its wheels dragged. */
final class OldScreens {

	private OldScreens() {
	}

	static TextView find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null)
					return t;
			}
		return null;
	}

	static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	/** Whether each wheel draws dark text in its middle band, as a user would see its value (needs native graphics). */
	static boolean showValues(View popup, int... ids) {
		AppTest.run(100);
		for (int id : ids) {
			View w = popup.findViewById(id);
			Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			c.drawColor(Color.WHITE);
			w.draw(c);
			boolean dark = false;
			for (int x = 0; x < b.getWidth(); x++)
				for (int y = b.getHeight() * 2 / 5; y < b.getHeight() * 3 / 5; y++)
					dark |= Color.red(b.getPixel(x, y)) < 0x80;
			if (!dark)
				return false;
		}
		return true;
	}

	/** Drags a wheel up (to later items) or down in small moves until it shows the item. */
	static void wheel(View popup, int id, int item) {
		WheelView w = (WheelView) popup.findViewById(id);
		long t = SystemClock.uptimeMillis();
		float y = 200;
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int i = 0; i < 500 && w.getCurrentItem() != item; i++) {
			y += w.getCurrentItem() < item ? -5 : 5;
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10, y, 0));
	}
}
