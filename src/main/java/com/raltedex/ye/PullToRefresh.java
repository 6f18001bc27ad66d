/*
 * Adds pull-down refresh and pull-up load-more to an existing ScrollView. It inserts a header at
 * the top of the content layout and a footer row at its end, then listens to the ScrollView's
 * touches. onTouch picks the top or bottom edge on the first move past the touch slop, drives the
 * header padding or footer label while dragging, and on lift switches to REFRESHING and calls the
 * listener with this puller. New drags wait until finshRefresh resets both sides, or
 * setFooterUpdatingComplete resets the footer.
 */
package com.raltedex.ye;

import static com.raltedex.utils.RefreshRow.PULL_TO_REFRESH;
import static com.raltedex.utils.RefreshRow.REFRESHING;
import static com.raltedex.utils.RefreshRow.RELEASE_TO_REFRESH;
import static com.raltedex.utils.RefreshRow.TAP_TO_REFRESH;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.raltedex.utils.RefreshRow;

/**
 * ScrollView的下拉刷新、上拉加载更多：头部和底部加在ScrollView的内容布局里
 */
public class PullToRefresh implements View.OnTouchListener {
	private static final int DRAG_NONE = 0;
	private static final int DRAG_HEADER = 1;
	private static final int DRAG_FOOTER = 2;

	private ScrollView sv;
	private OnUpdatingListener updatingListener;
	/**
	 * A wrapper whose top padding slides the fixed-height row in and out: -headerHeight hides it
	 * and 0 shows it fully.
	 */
	private LinearLayout header;
	private RefreshRow headerRow;
	private RefreshRow footer;
	private int headerHeight;
	private int touchSlop;
	private int headerState = TAP_TO_REFRESH;
	private int footerState = TAP_TO_REFRESH;
	/**
	 * -1 marks that no start is recorded, so a move that finds it takes its own Y as the start.
	 */
	private float startY = -1;
	private int dragging = DRAG_NONE;

	public PullToRefresh(ScrollView sv, LinearLayout inner, Context context) {
		this.sv = sv;
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		header = new LinearLayout(context);
		headerRow = new RefreshRow(context, false);
		header.addView(headerRow, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		inner.addView(header, 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		footer = new RefreshRow(context, true);
		inner.addView(footer, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));

		setHeaderState(TAP_TO_REFRESH);
		setFooterState(TAP_TO_REFRESH);
		sv.setOnTouchListener(this);
	}

	public void setOnHeaderUpdatingListener(OnUpdatingListener l) {
		updatingListener = l;
	}

	/**
	 * 底部加载完成（或已是最后一页）
	 */
	public void setFooterUpdatingComplete() {
		setFooterState(TAP_TO_REFRESH);
	}

	/**
	 * 刷新或加载完成，头部和底部回到初始状态
	 */
	public void finshRefresh() {
		setHeaderState(TAP_TO_REFRESH);
		setFooterState(TAP_TO_REFRESH);
	}

	/**
	 * 回到顶部，显示刷新状态并重新加载
	 */
	public void reload() {
		// Scrolls to the top so the fully shown header is visible, then fires the header callback
		// just as a pull would.
		sv.scrollTo(0, 0);
		startHeaderUpdating();
	}

	/**
	 * 放在ScrollView里的ListView按全部子项的高度展开
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
		// Before layout the width is 0 or less, so the items are then measured with an unbounded
		// width.
		int widthSpec = width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			// For example, three 40 px items with a 1 px divider give 120 + 2 = 122, plus the top
			// and bottom padding.
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = DRAG_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Breaking here returns false, so the ScrollView keeps scrolling normally while a
			// refresh or load runs.
			if (headerState == REFRESHING || footerState == REFRESHING) {
				break;
			}
			if (startY < 0) {
				startY = ev.getY();
			}
			float dy = ev.getY() - startY;
			if (dragging == DRAG_NONE) {
				boolean top = sv.getScrollY() <= 0;
				boolean bottom = RefreshRow.isScrolledToBottom(sv);
				if (top && dy > touchSlop) {
					dragging = DRAG_HEADER;
				} else if (bottom && dy < -touchSlop) {
					dragging = DRAG_FOOTER;
				} else {
					// In the middle of the content the start follows the finger, so once an edge
					// is reached the pull is measured from there rather than from the first touch.
					if (!top && !bottom) {
						startY = ev.getY();
					}
					break;
				}
			}
			if (dragging == DRAG_HEADER) {
				// The padding moves half the finger distance, as offset - headerHeight. At density
				// 2 the header is 100 px, so dy 240 leaves padding 20 and reaches the release
				// state.
				int offset = Math.max(0, (int) dy / 2);
				header.setPadding(0, offset - headerHeight, 0, 0);
				setHeaderState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			} else {
				// The footer itself does not move; only its label follows the pull distance.
				int offset = Math.max(0, (int) -dy / 2);
				setFooterState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
			}
			// Consuming the move stops the ScrollView from scrolling while the header or footer is
			// dragged.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (dragging == DRAG_HEADER) {
				if (release && headerState == RELEASE_TO_REFRESH) {
					startHeaderUpdating();
				} else {
					setHeaderState(TAP_TO_REFRESH);
				}
			} else if (dragging == DRAG_FOOTER) {
				if (release && footerState == RELEASE_TO_REFRESH) {
					setFooterState(REFRESHING);
					if (updatingListener != null) {
						updatingListener.onFooterUpdating(this);
					}
				} else {
					setFooterState(TAP_TO_REFRESH);
				}
			}
			dragging = DRAG_NONE;
			startY = -1;
			break;
		}
		return false;
	}

	private void startHeaderUpdating() {
		setHeaderState(REFRESHING);
		if (updatingListener != null) {
			updatingListener.onHeaderUpdating(this);
		}
	}

	private void setHeaderState(int state) {
		headerState = state;
		// The pull and release states leave the padding to onTouch, which sets it on each move.
		if (state == TAP_TO_REFRESH) {
			header.setPadding(0, -headerHeight, 0, 0);
		} else if (state == REFRESHING) {
			header.setPadding(0, 0, 0, 0);
		}
		headerRow.setState(state);
	}

	private void setFooterState(int state) {
		footerState = state;
		footer.setState(state);
	}

	public interface OnUpdatingListener {
		void onHeaderUpdating(PullToRefresh puller);

		void onFooterUpdating(PullToRefresh puller);
	}
}
