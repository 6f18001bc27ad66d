// Stand-in for the Baidu Map SDK's MKSearch: answers through its listener on the main looper,
// without a network. A reverse geocode names a point by its coordinates; a route search
// answers with one plan holding the straight route from the start node to the end node.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

public class MKSearch {

	private static final int OK = 0;
	private static final int FAILED = -1;

	private MKSearchListener listener;
	private Handler handler;

	public boolean init(BMapManager m, MKSearchListener l) {
		listener = l;
		handler = new Handler(Looper.getMainLooper());
		return l != null;
	}

	public int reverseGeocode(final GeoPoint p) {
		if (listener == null || p == null) {
			return FAILED;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.geoPt = p;
		info.strAddr = String.format(Locale.US, "%.6f,%.6f", p.getLatitudeE6() / 1e6,
				p.getLongitudeE6() / 1e6);
		final MKSearchListener l = listener;
		return answer(() -> l.onGetAddrResult(info, OK));
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (!canRoute(start, end)) {
			return FAILED;
		}
		final MKDrivingRouteResult res = new MKDrivingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		final MKSearchListener l = listener;
		return answer(() -> l.onGetDrivingRouteResult(res, OK));
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		if (!canRoute(start, end)) {
			return FAILED;
		}
		final MKTransitRouteResult res = new MKTransitRouteResult(start,
				new MKTransitRoutePlan(new MKRoute(start.pt, end.pt)));
		final MKSearchListener l = listener;
		return answer(() -> l.onGetTransitRouteResult(res, OK));
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (!canRoute(start, end)) {
			return FAILED;
		}
		final MKWalkingRouteResult res = new MKWalkingRouteResult(start,
				new MKRoutePlan(new MKRoute(start.pt, end.pt)));
		final MKSearchListener l = listener;
		return answer(() -> l.onGetWalkingRouteResult(res, OK));
	}

	private int answer(Runnable r) {
		handler.post(r);
		return OK;
	}

	private boolean canRoute(MKPlanNode start, MKPlanNode end) {
		return listener != null && start != null && end != null && start.pt != null
				&& end.pt != null;
	}
}
