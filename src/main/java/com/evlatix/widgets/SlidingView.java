/*
 * Hosts one full-size FrameLayout whose content is set by setView, and moves its own horizontal
 * scroll offset to uncover a left menu view (negative scrollX) or a right detail view (positive
 * scrollX); those two views are referenced only for their width and visibility.
 * onInterceptTouchEvent claims a gesture once horizontal movement beats mTouchSlop and the
 * vertical movement, onTouchEvent drags the offset and snaps it on release, and smoothScrollTo,
 * showLeftView, showRightView and showContent start a Scroller animation that computeScroll steps
 * frame by frame. menuState (0 left, 1 right, 3 content) and the show-menu flags in Global are
 * updated together by these paths. When MainBoardActivity.viewId is "calendar", horizontal
 * gestures are not dragged; their direction is passed to Global.sendCalndarTime instead.
 */
package com.evlatix.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.evrotix.MainBoardActivity;
import com.evrotix.cc.Global;

public class SlidingView extends ViewGroup {
	static String TAG = SlidingView.class.getName();
	

	private View mMenuView; // 左面板
	private View mDetailView; // 右面板
	/**
	 * Starts at -1, meaning no snap has happened yet; while it is not 3, ACTION_UP skips the
	 * quarter-width rule and only the three-quarter rule can open a panel.
	 */
	private int menuState = -1; // 面板的显示状态(0:左面板显示 1:右面板显示 3:内容显示)

	private Scroller mScroller; // 滚动计算类
	/**
	 * Milliseconds passed to Scroller.startScroll for every animated move.
	 */
	private int duration = 200; // 滚屏时长
	/**
	 * init sets this to the scaled touch slop minus 200; the one-argument constructor then
	 * overwrites it with the paging slop, so the threshold depends on which constructor built the
	 * view.
	 */
	private int mTouchSlop;

	/**
	 * Compared only against velocityX in ACTION_UP, which is held at 0 there.
	 */
	private static final int SNAP_VELOCITY = 100;

	private float mLastMotionY;
	private float mLastMotionX;

	private boolean mIsBeingDragged;

	/**
	 * Assigned only by the one-argument constructor; it stays 0 with the other two.
	 */
	protected int mMaximumVelocity;

	private VelocityTracker mVelocityTracker; // 处理手指滑动的处理速率类(左右滑动判断的一个条件)
	/**
	 * Child that init adds to this group; setView swaps its single child.
	 */
	private FrameLayout mContainer;

	private boolean mIsAlreadySetViewState = true;
	
	/**
	 * Signed X distance (stored X minus current X) from the last ACTION_MOVE that was not dragged;
	 * positive when the finger moved left. Reset on each ACTION_DOWN in onInterceptTouchEvent and
	 * read on ACTION_UP.
	 */
	private float calendarDeltaX = 0.0f;

	/**
	 * 重写初始化
	 * 
	 * @param context
	 */
	public SlidingView(Context context) {
		super(context);
		init();
		// Runs after init, so the paging slop read here replaces the value init computed.
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * Keeps init's slop and leaves mMaximumVelocity at 0.
	 */
	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlidingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 实现GroupView的自定义，因为自定义GroupView不需要绘图的实现
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured with the same specs as this view, so the container matches the group's size.
		mContainer.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// mContainer填满整个SlidingView
		int width = r - l;
		int height = b - t;
		// Placed at the origin; scrolling shifts it, so a scrollX of -400 draws it 400 px to the
		// right.
		mContainer.layout(0, 0, width, height);

	}

	/**
	 * 在SlidingView初始化过程中，由于没有单独编写滑动的View,所以整个SlidingView要充当一个View
	 * 主要是指实现setView,onMeasure和onLayout等方法 并且实例化Scroller
	 */
	private void init() {
		mContainer = new FrameLayout(getContext());
		mContainer.setBackgroundColor(Color.BLACK);
		// Driven by startScroll calls and stepped in computeScroll.
		mScroller = new Scroller(getContext());
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop()
				- 200;
		// super.addView attaches the container directly to this group; content goes inside it
		// through setView.
		super.addView(mContainer);
	}

	/**
	 * Desc:给mContainer(FrameLayout)填充满整个屏幕的内容
	 * 
	 * @param v
	 */
	public void setView(View v) {
		// Keeps the container to at most one child: a new view replaces the old one.
		if (mContainer.getChildCount() > 0) {
			mContainer.removeAllViews();
		}
		mContainer.addView(v);
	}

	/**
	 * 控制SlidingView的Srcoll状态
	 */
	@Override
	public void scrollTo(int x, int y) {
		super.scrollTo(x, y);
		// Schedules a redraw for each scroll step, including steps from drags and animations.
		postInvalidate();
	}

	/**
	 * 实现滚动效果的方法
	 */
	@Override
	public void computeScroll() {

		// Called during drawing; each invalidate() below triggers another draw and another call,
		// so the loop runs until the Scroller finishes, then drawing caches are turned off.
		if (!mScroller.isFinished()) {
			if (mScroller.computeScrollOffset()) {
				// 如果动画没有被终止，则一直继续执行动画指令
				int oldX = getScrollX();
				int oldY = getScrollY();
				int x = mScroller.getCurrX();
				int y = mScroller.getCurrY();

				// Skips scrollTo when the animation step did not move.
				if (oldX != x || oldY != y) {

					scrollTo(x, y);

				}
				// 动画进行中时，使用invalidate进行不停的刷新屏幕使动画持续进行
				invalidate();
			} else {
				// 动画已经结束，应该在动画结束的时候禁用ChildrenView的draw cache
				clearChildrenCache();
			}
		} else {
			clearChildrenCache();
		}
	}

	/**
	 * 拦截点击事件，返回false时传递给子View，返回true时由自身的onTouchEvent
	 * 来处理
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// Unmasked action, so only plain ACTION_DOWN and ACTION_MOVE match the cases below.
		final int action = ev.getAction();
		// 保存当前的X和Y的位置信息
		final float x = ev.getX();
		final float y = ev.getY();
		// 本次移动的方向，须在下面更新mLastMotionX之前算出
		final float dx = x - mLastMotionX;

		Log.d(TAG, "onInterceptTouchEvent X = " + x + ",onInterceptTouchEvent Y = " + y);
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "onInterceptTouchEvent ACTION_MOVE");
			final float xDiff = Math.abs(dx);
			final float yDiff = Math.abs(y - mLastMotionY);
			// 移动大于一定程度（mTouchSlop）的时候才拦截touch event
			if (xDiff > mTouchSlop && xDiff > yDiff) {
				mIsBeingDragged = true;
				// Moves the reference X to the point where the drag was claimed, so onTouchEvent's
				// first delta starts there.
				mLastMotionX = x;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "onInterceptTouchEvent Action_down");
			mIsAlreadySetViewState = false;
			mLastMotionX = x;
			mLastMotionY = y;
			// Every gesture starts unclaimed; only a later ACTION_MOVE can set the flag.
			mIsBeingDragged = false;
			// 每次手势重新计日历的滑动量，轻点或取消不会沿用上次的
			calendarDeltaX = 0.0f;
			break;
		}

		// For events above y = 600 while "news" is shown, the pager position decides: 0 passes the
		// drag flag through, 1 allows it only for leftward moves (dx < 0), -1 only for rightward
		// ones, and any other value never intercepts.
		if (y < 600 && MainBoardActivity.viewId.equals("news")) {
			int pos = Global.getInstance().getNewsBinder().judgeViewPagerPos();
			if ( pos == 0 ) {
				return mIsBeingDragged;
			}
			if (pos == 1 && dx < 0.0f) {
				return mIsBeingDragged;
			} else if (pos == -1 && dx > 0.0f) {
				return mIsBeingDragged;
			} 
			return false;
		} else if (y > getDetailView().getHeight() - 150) {
			return false;
		}
		
		return mIsBeingDragged;

	}

	/**
	 * 处理拖动和抬起事件；有侧边面板显示时返回false
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Obtained on demand; it is recycled at the end of each call, so each call works with a
		// fresh tracker.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final int action = ev.getAction();
		// 返回最新事件的X和Y的位置信息
		final float x = ev.getX();
		final float y = ev.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:

			// A touch during an animation stops it at the current offset.
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			mLastMotionY = y;
			// With the left panel fully open, a press inside the panel's width (x < menuWidth) is
			// not consumed here; the next check does the same for the right panel's strip.
			if (getScrollX() == -this.getMenuViewWidth()
					&& mLastMotionX < this.getMenuViewWidth()) {
				return false;
			}
			if (getScrollX() == this.getDetailViewWidth()
					&& mLastMotionX > getWidth() - this.getDetailViewWidth()) {
				return false;
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (mIsBeingDragged && !MainBoardActivity.viewId.equals("calendar")) {
				
				if (Global.getInstance().getMainBoardActivity() != null) {
					Global.getInstance().getMainBoardActivity().showCover();
				}

				// 设置Children View的Cache
				enableChildrenCache();

				// 计算移动的点的位置
				final float deltaX = mLastMotionX - x;
				mLastMotionX = x;

				float oldScrollX = getScrollX();
				float scrollX = oldScrollX + deltaX;

				Log.d(toString(), ">>>>>>>>>>>>>>>>>>>>>>>>>>deltaY=" + deltaX);
				// Clamping applies only when moving further into a side already reached: menu
				// width 400, scrollX -380, finger right by 50 gives -430, clamped to -400. Moves
				// back toward zero take neither branch and are applied unclamped.
				if (deltaX < 0 && oldScrollX < 0) { // a left view
														// scroll
					mMenuView.setVisibility(View.VISIBLE);
					mDetailView.setVisibility(View.GONE);
					final float leftBound = -getMenuViewWidth();
					if (scrollX > 0.0f) {
						scrollX = 0.0f;
					} else if (scrollX < leftBound) {
						scrollX = leftBound;
					}

					Global.getInstance().setShowLeftMenu(true);
					if (Global.getInstance().getMainBoardActivity() != null) {
						Global.getInstance().getMainBoardActivity().showCover();
					}
				} else if (deltaX > 0 && oldScrollX > 0) { // a right view
					mMenuView.setVisibility(View.GONE);
					mDetailView.setVisibility(View.VISIBLE);
					final float rightBound = getDetailViewWidth();
					if (scrollX < 0.0f) {
						scrollX = 0.0f;
					} else if (scrollX > rightBound) {
						scrollX = rightBound;
					}

					Global.getInstance().setShowRightMenu(true);
					if (Global.getInstance().getMainBoardActivity() != null) {
						Global.getInstance().getMainBoardActivity().showCover();
					}
				}
				scrollTo((int) scrollX, getScrollY());
			} else {
				// mLastMotionX is not advanced here, so this is the total displacement since the
				// down point or the last drag step.
				calendarDeltaX = mLastMotionX - x;
				
			}
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged && !MainBoardActivity.viewId.equals("calendar")) {

				final VelocityTracker velocityTracker = mVelocityTracker;
				// Pixels per second, capped at mMaximumVelocity.
				velocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);

				int initialVelocity = (int) velocityTracker.getXVelocity();
				// 实际判断中的速度始终按0计算
				int velocityX = 0;

				int dx = 0;
				boolean isBackToContent = false;
				int oldScrollX = getScrollX();

				// scrollX of 0 takes the right-side branch; with width w and menuState 3, 0 > w/4
				// fails and 0 > 3w/4 fails, so dx is 0 and the view returns to content.
				if (oldScrollX < 0) {
					// && binds before ||. Menu 400, state 3, scrollX -150: -150 < -100, so dx =
					// -400 + 150 = -250 and the menu opens. From state 0 at -250: -250 < -300
					// fails, so dx = 250 and the menu closes.
					if (menuState == 3 && oldScrollX < -this.getMenuViewWidth()
							* 1 / 4
							|| velocityX > SNAP_VELOCITY) {
						// it's mMenuView turn to show
						dx = -this.getMenuViewWidth() - oldScrollX;
						menuState = 0;
					} else if (oldScrollX < -this.getMenuViewWidth() * 3 / 4
							&& velocityX >= -SNAP_VELOCITY) {
						dx = -this.getMenuViewWidth() - oldScrollX;
						menuState = 0;
					} else {
						dx = -oldScrollX;
						isBackToContent = true;
					}
				} else {
					// Mirror of the left case: opening from content needs a quarter of the detail
					// width, otherwise three quarters.
					if (menuState == 3 && oldScrollX > getDetailViewWidth()
							* 1 / 4
							|| velocityX < -SNAP_VELOCITY) {
						// it's mDetailView turn to show
						dx = getDetailViewWidth() - oldScrollX;
						menuState = 1;
					} else if (oldScrollX > getDetailViewWidth() * 3 / 4
							&& velocityX <= SNAP_VELOCITY) {
						dx = getDetailViewWidth() - oldScrollX;
						menuState = 1;
					} else {
						dx = -oldScrollX;
						isBackToContent = true;
					}
				}

				// smoothScrollTo takes a delta, and menuState is already final before the
				// animation runs.
				smoothScrollTo(dx);
				clearChildrenCache();

				if (isBackToContent) {
					menuState = 3;
					Global.getInstance().setShowLeftMenu(false);
					Global.getInstance().setShowRightMenu(false);
					
					if (Global.getInstance().getMainBoardActivity() != null) {
						Global.getInstance().getMainBoardActivity().hideCover();
					}
				} else if (menuState == 1) {
					Global.getInstance().sendRightMenuFragment(1);
				}
			} else {
				// A positive delta (finger moved left) sends 0 and a negative one sends 1. Zero
				// does nothing. calendarDeltaX keeps the last ACTION_MOVE value of this gesture.
				if (MainBoardActivity.viewId.equals("calendar") && calendarDeltaX > 0) {
					Global.getInstance().sendCalndarTime(0);
					Global.getInstance().setLoadingCalendar(true);
					// Returning here leaves the tracker unrecycled until a later event completes.
					return false;
				} else if (MainBoardActivity.viewId.equals("calendar") && calendarDeltaX < 0){
					Global.getInstance().sendCalndarTime(1);
					Global.getInstance().setLoadingCalendar(true);
					return false;
				}
			}
			break;
		}

		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
		
		if (Global.getInstance().isShowLeftMenu() || Global.getInstance().isShowRightMenu()) {
			return false;
		}

		return true;

	}

	/**
	 * 0 when no view is set, which collapses every width threshold to 0.
	 */
	private int getMenuViewWidth() {
		return mMenuView == null ? 0 : mMenuView.getWidth();
	}

	private int getDetailViewWidth() {
		return mDetailView == null ? 0 : mDetailView.getWidth();
	}

	/**
	 * 重写onDraw方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public View getDetailView() {
		return mDetailView;
	}

	public void setDetailView(View mDetailView) {
		this.mDetailView = mDetailView;
	}

	public View getMenuView() {
		return mMenuView;
	}

	public void setMenuView(View mMenuView) {
		this.mMenuView = mMenuView;
	}

	/**
	 * Acts only at exactly 0 or fully open; partial offsets are ignored. menuState, the Global
	 * flags and the cover are left unchanged.
	 */
	public void toggle() {
		int menuWidth = mMenuView.getWidth();
		int oldScrollX = getScrollX();
		int dx;
		if (oldScrollX == 0) {
			dx = -menuWidth;
			smoothScrollTo(dx);
		} else if (oldScrollX == -menuWidth) {
			dx = menuWidth;
			smoothScrollTo(dx);
		}
	}

	/**
	 * Needs both side views set. Opens from 0, closes from -menuWidth, and at any other offset
	 * only changes visibility.
	 */
	public void showLeftView() {
		mDetailView.setVisibility(View.GONE);
		mMenuView.setVisibility(View.VISIBLE);

		int menuWidth = mMenuView.getWidth();

		int oldScrollX = getScrollX();
		int dx;

		if (oldScrollX == 0) {
			dx = -menuWidth;
			smoothScrollTo(dx);
			menuState = 0;
			Global.getInstance().setShowLeftMenu(true);
			if (Global.getInstance().getMainBoardActivity() != null) {
				Global.getInstance().getMainBoardActivity().showCover();
			}
		} else if (oldScrollX == -menuWidth) {
			dx = menuWidth;
			smoothScrollTo(dx);
			menuState = 3;
			Global.getInstance().setShowLeftMenu(false);
			if (Global.getInstance().getMainBoardActivity() != null) {
				Global.getInstance().getMainBoardActivity().hideCover();
			}
		}
	}

	public int getMenuState() {
		return menuState;
	}

	/**
	 * Same as showLeftView for the right side, and also requests fragment 1 when opening.
	 */
	public void showRightView() {
		mMenuView.setVisibility(View.GONE);
		mDetailView.setVisibility(View.VISIBLE);

		int detailWidth = mDetailView.getWidth();

		int oldScrollX = getScrollX();
		int dx;

		if (oldScrollX == 0) {
			dx = detailWidth;
			smoothScrollTo(dx);
			menuState = 1;
			Global.getInstance().setShowRightMenu(true);
			Global.getInstance().sendRightMenuFragment(1);
			if (Global.getInstance().getMainBoardActivity() != null) {
				Global.getInstance().getMainBoardActivity().showCover();
			}
		} else if (oldScrollX == detailWidth) {
			dx = -detailWidth;
			smoothScrollTo(dx);
			menuState = 3;
			Global.getInstance().setShowRightMenu(false);
			
			if (Global.getInstance().getMainBoardActivity() != null) {
				Global.getInstance().getMainBoardActivity().hideCover();
			}
		}
	}

	/**
	 * Chooses the direction from menuState, not from scrollX: state 0 scrolls by +menuWidth, state
	 * 1 by -detailWidth, and -1 or 3 do nothing. The Global flags and the cover are not touched.
	 */
	public void showContent() {

		switch (menuState) {
		case 0:
			int menuWidth = mMenuView.getWidth();
			mScroller.startScroll(getScrollX(), getScrollY(), menuWidth,
					getScrollY(), duration);
			invalidate();
			menuState = 3;
			break;
		case 1:
			int settingWidth = mDetailView.getWidth();
			mScroller.startScroll(getScrollX(), getScrollY(), -settingWidth,
					getScrollY(), duration);
			invalidate();
			menuState = 3;
			break;

		default:
			break;
		}

	}

	/**
	 * dx is relative: at scrollX -400, smoothScrollTo(400) ends at 0.
	 */
	public void smoothScrollTo(int dx) {
		int oldScrollX = getScrollX();
		mScroller.startScroll(oldScrollX, getScrollY(), dx, getScrollY(),
				duration);
		invalidate();
		
		// The sign of the target offset picks the tip: negative gives "PRODUCT", positive gives
		// "USERCENTER", and 0 shows none.
		int finalX = oldScrollX + dx;
		if (finalX < 0) {
			Global.getInstance().getMainActivity().setFirstTips("PRODUCT");
		} else if (finalX > 0) {
			Global.getInstance().getMainActivity().setFirstTips("USERCENTER");
		}
	}

	/**
	 * Loops over this group's children, which include the container added in init;
	 * clearChildrenCache reverses it.
	 */
	public void enableChildrenCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(true);
		}
	}

	public void clearChildrenCache() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View layout = getChildAt(i);
			layout.setDrawingCacheEnabled(false);
		}
	}

}
