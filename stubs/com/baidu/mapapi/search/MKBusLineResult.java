// Stand-in for the Baidu Map SDK's MKBusLineResult: a bus-line result, which this app only receives as a listener parameter type.
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
