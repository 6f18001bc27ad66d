// Stand-in for the Baidu Map SDK's MKTransitRouteResult: the answer of a transit route search.
package com.baidu.mapapi;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {

	private final MKPlanNode start;
	private final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		this.start = start;
		plans.add(plan);
	}

	public MKTransitRoutePlan getPlan(int i) {
		return plans.get(i);
	}

	public MKPlanNode getStart() {
		return start;
	}
}
