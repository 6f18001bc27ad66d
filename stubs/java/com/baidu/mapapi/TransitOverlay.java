// Stand-in for the Baidu Map SDK's TransitOverlay: draws a transit plan as a line.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;

public class TransitOverlay extends Overlay {

	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan p) {
		plan = p;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow && plan != null && plan.route != null) {
			plan.route.draw(canvas, mapView);
		}
	}
}
