package com.raltedex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片翻页指示器：每页一个圆点，当前页高亮
 */
public class PageIndicatorView extends View {
	private int totalPage = 0;
	private int currentPage = 0;
	private Paint paint;
	private float radius;
	private float space;

	public PageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3 * density;
		space = 12 * density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
		if (currentPage >= totalPage) {
			currentPage = 0;
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentPage(int currentPage) {
		if (currentPage < 0 || currentPage >= totalPage) {
			return;
		}
		this.currentPage = currentPage;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (space * Math.max(totalPage, 1)) + getPaddingLeft() + getPaddingRight();
		int h = (int) (radius * 4) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (totalPage <= 0) {
			return;
		}
		float x = (getWidth() - space * (totalPage - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < totalPage; i++) {
			paint.setColor(i == currentPage ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * space, y, radius, paint);
		}
	}
}
