/*
 * Shows the splash layout, then a worker thread waits about three seconds and posts a step-10000
 * message to a handler on the UI thread. The handler opens the database through the shared
 * NetworkHandler and clears the login flags when openDB returns 1. It then starts LocationService
 * if it is not running and leaves for IndexSlide on a first run, or for Main otherwise.
 */
package com.jalnovo.app.hrxt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnovo.app.hrxt.util.NetworkHandler;

public class SplashScreen extends Activity {
	private Thread startThread;
	public NetworkHandler nh=null;
	public ProgressDialog pBar;
	/**
	 * The handler is created while fields initialise on the UI thread, so handleMessage runs
	 * there. nh is already set because onCreate assigns it before starting the worker.
	 */
	private Handler handler = new Handler(){  
	    public void handleMessage(Message msg) {   
	    	int resultCount = nh.openDB();
			// A result of 1 resets isLogin to false and forces first_time to true, which sends the
			// branch below to IndexSlide.
			if(resultCount == 1){
				SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
						MODE_PRIVATE);
				SharedPreferences.Editor edit = pre.edit();
				edit.putBoolean("isLogin", false);
				edit.putBoolean("first_time", true);
				edit.commit();
			}
			// A missing step reads as -1 and only dismisses pBar; 10000 means done, and any other
			// value sets the progress.
			int nStep = msg.getData().getInt("step", -1);
			if (nStep == -1) {
				pBar.dismiss();
			} else if (nStep == 10000) {
				   SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt",
							MODE_PRIVATE);
					// If first_time is absent it defaults to true.
					boolean isFirst = pre.getBoolean("first_time", true );
					if(isFirst){
						boolean isRun=nh.isServiceRunning(SplashScreen.this,LocationService.class.getName());
						if(!isRun){
							Intent i = new Intent(SplashScreen.this, LocationService.class);
							startService(i);
						}
						Intent intent = new Intent();
						intent.setClass(SplashScreen.this, IndexSlide.class);
						startActivity(intent);
						startThread.interrupt();
						finish();
					}else{
						boolean isRun=nh.isServiceRunning(SplashScreen.this,LocationService.class.getName());
						if(!isRun){
							Intent i = new Intent(SplashScreen.this, LocationService.class);
							startService(i);
						}
						startThread.interrupt();
						gotoMain();
					}
			} else {
				pBar.setProgress(nStep);
			}	    
        }
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nh=NetworkHandler.getInstance();
        nh.SetActivityContext(this);
        setContentView(R.layout.splashscreen);
        MyThread m = new MyThread();
		startThread = new Thread(m);
		startThread.start(); 
    }
    private void gotoMain() {
    	saveExit();
		Intent mainIntent = new Intent(this, Main.class);
		startActivity(mainIntent);
		finish();
    	
	}
	class MyThread implements Runnable {
		@Override
		public void run() {
			try {  
	            // An interrupt during the sleep only prints a trace; the message is still sent, so
	            // navigation always happens.
	            Thread.sleep(3000); // sleep 3 seconds
	        } catch (InterruptedException e) {  
	            e.printStackTrace();  
	        }  
			Message message = new Message(); 
        	message.what =10000;
        	Bundle bl = new Bundle();
        	bl.putInt("step",10000);
        	message.setData(bl);
        	handler.sendMessage(message);
		}
	}
	/**
	 * Stores isExit as the string "true", not a boolean.
	 */
	public void saveExit() {
		SharedPreferences pre = getSharedPreferences("com.jalnovo.app.hrxt", MODE_PRIVATE);
		SharedPreferences.Editor edit = pre.edit();
		edit.putString("isExit", "true");
		edit.commit();
	}
}
