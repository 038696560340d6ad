// Stand-in for the XListView library: a ListView whose pull-down header (list position 0) calls
// onRefresh and whose footer calls onLoadMore when pulled up or tapped.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final TextView header, footer;
	// pull distance that starts a refresh or a load, and the footer's height when it is shown
	private final int pull, footerHeight;
	private float lastY = -1;
	private int footerPull;
	private boolean pullLoad, refreshing, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		pull = (int) (60 * dp);
		footerHeight = (int) (44 * dp);
		header = addRow(true);
		footer = addRow(false);
		footer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setHeaderHeight(0);
		setPullLoadEnable(false);
	}

	private TextView addRow(boolean top) {
		LinearLayout row = new LinearLayout(getContext());
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setTextColor(0xFF888888);
		row.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		if (top)
			addHeaderView(row, null, false);
		else
			addFooterView(row, null, false);
		return text;
	}

	/**
	 * Header and footer heights are set straight to their new value. The XListView library instead
	 * scrolls them back with a Scroller, and its header also shows an arrow, a progress bar and
	 * the last refresh time, where this one shows only text.
	 */
	private void setHeight(TextView v, int h) {
		v.getLayoutParams().height = Math.max(0, h);
		v.requestLayout();
	}

	private void setHeaderHeight(int h) {
		setHeight(header, h);
		header.setText(refreshing ? "正在刷新..." : h > pull ? "松开刷新数据" : "下拉刷新");
	}

	private void setFooterPull(int p) {
		footerPull = Math.max(0, p);
		setHeight(footer, pullLoad ? footerHeight + footerPull : 0);
		footer.setText(loading ? "正在加载..." : footerPull > pull ? "松开载入更多" : "查看更多");
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		setFooterPull(0);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		setFooterPull(0);
	}

	private void startLoadMore() {
		if (!pullLoad || loading)
			return;
		loading = true;
		setFooterPull(0);
		if (listener != null)
			listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1)
			lastY = ev.getRawY();
		int headerHeight = header.getLayoutParams().height;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (headerHeight > 0 || dy > 0)) {
				setHeaderHeight((int) (headerHeight + dy / 1.8f));
				setSelection(0);
			} else if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1
					&& (footerPull > 0 || dy < 0)) {
				setFooterPull((int) (footerPull - dy / 1.8f));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight > pull) {
				refreshing = true;
				setHeaderHeight(pull);
				if (listener != null)
					listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (footerPull > pull)
				startLoadMore();
			else
				setFooterPull(0);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
