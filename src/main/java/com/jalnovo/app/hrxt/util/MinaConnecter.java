/*
 * Connects to the server over MINA and reuses a live session when there is one. Otherwise it
 * replaces the connector, waits for the connect and stores the session in UsersUtil. The reconnect
 * and heartbeat timers are started on success and on failure.
 */
package com.jalnovo.app.hrxt.util;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * @Description: 连接服务端
 */
public class MinaConnecter {
	public static void connect(){
		if(UsersUtil.session!=null && UsersUtil.session.isConnected()){
			UsersUtil.isConnected = true;
		}else{
			try {
				UsersUtil.isConnected = false;
				if(UsersUtil.minaConnector!=null){
					UsersUtil.minaConnector.dispose();//会话已断开的旧连接器
				}
				UsersUtil.minaConnector = new NioSocketConnector();
				// 1024*128 gives a read buffer of 131072 bytes.
				UsersUtil.minaConnector.getSessionConfig().setReadBufferSize(1024*128);
				DssPrefixedStringCodecFactory factory = new DssPrefixedStringCodecFactory(Charset.forName("GBK"));
				UsersUtil.minaConnector.getFilterChain().addLast("codec", new ProtocolCodecFilter(factory));
				UsersUtil.minaConnector.setHandler(new ClientHandler());
				// The host comes from the "hrxt.server" system property, else the default; the
				// port is fixed.
				String ip = System.getProperty("hrxt.server", "203.0.113.10");
				int port = 6002;
				UsersUtil.future = UsersUtil.minaConnector.connect(new InetSocketAddress(ip, port));
				// Blocks the calling thread until the attempt finishes.
				UsersUtil.future.awaitUninterruptibly();
				UsersUtil.session = UsersUtil.future.getSession();
				UsersUtil.startTimerConnectSvr();
				UsersUtil.startHeartBeat();
			} catch (Exception e) {
				if(UsersUtil.minaConnector!=null){
					UsersUtil.minaConnector.dispose();
				}
				UsersUtil.minaConnector = null;
				UsersUtil.startTimerConnectSvr();//连接失败也由定时器重连
				UsersUtil.startHeartBeat();
			}
		}
		
	}
}
