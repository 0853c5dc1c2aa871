/*
 * Handles push-channel session events: each received message is cast to a string and passed to
 * HandleUtil's singleton. A closed session resets UsersUtil's session and connected flag. An
 * exception closes the session at once, which leads to that reset.
 */
package com.jalnovo.app.hrxt.util;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

/**
 * @Description: 推送通道客户端处理：收到的消息交给HandleUtil，断开后由定时器重连
 */
public class ClientHandler extends IoHandlerAdapter {

	@Override
	public void messageReceived(IoSession session, Object message) {
		// The cast requires the filter chain to deliver strings; any other type throws
		// ClassCastException.
		HandleUtil.getInstance().handleMessage((String) message);
	}

	@Override
	public void sessionClosed(IoSession session) {
		UsersUtil.session = null;
		UsersUtil.isConnected = false;
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}
}
