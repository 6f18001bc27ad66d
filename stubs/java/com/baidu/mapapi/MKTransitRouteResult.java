// Stand-in for the Baidu Map SDK's MKTransitRouteResult: the answer of a transit route search.
package com.baidu.mapapi;

public class MKTransitRouteResult extends RouteResult<MKTransitRoutePlan> {

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
		super(start, plan);
	}
}
