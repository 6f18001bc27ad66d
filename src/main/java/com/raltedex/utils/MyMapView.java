/*
 * Map view that reports changes of center or zoom. After each layout pass it posts one deferred
 * check, which derives the center from the projection and compares it and the zoom with the last
 * reported pair. On a change it passes both pairs and the visible bounds, computed from the spans,
 * to the listener.
 */
package com.raltedex.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Projection;

/**
 * 地图视图：中心点或缩放级别改变后，通知监听器新的中心、缩放和可见区域的边界
 */
public class MyMapView extends MapView {
	/** 求中心点时用的远处参考点（微度） */
	private static final int PROBE_E6 = 10000000;

	private OnChangeListener onChangeListener;
	/**
	 * Last reported center and zoom. They are null and 0 until the first notification, and those
	 * are the oldCenter and oldZoom the listener receives that first time.
	 */
	private GeoPoint lastCenter;
	private int lastZoom;
	private final Runnable checkChange = new Runnable() {
		@Override
		public void run() {
			notifyChange();
		}
	};

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangeListener(OnChangeListener l) {
		onChangeListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Removing any pending check before posting collapses several layouts into a single check,
		// which runs after layout has finished.
		removeCallbacks(checkChange);
		post(checkChange);
	}

	private void notifyChange() {
		GeoPoint center = getMapCenter();
		int zoom = getZoomLevel();
		// A null center means the projection gave no usable scale; nothing is sent and the last
		// values stay as they were.
		if (center == null || (center.equals(lastCenter) && zoom == lastZoom)) {
			return;
		}
		GeoPoint oldCenter = lastCenter;
		int oldZoom = lastZoom;
		lastCenter = center;
		lastZoom = zoom;
		if (onChangeListener != null) {
			// Spans are in micro-degrees: center latitude 29,560,000 with a span of 20,000 gives
			// top 29,570,000 and bottom 29,550,000, and left and right longitudes are worked out
			// the same way.
			int latHalf = getLatitudeSpan() / 2;
			int lonHalf = getLongitudeSpan() / 2;
			onChangeListener.onChange(this, center, oldCenter, zoom, oldZoom,
					center.getLatitudeE6() + latHalf, center.getLatitudeE6() - latHalf,
					center.getLongitudeE6() - lonHalf, center.getLongitudeE6() + lonHalf);
		}
	}

	/**
	 * 视图中心对应的经纬度：经度由投影的两个参考点换算，纬度由投影反算
	 */
	private GeoPoint getMapCenter() {
		Projection projection = getProjection();
		Point origin = projection.toPixels(new GeoPoint(0, 0), null);
		Point far = projection.toPixels(new GeoPoint(PROBE_E6, PROBE_E6), null);
		// Pixels per micro-degree between the two probe points; the y difference is reversed
		// because screen y grows downward. scaleY is used only in the zero check below.
		double scaleX = (far.x - origin.x) / (double) PROBE_E6;
		double scaleY = (origin.y - far.y) / (double) PROBE_E6;
		if (scaleX == 0 || scaleY == 0) {
			return null;
		}
		// Treats x as linear in longitude: with origin.x = -1000 and scaleX = 0.0001 on a
		// 480-pixel-wide view, (240 + 1000) / 0.0001 gives 12,400,000.
		int lon = (int) Math.round((getWidth() / 2.0 - origin.x) / scaleX);
		int lat = projection.fromPixels(getWidth() / 2, getHeight() / 2).getLatitudeE6();
		return new GeoPoint(lat, lon);
	}

	public interface OnChangeListener {
		void onChange(MapView view, GeoPoint newCenter, GeoPoint oldCenter, int newZoom,
				int oldZoom, int latitudeT, int latitudeB, int longitudeL, int longitudeR);
	}
}
