// Stand-in for the Baidu Map SDK's MKLocationManager: the device's position is the newest fix
// that Android's LocationManager knows from its GPS or network provider.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MKLocationManager {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER,
			LocationManager.NETWORK_PROVIDER };

	private final Context context;

	MKLocationManager(Context context) {
		Context app = context == null ? null : context.getApplicationContext();
		this.context = app != null ? app : context;
	}

	public Location getLocationInfo() {
		if (context == null) {
			return null;
		}
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : PROVIDERS) {
			Location l;
			try {
				l = lm.getLastKnownLocation(provider);
			} catch (RuntimeException e) {
				// no permission or no such provider
				l = null;
			}
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}
}
