// Stand-in for the Baidu Map SDK's RouteOverlay: draws a driving or walking route as a line.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

public class RouteOverlay extends Overlay {

	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute r) {
		route = r;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && route != null) {
			route.draw(canvas, mapView);
		}
	}
}
