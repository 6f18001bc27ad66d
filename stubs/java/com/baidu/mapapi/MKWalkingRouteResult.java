// Stand-in for the Baidu Map SDK's MKWalkingRouteResult: the answer of a walking route search.
package com.baidu.mapapi;

public class MKWalkingRouteResult extends RouteResult<MKRoutePlan> {

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		super(start, plan);
	}
}
