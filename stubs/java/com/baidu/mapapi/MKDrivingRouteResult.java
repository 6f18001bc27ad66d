// Stand-in for the Baidu Map SDK's MKDrivingRouteResult: the answer of a driving route search.
package com.baidu.mapapi;

public class MKDrivingRouteResult extends RouteResult<MKRoutePlan> {

	MKDrivingRouteResult(MKPlanNode start, MKRoutePlan plan) {
		super(start, plan);
	}
}
