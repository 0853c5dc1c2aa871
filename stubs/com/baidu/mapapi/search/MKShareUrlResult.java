// Stand-in for the Baidu Map SDK's MKShareUrlResult: a share-URL result, which this app only receives as a listener parameter type.
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
