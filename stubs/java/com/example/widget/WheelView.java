// Stand-in for the android-wheel WheelView: a vertical wheel of adapter items with the current item
// in the middle band; dragging it up or down moves the current item one step per item height.
package com.example.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private static final int VISIBLE = 5;
	private final List<OnWheelChangedListener> listeners = new ArrayList<OnWheelChangedListener>();
	private final Paint band = new Paint();
	private WheelTextAdapter adapter;
	private int current, itemHeight;
	private float lastY, offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		band.setColor(0x3300A0E0);
	}

	/** Keeps the current index, as the callers expect. */
	public void setViewAdapter(WheelTextAdapter adapter) {
		this.adapter = adapter;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** An index out of range is ignored; listeners hear only of a real change. */
	public void setCurrentItem(int index, boolean animated) {
		// The animated argument is ignored in this stub, which jumps straight to the item;
		// android-wheel's WheelView scrolls to the item when animated is true.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == current)
			return;
		int old = current;
		current = index;
		invalidate();
		for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(listeners))
			l.onChanged(this, old, index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		listeners.add(listener);
	}

	private int itemHeight() {
		if (itemHeight == 0) {
			if (adapter == null || adapter.getItemsCount() == 0)
				return (int) (40 * getResources().getDisplayMetrics().density);
			TextView t = adapter.getItem(0);
			t.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = t.getMeasuredHeight() * 3 / 2;
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				resolveSize(itemHeight() * VISIBLE, heightSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight(), w = getWidth(), mid = (getHeight() - h) / 2;
		canvas.drawRect(0, mid, w, mid + h, band);
		if (adapter == null)
			return;
		for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1; i++) {
			int index = current + i;
			if (index < 0 || index >= adapter.getItemsCount())
				continue;
			TextView t = adapter.getItem(index);
			t.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			t.layout(0, 0, w, h);
			canvas.save();
			canvas.translate(0, mid + i * h + offset);
			t.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (adapter == null)
			return false;
		int h = itemHeight();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += ev.getY() - lastY;
			lastY = ev.getY();
			// dragging down brings the item above into the middle, dragging up the one below
			while (offset > h / 2 && current > 0) {
				offset -= h;
				setCurrentItem(current - 1);
			}
			while (offset < -h / 2 && current < adapter.getItemsCount() - 1) {
				offset += h;
				setCurrentItem(current + 1);
			}
			offset = Math.max(-h / 2, Math.min(h / 2, offset));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// On release this stub snaps straight back to the current item with no fling, while
			// android-wheel's WheelView keeps scrolling after a fling before it settles on an
			// item.
			offset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
