package com.jalnovo.app.hrxt;

import android.os.Handler;
import android.os.Message;

/**
 * Listening to an asynchronous task,perform the resultant callback processing
 *
 */
public class AsyncHandler extends Handler{
	public static final int CALLBACK = 1;
	//The return value of an asynchronous task
	public Object result;
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case CALLBACK:
			OnResult(this.result);
		}
	}
	
	public void OnResult(Object result){
		
	}
}
