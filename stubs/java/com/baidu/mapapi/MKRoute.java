// Stand-in for the Baidu Map SDK's MKRoute: one route, here the straight line through its points.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class MKRoute {

	private final List<GeoPoint> points;

	MKRoute(GeoPoint... points) {
		this.points = new ArrayList<GeoPoint>();
		for (GeoPoint p : points) {
			this.points.add(p);
		}
	}

	void draw(Canvas canvas, MapView mapView) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(4);
		Point prev = null;
		for (GeoPoint p : points) {
			Point at = mapView.getProjection().toPixels(p, null);
			if (prev != null) {
				canvas.drawLine(prev.x, prev.y, at.x, at.y, paint);
			}
			prev = at;
		}
	}
}
