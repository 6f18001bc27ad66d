// Stand-in for the Baidu Map SDK's MKDrivingRouteResult: the answer of a driving route search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKDrivingRouteResult {

	private final MKPlanNode start;
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		this.start = start;
		plans.add(plan);
	}

	public MKRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
