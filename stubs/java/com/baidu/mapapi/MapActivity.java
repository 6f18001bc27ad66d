// Stand-in for the Baidu Map SDK's MapActivity: an Activity that hosts a MapView.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();

	public boolean initMapActivity(BMapManager m) {
		return m != null;
	}
}
