/*
 * Places visible children in rows from the left and starts a new row when the next child, with its
 * margins, would pass the inner width. onMeasure walks the children to size the view: its width is
 * the widest row and its height is the sum of each row's tallest child. onLayout walks them again
 * with the final bounds to position each child. The layout-params overrides give every child
 * MarginLayoutParams, which both walks cast to.
 */
package com.evrotix.widget.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right and wraps them into rows, honouring their margins. */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The inner width that rows must fit in. It counts only when the width spec is bounded;
		// UNSPECIFIED gives no limit, so everything stays on one row.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Each child is measured against the full spec with nothing marked as used, so its
			// size does not depend on where in the row it lands.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > 0 test keeps an oversized child on a row of its own rather than wrapping
			// forever. Example: with maxWidth 100 and children 60 and 50 wide, the second gives 60
			// + 50 = 110 > 100 and starts row two.
			if (bounded && x > 0 && x + cw > maxWidth) { // 换行
				height += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			x += cw;
			rowHeight = Math.max(rowHeight, ch);
			width = Math.max(width, x);
		}
		// The last row is never closed inside the loop, so its height is added here.
		height += rowHeight;
		// resolveSize keeps the content size under AT_MOST up to the spec's size and uses the
		// spec's size under EXACTLY.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The inner right edge, relative to this view's own left.
		int right = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int cw = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int ch = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Unlike onMeasure, this wraps against the laid-out right edge whatever the width mode
			// was.
			if (x > getPaddingLeft() && x + cw > right) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			// The child is placed inside its margins, while x and the row height advance by the
			// margin-inclusive size.
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += cw;
			rowHeight = Math.max(rowHeight, ch);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Rejecting other params makes the framework convert them through generateLayoutParams, so the
	 * casts in both walks hold.
	 */
	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		return p instanceof MarginLayoutParams;
	}
}
