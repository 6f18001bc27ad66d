/*
 * Builds the row shown above or below a pull area: a small spinner plus a label, both driven by
 * the four state codes. The static helpers let other containers reuse the label text and the
 * bottom-edge test without owning a row.
 */
package com.raltedex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltedex.o2o.cqcsdz.R;

/**
 * 下拉刷新的头部或上拉加载的底部：小进度圈和提示文字，随状态变化
 * 状态：1 未拉动，2 正在拉，3 可松开，4 正在刷新/加载
 */
public class RefreshRow extends LinearLayout {
	public static final int TAP_TO_REFRESH = 1;
	public static final int PULL_TO_REFRESH = 2;
	public static final int RELEASE_TO_REFRESH = 3;
	public static final int REFRESHING = 4;

	private boolean footer;
	private ProgressBar progress;
	private TextView text;

	public RefreshRow(Context context, boolean footer) {
		super(context);
		this.footer = footer;
		setGravity(Gravity.CENTER);
		progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progress);
		text = new TextView(context);
		text.setPadding(10, 0, 0, 0);
		addView(text);
		setState(TAP_TO_REFRESH);
	}

	public void setState(int state) {
		// The spinner shows only while REFRESHING; states 1 to 3 differ only by label.
		progress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		label(text, state, footer);
	}

	/** ScrollView已滚到底部 */
	public static boolean isScrolledToBottom(ScrollView sv) {
		// With no content there is nothing to scroll, so it counts as being at the bottom.
		if (sv.getChildCount() == 0) {
			return true;
		}
		// For example, scrollY 400 plus height 800 reaches a 1200-tall child, so this returns
		// true.
		return sv.getScrollY() + sv.getHeight() >= sv.getChildAt(0).getHeight();
	}

	/** 头部（下拉）或底部（上拉）在该状态下的提示文字 */
	public static void label(TextView text, int state, boolean footer) {
		if (state == RELEASE_TO_REFRESH) {
			if (footer) {
				text.setText("松开加载更多");
			} else {
				text.setText(R.string.pull_to_refresh_release_label);
			}
		} else if (state == REFRESHING) {
			// The footer flag picks footer or header wording for the same state, so one method
			// serves both rows.
			text.setText(footer ? R.string.pull_to_refresh_footer_label : R.string.pull_to_refresh_refreshing_label);
		} else {
			text.setText(footer ? R.string.pull_to_refresh_footer_pull_label : R.string.pull_to_refresh_pull_label);
		}
	}
}
