/*
 * List view with a pull-down header that triggers a refresh and a footer row shown while the next
 * page loads. The header is hidden by a negative top padding equal to its height; touch moves
 * shrink that padding, and the state moves from TAP_TO_REFRESH through PULL_TO_REFRESH and
 * RELEASE_TO_REFRESH to REFRESHING. Reaching the last row while currentPageIndex is below
 * totalPage asks the listener for the next page. The caller must call onRefreshComplete after
 * every refresh or page load to hide the header and footer again and allow the next request.
 */
package com.raltedex.utils;

import static com.raltedex.utils.RefreshRow.PULL_TO_REFRESH;
import static com.raltedex.utils.RefreshRow.REFRESHING;
import static com.raltedex.utils.RefreshRow.RELEASE_TO_REFRESH;
import static com.raltedex.utils.RefreshRow.TAP_TO_REFRESH;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、滚动到底部自动翻页的列表
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
	private OnRefreshListener onRefreshListener;
	private LinearLayout headerView;
	private ProgressBar headerProgress;
	private TextView headerText;
	private TextView headerUpdatedAt;
	private RefreshRow footerRow;
	private int headerHeight;
	private int refreshState = TAP_TO_REFRESH;
	/**
	 * Set while a page request is pending, so onScroll does not ask again; only reLoad and
	 * onRefreshComplete clear it.
	 */
	private boolean pageLoading = false;
	/**
	 * Both fields are unboxed in the onScroll comparison, so neither may be set to null; with
	 * these defaults no page is requested until setTotalPage passes a value above 1.
	 */
	private Integer currentPageIndex = 1;
	private Integer totalPage = 0;
	private float startY;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp sets the height of the header and footer rows and the pull distance past which a
		// release starts a refresh.
		headerHeight = (int) (50 * context.getResources().getDisplayMetrics().density);

		headerView = new LinearLayout(context);
		LinearLayout headerRow = new LinearLayout(context);
		headerRow.setGravity(Gravity.CENTER);
		headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		headerProgress.setVisibility(View.GONE);
		headerRow.addView(headerProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(10, 0, 0, 0);
		headerText = new TextView(context);
		headerText.setText(R.string.pull_to_refresh_pull_label);
		texts.addView(headerText);
		headerUpdatedAt = new TextView(context);
		headerUpdatedAt.setTextSize(12);
		headerUpdatedAt.setVisibility(View.GONE);
		texts.addView(headerUpdatedAt);
		headerRow.addView(texts);
		headerView.addView(headerRow, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// A negative top padding equal to the row height pushes the header fully out of view.
		headerView.setPadding(0, -headerHeight, 0, 0);
		addHeaderView(headerView, null, false);

		LinearLayout footerView = new LinearLayout(context);
		footerRow = new RefreshRow(context, true);
		footerRow.setState(REFRESHING);
		footerRow.setVisibility(View.GONE);
		footerView.addView(footerRow, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		addFooterView(footerView, null, false);

		// Registered on super, so calling setOnScrollListener on this list later would replace it
		// and stop automatic paging.
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		onRefreshListener = l;
	}

	public Integer getCurrentPageIndex() {
		return currentPageIndex;
	}

	public void setCurrentPageIndex(Integer i) {
		currentPageIndex = i;
	}

	public void setTotalPage(Integer n) {
		totalPage = n;
	}

	/**
	 * 显示刷新状态并重新加载第一页
	 */
	public void reLoad() {
		// Clears any pending page load; currentPageIndex is left unchanged.
		pageLoading = false;
		footerRow.setVisibility(View.GONE);
		headerView.setPadding(0, 0, 0, 0);
		setRefreshState(REFRESHING);
		setSelection(0);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	/**
	 * 刷新或翻页加载完成
	 * 
	 * @param updated 数据已更新，记下更新时间
	 */
	public void onRefreshComplete(boolean updated) {
		pageLoading = false;
		footerRow.setVisibility(View.GONE);
		if (updated) {
			headerUpdatedAt.setText("最后更新: "
					+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
			headerUpdatedAt.setVisibility(View.VISIBLE);
		}
		resetHeader();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Gestures are ignored while refreshing or when no listener is set, but the event still
		// reaches the list for normal scrolling.
		if (refreshState != REFRESHING && onRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - startY;
				// When the list is not at its top or the finger moved up, the start point follows
				// the finger, so a later pull is measured from there.
				if (!isAtTop() || dy <= 0) {
					startY = ev.getY();
					if (refreshState != TAP_TO_REFRESH) {
						resetHeader();
					}
					break;
				}
				// The offset is half the drag, capped at twice the header height. With a 100 px
				// header, a 150 px drag gives 75 (padding -25, PULL_TO_REFRESH), 250 px gives 125
				// (RELEASE_TO_REFRESH), and 500 px is capped at 200.
				int offset = Math.min((int) dy / 2, headerHeight * 2);
				headerView.setPadding(0, offset - headerHeight, 0, 0);
				setRefreshState(offset >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
				break;
			case MotionEvent.ACTION_UP:
				// Releasing past the threshold pins the header at full height and starts a
				// refresh; releasing short of it hides the header again.
				if (refreshState == RELEASE_TO_REFRESH) {
					headerView.setPadding(0, 0, 0, 0);
					setRefreshState(REFRESHING);
					onRefreshListener.onRefresh();
				} else if (refreshState == PULL_TO_REFRESH) {
					resetHeader();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (refreshState != TAP_TO_REFRESH) {
					resetHeader();
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private boolean isAtTop() {
		// The header is at position 0, so this holds only while it is the first child and has not
		// scrolled above the list's top padding.
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	private void resetHeader() {
		headerView.setPadding(0, -headerHeight, 0, 0);
		setRefreshState(TAP_TO_REFRESH);
	}

	private void setRefreshState(int state) {
		refreshState = state;
		headerProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		RefreshRow.label(headerText, state, false);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (onRefreshListener == null || pageLoading || refreshState == REFRESHING) {
			return;
		}
		// Header and footer are excluded, so an empty list never requests a page. With 20 rows,
		// totalItemCount is 22; if the first visible item is 15 and 7 are visible, 22 >= 22, so
		// page 2 is requested when totalPage is above 1.
		int items = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
		if (items > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& currentPageIndex < totalPage) {
			pageLoading = true;
			currentPageIndex = currentPageIndex + 1;
			footerRow.setVisibility(View.VISIBLE);
			final Integer page = currentPageIndex;
			// Posted so the listener runs after this scroll callback; the page number is captured
			// in a final local so the value sent stays fixed.
			post(new Runnable() {
				@Override
				public void run() {
					onRefreshListener.onPageChanging(page);
				}
			});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * onRefresh answers a completed pull or reLoad, and onPageChanging receives the new page
	 * number that is already stored in currentPageIndex.
	 */
	public interface OnRefreshListener {
		void onRefresh();

		void onPageChanging(Integer page);
	}
}
