// Stand-in for the Baidu Map SDK's MKAddrInfo: an address (reverse-geocoding) result, which this app only receives as a listener parameter type.
package com.baidu.mapapi.search;

public class MKAddrInfo {
}
