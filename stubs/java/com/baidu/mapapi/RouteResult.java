// What the Baidu Map SDK's route search results share in this stand-in: the start node and the plans.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

abstract class RouteResult<P> {

	private final MKPlanNode start;
	private final List<P> plans = new ArrayList<P>();

	RouteResult(MKPlanNode start, P plan) {
		this.start = start;
		plans.add(plan);
	}

	public P getPlan(int i) {
		return plans.get(i);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
