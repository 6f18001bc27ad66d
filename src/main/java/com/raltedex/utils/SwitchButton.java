/*
 * Draws a pill-shaped two-way toggle itself. The checked flag picks which half is filled and which
 * label is white. Each click flips the flag, redraws, and passes the name given at registration to
 * the listener if one is set.
 */
package com.raltedex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 最热/最新切换按钮：选中（checked）为最热，点击切换并通知监听器
 */
public class SwitchButton extends View {
	private static final int COLOR_ON = 0xFFE8541E;
	private boolean nowChoose = false;
	private String strName;
	private OnChangedListener changedListener;
	private Paint paint;
	private RectF rect = new RectF();
	/**
	 * Screen density, used to turn the dp sizes for the text and the default size into pixels.
	 */
	private float density;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(14 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		setClickable(true);
	}

	/**
	 * The name comes back unchanged in each callback, so one listener can serve several buttons.
	 */
	public void SetOnChangedListener(String name, OnChangedListener l) {
		strName = name;
		changedListener = l;
	}

	/**
	 * Changes the look without calling the listener, unlike a click.
	 */
	public void setChecked(boolean checked) {
		nowChoose = checked;
		invalidate();
	}

	@Override
	public boolean performClick() {
		nowChoose = !nowChoose;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(strName, nowChoose);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 100x30 dp (200x60 px at density 2) unless the parent's spec forces another
		// size.
		setMeasuredDimension(resolveSize((int) (100 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 选中的一半
		paint.setColor(COLOR_ON);
		// Checked fills the left half and unchecked the right; both use radius h/2, so the outer
		// ends stay round.
		rect.set(nowChoose ? 0 : w / 2, 0, nowChoose ? w / 2 : w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setStyle(Paint.Style.FILL);
		// Ascent is negative, so this centers the text vertically: h 60, ascent -26 and descent 7
		// give 30 + 9.5 = 39.5.
		float y = h / 2 - (paint.descent() + paint.ascent()) / 2;
		paint.setColor(nowChoose ? Color.WHITE : Color.GRAY);
		canvas.drawText("最热", w / 4, y, paint);
		paint.setColor(nowChoose ? Color.GRAY : Color.WHITE);
		canvas.drawText("最新", w * 3 / 4, y, paint);
	}

	public interface OnChangedListener {
		void OnChanged(String strName, boolean CheckState);
	}
}
