// Stand-in for the Baidu Map SDK's MKWalkingRouteResult: the answer of a walking route search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKWalkingRouteResult {

	private final MKPlanNode start;
	private final List<MKRoutePlan> plans = new ArrayList<MKRoutePlan>();

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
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
