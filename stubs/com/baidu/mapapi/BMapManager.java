// Stand-in for the Baidu Map SDK's BMapManager (the real one loads the native engine and checks the key): init always succeeds.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
