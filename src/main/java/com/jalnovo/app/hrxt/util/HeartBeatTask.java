/*
 * Timer task that, only when a session exists and is connected, writes a JSON heartbeat frame with
 * msgid 2 whose terminal id is "7" plus the remembered user id. If UsersUtil holds no usable id,
 * it asks NetworkHandler for the last user and caches that id in UsersUtil before sending. Errors
 * are printed, not thrown.
 */
package com.jalnovo.app.hrxt.util;

import android.util.Log;

import java.util.TimerTask;

/**
 * @Description: 心跳定时任务
 */
public class HeartBeatTask extends TimerTask {

	@Override
	public void run() {
		try{
			if(null!=UsersUtil.session&&UsersUtil.session.isConnected()){
				StringBuffer buffer = new StringBuffer();
				NetworkHandler nh = NetworkHandler.getInstance();
				// Empty and "0" both count as no id; for example, id 123 becomes terminal "7123".
				if(UsersUtil.rememberId!=null&&!UsersUtil.rememberId.equals("")&&!UsersUtil.rememberId.equals("0")){
					String loginId = "7"+UsersUtil.rememberId;
					buffer.append("{\"msgid\":2,\"subpacket\":0,\"encryption\":0,\"bodysize\":0,\"terminal\":\""+loginId+"\",\"seq\":1}");
					Log.i("mina....heart............", buffer.toString());
					UsersUtil.session.write(buffer.toString());
				}else{
					String rememberId = nh.findLastUsers();
					if(rememberId!=null&&!rememberId.equals("")&&!rememberId.equals("0")){
						UsersUtil.rememberId = rememberId;
						String loginId = "7"+rememberId;
						buffer.append("{\"msgid\":2,\"subpacket\":0,\"encryption\":0,\"bodysize\":0,\"terminal\":\""+loginId+"\",\"seq\":1}");
						Log.i("mina....heart............", buffer.toString());
						UsersUtil.session.write(buffer.toString());
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
