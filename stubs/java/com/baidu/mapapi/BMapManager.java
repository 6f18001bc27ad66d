// Stand-in for the Baidu Map SDK's BMapManager: the map engine, here only a start/stop flag
// and the location manager (which reads Android's own LocationManager).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	private final MKLocationManager locationManager;
	private boolean started;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
	}

	/**
	 * Only sets a flag, unlike the SDK, whose start launches the map engine.
	 */
	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
