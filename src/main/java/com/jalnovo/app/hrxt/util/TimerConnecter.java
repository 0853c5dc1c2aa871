/*
 * Timer task that calls MinaConnecter.connect on each scheduled run.
 */
package com.jalnovo.app.hrxt.util;

import java.util.TimerTask;

/**
 * @Description: 定时重连服务端
 */
public class TimerConnecter extends TimerTask {
	@Override
	public void run(){
		MinaConnecter.connect();
	}
}
