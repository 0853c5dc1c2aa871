// Stand-in for the Baidu Map SDK's MKPoiResult: a POI search result, which this app only receives as a listener parameter type.
package com.baidu.mapapi.search;

public class MKPoiResult {
}
