// Stand-in for the Baidu Map SDK's Overlay: the base of everything a MapView's overlay list holds.
package com.baidu.mapapi.map;

public class Overlay {
}
