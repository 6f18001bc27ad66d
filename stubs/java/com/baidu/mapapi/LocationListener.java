// Stand-in for the Baidu Map SDK's LocationListener (location callback interface).
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {

	void onLocationChanged(Location location);
}
