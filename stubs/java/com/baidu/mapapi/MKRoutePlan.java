// Stand-in for the Baidu Map SDK's MKRoutePlan: a driving or walking plan made of routes.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKRoutePlan {

	private final List<MKRoute> routes = new ArrayList<MKRoute>();

	MKRoutePlan(MKRoute route) {
		routes.add(route);
	}

	public MKRoute getRoute(int i) {
		return routes.get(i);
	}
}
