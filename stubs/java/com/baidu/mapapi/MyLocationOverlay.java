// Stand-in for the Baidu Map SDK's MyLocationOverlay: the "my location" layer; it only keeps
// its on/off switches and draws nothing.
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {

	private boolean myLocationEnabled;
	private boolean compassEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		myLocationEnabled = true;
		return true;
	}

	public void disableMyLocation() {
		myLocationEnabled = false;
	}

	public boolean enableCompass() {
		compassEnabled = true;
		return true;
	}

	public void disableCompass() {
		compassEnabled = false;
	}
}
