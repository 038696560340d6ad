/*
 * A ViewGroup with two full-size frames: mBehind holds the menu and mAbove holds the content,
 * which is shifted right by mOffset pixels. The offset moves between 0 (closed) and menuWidth
 * (open). It is set directly, animated by a Scroller stepped every 16 ms, or made to follow a
 * finger. onInterceptTouchEvent decides whether a touch belongs to the menu, and onTouchEvent
 * drags the content and settles it open or closed on release. mOpen is the target state, and
 * onLayout rebuilds mOffset from it when nothing is moving.
 */
package com.evrotix.widget.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A left menu behind the activity's content. The content slides right to show the menu, by
 * showMenu or by a drag (see the touch modes); a tap on the content that stays visible closes it.
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * The only slide style attachToActivity accepts.
	 */
	public static final int SLIDING_CONTENT = 1;
	/**
	 * The only mode setMode accepts.
	 */
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0; // 从左边缘拖出
	public static final int TOUCHMODE_FULLSCREEN = 1; // 任意位置拖出
	public static final int TOUCHMODE_NONE = 2; // 只能用showMenu打开

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private final Scroller mScroller;
	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	/**
	 * Width of the left strip that starts a drag in TOUCHMODE_MARGIN: 32 dp, which is 96 px at
	 * density 3.
	 */
	private final int mEdge;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	/**
	 * 0 draws no fade; 0.5 gives a black veil of alpha 127 over the menu as it starts to open.
	 */
	private float mFadeDegree;
	/**
	 * The target state, set at the start of each slide rather than when the slide ends.
	 */
	private boolean mOpen;
	private int mOffset; // 内容当前的左边位置
	/**
	 * Whether the current gesture may move the content; decided on ACTION_DOWN.
	 */
	private boolean mTracking;
	/**
	 * True once horizontal movement passes the touch slop; from then on the content follows the
	 * finger.
	 */
	private boolean mDragging;
	private float mDownX, mDownY, mLastX;

	/**
	 * Each tick moves the content to the Scroller's current x and reschedules itself until the
	 * animation ends.
	 */
	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOffset(mScroller.getCurrX());
				postDelayed(this, 16);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		// Hidden while closed; setOffset shows it once the content moves.
		mBehind.setVisibility(INVISIBLE);
		// Added first, so it draws below the content.
		addView(mBehind);
		addView(mAbove);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdge = (int) (32 * getResources().getDisplayMetrics().density);
	}

	/** Puts the menu around the activity's content view (only SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		if (slideStyle != SLIDING_CONTENT) {
			throw new IllegalArgumentException("slideStyle " + slideStyle);
		}
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		// The first child of the content frame is the view from setContentView, so this must be
		// called after it; the view moves into mAbove.
		View content = parent.getChildAt(0);
		parent.removeView(content);
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setContent(content);
		// 内容要不透明，才能盖住后面的菜单
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		Drawable bg = a.getDrawable(0);
		a.recycle();
		if (bg != null) {
			mAbove.setBackgroundDrawable(bg);
		} else {
			mAbove.setBackgroundColor(Color.WHITE);
		}
	}

	public void setMode(int mode) {
		// Only LEFT is accepted; any other mode throws, and a valid call changes nothing.
		if (mode != LEFT) {
			throw new IllegalArgumentException("mode " + mode);
		}
	}

	/**
	 * Besides the three TOUCHMODE values, any other value lets no touch start a drag while closed.
	 */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	/** The width of the content that stays visible when the menu is open. */
	public void setBehindOffset(int px) {
		mBehindOffset = px;
		// Layout recomputes menuWidth and, when nothing is moving, snaps an open menu to the new
		// width.
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setContent(int layoutResId) {
		setContent(LayoutInflater.from(getContext()).inflate(layoutResId, mAbove, false));
	}

	private void setContent(View v) {
		// Replaces any earlier content.
		mAbove.removeAllViews();
		mAbove.addView(v);
	}

	public void setMenu(int layoutResId) {
		mBehind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, mBehind, true);
	}

	public void showMenu(boolean animate) {
		slideTo(true, animate);
	}

	private int menuWidth() {
		// Width less the visible strip, never negative; a 1080 px width with a 200 px offset gives
		// an 880 px menu.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(boolean open, boolean animate) {
		// Set even when the width is 0, so that onLayout can place the menu later.
		mOpen = open;
		// Stops any running animation, so two step loops never run at once.
		removeCallbacks(mStep);
		mScroller.abortAnimation();
		if (getWidth() == 0) {
			return; // onLayout places it
		}
		int x = open ? menuWidth() : 0;
		if (animate) {
			// Starts from the current offset, so a slide begun mid-drag or mid-animation continues
			// from where the content is; 250 ms covers the whole distance, however long it is.
			mScroller.startScroll(mOffset, 0, x - mOffset, 0, 250);
			postDelayed(mStep, 16);
		} else {
			setOffset(x);
		}
	}

	private void setOffset(int x) {
		mOffset = x;
		// offsetLeftAndRight moves by a delta, so the change from the current left is passed: from
		// left 300 to x 500 it passes 200.
		mAbove.offsetLeftAndRight(x - mAbove.getLeft());
		mBehind.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
		// Redraws, so dispatchDraw updates the fade and the shadow.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hs = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		mAbove.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hs);
		// The menu is measured at menuWidth, the same width it is laid out at.
		mBehind.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - mBehindOffset), MeasureSpec.EXACTLY), hs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mBehind.layout(0, 0, menuWidth(), b - t);
		// Layout puts the content at 0, so setOffset below moves it back to mOffset.
		mAbove.layout(0, 0, r - l, b - t);
		// While dragging or animating, the current offset is kept; otherwise it snaps to the
		// target state.
		if (!mDragging && mScroller.isFinished()) {
			mOffset = mOpen ? menuWidth() : 0;
		}
		setOffset(mOffset);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Nothing extra is drawn while closed.
		if (mOffset <= 0) {
			return;
		}
		int mw = menuWidth();
		// Fades only while partly open, and alpha falls to 0 as the offset reaches the menu width:
		// degree 0.4, width 800 and offset 400 give 255*0.4*400/800 = 51.
		if (mFadeDegree > 0 && mw > 0 && mOffset < mw) {
			mFadePaint.setColor(Color.argb((int) (255 * mFadeDegree * (mw - mOffset) / mw), 0, 0, 0));
			canvas.drawRect(0, 0, mOffset, getHeight(), mFadePaint);
		}
		if (mShadow != null) {
			// The shadow sits just left of the content's edge, over the menu.
			mShadow.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadow.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			mDownY = ev.getY();
			mDragging = false;
			if (mOpen) {
				// 菜单打开时，内容区域的触摸都归菜单处理
				mTracking = x >= mOffset;
				// Returning true intercepts the down itself, so children of the visible content
				// never see that gesture.
				return mTracking;
			}
			// Only a touch mode allows a gesture to open the menu while it is closed: in margin
			// mode, only a down within mEdge of the left edge counts.
			mTracking = mTouchMode == TOUCHMODE_FULLSCREEN || (mTouchMode == TOUCHMODE_MARGIN && x < mEdge);
			break;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			mLastX = x;
			break;
		}
		// Intercepts once a drag starts, taking the rest of the gesture from the children.
		return mDragging;
	}

	private void startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// A drag begins only when horizontal movement exceeds the touch slop and is larger than
		// vertical movement, so vertical scrolls stay with the content.
		if (mTracking && !mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			// Cancels any slide, so the finger takes over from the current offset.
			removeCallbacks(mStep);
			mScroller.abortAnimation();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child took the down; the gesture is claimed only if it is being
			// tracked.
			return mTracking;
		case MotionEvent.ACTION_MOVE:
			startDrag(ev);
			if (mDragging) {
				// Follows the finger by the change since the last event, clamped to 0..menuWidth.
				setOffset(Math.max(0, Math.min(menuWidth(), mOffset + (int) (x - mLastX))));
			}
			mLastX = x;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A release past half the menu width opens it, otherwise it closes; width 800 with
				// offset 450 opens.
				slideTo(mOffset > menuWidth() / 2, true);
			} else if (mOpen) {
				slideTo(false, true); // 点击露出的内容关闭菜单
			}
			mDragging = false;
			mTracking = false;
			return true;
		}
		// Other actions, such as extra pointers, are claimed only while tracking.
		return mTracking;
	}
}
