/*
 * Adds pull-down refresh and pull-up load-more around a ScrollView that the page assigns to sv,
 * with an optional footer view and label inside that ScrollView's content. onInterceptTouchEvent
 * takes over a gesture once startDrag sees a pull past the touch slop at an edge. onTouchEvent
 * then moves the header or scrolls this layout, updates the state fields, and on lift calls the
 * listener. Either REFRESHING state blocks new drags until finishRefresh runs.
 */
package com.raltedex.utils;

import static com.raltedex.utils.RefreshRow.PULL_TO_REFRESH;
import static com.raltedex.utils.RefreshRow.REFRESHING;
import static com.raltedex.utils.RefreshRow.RELEASE_TO_REFRESH;
import static com.raltedex.utils.RefreshRow.TAP_TO_REFRESH;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器：包住一个ScrollView(sv)，头部由本视图生成，
 * 底部(mfooterView)在sv的内容里由页面指定。
 * 状态：1 未拉动，2 正在拉，3 可松开，4 已拉动并松开（正在刷新/加载）
 */
public class TryRefreshableView extends LinearLayout {
	private static final int DRAG_NONE = 0;
	private static final int DRAG_HEADER = 1;
	private static final int DRAG_FOOTER = 2;

	/**
	 * Must be set before any drag; while it is null, startDrag refuses every drag.
	 */
	public ScrollView sv;
	public View mfooterView;
	public TextView mfooterViewText;
	/** 0：下拉刷新和上拉加载；1：只上拉加载 */
	public int type = 0;
	public int mRefreshState = TAP_TO_REFRESH;
	public int mfooterRefreshState = TAP_TO_REFRESH;

	private RefreshListener refreshListener;
	private RefreshRow headerView;
	private int headerHeight;
	private int touchSlop;
	private float startY;
	private int dragging = DRAG_NONE;

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		headerView = new RefreshRow(context, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		// A negative margin equal to its height keeps the header just above the visible area until
		// it is dragged.
		lp.topMargin = -headerHeight;
		addView(headerView, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 刷新或加载完成，头部和底部回到初始状态
	 */
	public void finishRefresh() {
		// Undoes the footer drag's scroll of this layout and hides the header again.
		scrollTo(0, 0);
		setHeaderTopMargin(-headerHeight);
		setHeaderState(TAP_TO_REFRESH);
		setFooterState(TAP_TO_REFRESH);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging = startDrag(ev.getY() - startY);
			// Returning true takes the rest of the gesture from the ScrollView, so later moves
			// reach onTouchEvent.
			return dragging != DRAG_NONE;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - startY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging == DRAG_NONE) {
				dragging = startDrag(dy);
			}
			if (dragging == DRAG_HEADER) {
				// The header moves half the finger distance. At density 2 the header is 100 px, so
				// dy 240 gives offset 120, margin 20 and the release state.
				int offset = Math.max(0, (int) dy / 2);
				setHeaderTopMargin(offset - headerHeight);
				setHeaderState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else if (dragging == DRAG_FOOTER) {
				int offset = Math.max(0, (int) -dy / 2);
				// Scrolls this whole layout, not sv, pulling the content up past its bottom edge.
				scrollTo(0, offset);
				setFooterState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (dragging == DRAG_HEADER) {
				// Only a real lift past the threshold, not a cancel, starts a refresh; the header
				// then stays fully shown until finishRefresh.
				if (release && mRefreshState == RELEASE_TO_REFRESH) {
					setHeaderTopMargin(0);
					setHeaderState(REFRESHING);
					notifyRefresh();
				} else {
					setHeaderTopMargin(-headerHeight);
					setHeaderState(TAP_TO_REFRESH);
				}
			} else if (dragging == DRAG_FOOTER) {
				scrollTo(0, 0);
				if (release && mfooterRefreshState == RELEASE_TO_REFRESH) {
					setFooterState(REFRESHING);
					notifyRefresh();
				} else {
					setFooterState(TAP_TO_REFRESH);
				}
			}
			dragging = DRAG_NONE;
			break;
		}
		return true;
	}

	private int startDrag(float dy) {
		if (sv == null || mRefreshState == REFRESHING || mfooterRefreshState == REFRESHING) {
			return DRAG_NONE;
		}
		// A header drag needs a downward pull with sv at its top and type not 1. A footer drag
		// needs an upward pull with a visible footer and sv at its bottom.
		if (dy > touchSlop && type != 1 && sv.getScrollY() <= 0) {
			return DRAG_HEADER;
		}
		if (dy < -touchSlop && mfooterView != null && mfooterView.getVisibility() == View.VISIBLE
				&& RefreshRow.isScrolledToBottom(sv)) {
			return DRAG_FOOTER;
		}
		return DRAG_NONE;
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.topMargin = margin;
		headerView.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mRefreshState = state;
		headerView.setState(state);
	}

	private void setFooterState(int state) {
		mfooterRefreshState = state;
		if (mfooterViewText != null) {
			RefreshRow.label(mfooterViewText, state, true);
		}
	}

	public interface RefreshListener {
		void onRefresh();
	}
}
