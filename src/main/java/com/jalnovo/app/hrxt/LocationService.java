/*
 * Toggles location tracking with each start command, using the location client held by the
 * application and configuring it for one-minute, network-first updates.
 */
package com.jalnovo.app.hrxt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService extends Service {
	/**
	 * Interval between location scans in milliseconds: 1000 * 60 = 60000, one minute.
	 */
	private static final int UPDATE_TIME = 1000 * 60;
	/**
	 * Flipped on every onStart call, so alternate start commands switch updates on and off.
	 */
	private boolean mIsStart;
	private LocationClientOption option;
	private LocationClient mLocClient;
		
	
	public IBinder onBind(Intent intent){
		return null;
	}
	
	public void onCreate(){
		super.onCreate();
		option = new LocationClientOption();
		mIsStart = false;
	}
	
	public void onStart(Intent intent, int startId){
		super.onStart(intent, startId);
		mLocClient = ((HrxtApplication)getApplication()).mLocationClient;
		mLocClient.start();
		if(mIsStart == false){
			setLocationOption();
			mLocClient.start();
			mIsStart = true;
			setLocationOption();
			mLocClient.requestLocation();
		}else{
			mLocClient.stop();
			mIsStart = false;
		}
	}
	
	/**
	 * 设置相关参数
	 */

	public void setLocationOption() {
		option.setOpenGps(false);
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		option.setScanSpan(UPDATE_TIME);
		option.disableCache(true);
		// 网络定位优先
		option.setPriority(LocationClientOption.NetWorkFirst); 
		// The options take effect only once handed to the client, and this needs mLocClient, which
		// onStart assigns first.
		mLocClient.setLocOption(option);
	}
}
