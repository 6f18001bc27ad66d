// Stand-in for the Baidu Map SDK's MapView: a ViewGroup that keeps a centre and zoom level,
// draws no map of its own, only its overlays and child views (placed at their GeoPoints),
// and hands taps to its overlays.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 19;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			// Latitude is scaled linearly with the same factor as longitude here, unlike the SDK's
			// Mercator projection, so points far from the centre do not land where the SDK would
			// put them.
			double scale = pixelsPerE6();
			out.x = (int) Math.round(getWidth() / 2.0
					+ (in.getLongitudeE6() - center.getLongitudeE6()) * scale);
			out.y = (int) Math.round(getHeight() / 2.0
					- (in.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerE6();
			return new GeoPoint((int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale),
					(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale));
		}
	};
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 12;
	private boolean builtInZoomControls;
	private boolean drawOverlayWhenZooming;
	private float downX;
	private float downY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * Only stores the flag: this stub shows no zoom controls, unlike the SDK, which adds zoom
	 * buttons when this is true.
	 */
	public void setBuiltInZoomControls(boolean b) {
		builtInZoomControls = b;
	}

	public void setDrawOverlayWhenZooming(boolean b) {
		drawOverlayWhenZooming = b;
	}

	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public int getLatitudeSpan() {
		return (int) Math.round(getHeight() / pixelsPerE6());
	}

	public int getLongitudeSpan() {
		return (int) Math.round(getWidth() / pixelsPerE6());
	}

	void moveTo(GeoPoint p, int z) {
		if (p != null) {
			center = p;
		}
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
		requestLayout();
		invalidate();
	}

	private double pixelsPerE6() {
		return 256.0 * Math.pow(2, zoom) / 360.0 / 1e6;
	}

	private GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerE6();
		return new GeoPoint(
				(int) Math.round(center.getLatitudeE6() - (y - getHeight() / 2.0) / scale),
				(int) Math.round(center.getLongitudeE6() + (x - getWidth() / 2.0) / scale));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int x = 0;
			int y = 0;
			int alignment = LayoutParams.TOP_LEFT;
			ViewGroup.LayoutParams p = child.getLayoutParams();
			if (p instanceof LayoutParams) {
				LayoutParams mp = (LayoutParams) p;
				alignment = mp.alignment;
				if (mp.point != null) {
					Point at = projection.toPixels(mp.point, null);
					x = at.x;
					y = at.y;
				}
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int hg = alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vg = alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int left = hg == Gravity.CENTER_HORIZONTAL ? x - w / 2 : hg == Gravity.RIGHT ? x - w : x;
			int top = vg == Gravity.CENTER_VERTICAL ? y - h / 2 : vg == Gravity.BOTTOM ? y - h : y;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			if (o != null) {
				o.draw(canvas, this, false);
			}
		}
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Only a tap, with movement within the touch slop, is acted on; dragging does not pan the
		// map here as it does in the SDK's MapView.
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = e.getX();
			downY = e.getY();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(e.getX() - downX) <= slop && Math.abs(e.getY() - downY) <= slop) {
				GeoPoint p = fromPixels((int) e.getX(), (int) e.getY());
				List<Overlay> list = new ArrayList<Overlay>(overlays);
				for (int i = list.size() - 1; i >= 0; i--) {
					if (list.get(i) != null && list.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		final GeoPoint point;
		final int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
