// Stand-in for the Baidu Map SDK's MKSearch (the real one asks Baidu's servers): a driving search answers at once with a straight route from start to end.
package com.baidu.mapapi.search;

import com.baidu.mapapi.BMapManager;

public class MKSearch {
	/** Error reported when a plan node has no point. */
	private static final int ERROR_NO_POINT = 4;

	private MKSearchListener listener;
	private int drivingPolicy;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	public void setDrivingPolicy(int policy) {
		drivingPolicy = policy;
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		if (start == null || start.pt == null || end == null || end.pt == null) {
			listener.onGetDrivingRouteResult(null, ERROR_NO_POINT);
			return ERROR_NO_POINT;
		}
		listener.onGetDrivingRouteResult(new MKDrivingRouteResult(new MKRoutePlan(new MKRoute(start.pt, end.pt))), 0);
		return 0;
	}
}
