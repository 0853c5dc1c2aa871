// Stand-in for the Baidu Map SDK's MKWalkingRouteResult: a walking route result, which this app only receives as a listener parameter type.
package com.baidu.mapapi.search;

public class MKWalkingRouteResult {
}
