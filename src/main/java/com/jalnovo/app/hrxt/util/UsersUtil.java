/*
 * Holds app-wide static state: connection objects, user and car data, locations, GBK codecs and
 * the reconnect and heartbeat timers. Each start method creates its timer only once. Their flags
 * are never cleared here, so later calls do nothing.
 */
package com.jalnovo.app.hrxt.util;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalnovo.app.hrxt.model.CarInfo;
import com.jalnovo.app.hrxt.model.UserInfo;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.session.IoSession;

/**
 * @Description: 全局状态与定时任务
 */
public class UsersUtil {
	public static boolean isConnected = false;//判断是否连接
	public static IoConnector minaConnector = null;//服务连接器
	public static ConnectFuture future = null;
	public static IoSession session = null;//mina会话
	/**
	 * Set by startTimerConnectSvr so only one reconnect timer is created.
	 */
	public static boolean isConnTimer = false;//防止多个timer
	public static boolean isHeartBeat = false;
	public static boolean userSession = false;
	public static String rememberId = null;//保持会话登入的用户id
	//百度位置定位相关
	public static String lat="";
	public static String lon="";
	public static String localName="";
	public static String localAddress="";
	public static GeoPoint point = null;//百度坐标转换
	
	
	/* 车子位置信息 实时获取 */
	public static String locLat="";									//车子GPS纬度
	public static String locLon="";		 							//车子GPS经度
	public static String locTime="";		 						//车子上传时间
	/* 用户信息 */
	public static UserInfo userInfo=new UserInfo();
	/* 车辆信息 */
	public static List<CarInfo> carList=new ArrayList<CarInfo>();
	/* 字符编解码 */
	public static final CharsetDecoder charsetDecoder = Charset.forName("GBK").newDecoder();
	public static final CharsetEncoder charsetEncoder = Charset.forName("GBK").newEncoder();
	//定时重连
	public static Timer connTimer = null;
	public static TimerConnecter timerConnecter = null;
	/* 心跳定时 */
	public static Timer heartTimer = null;
	public static HeartBeatTask heartTask = null;
	/* 终端编号 */
	public static String obdId;
	
	
	/**
	 * Runs TimerConnecter first after 1 s, then every 30 s.
	 */
	public static void startTimerConnectSvr(){
		if(!UsersUtil.isConnTimer){
			UsersUtil.isConnTimer = true;
			UsersUtil.connTimer = new Timer();
			UsersUtil.timerConnecter = new TimerConnecter();
			UsersUtil.connTimer.schedule(UsersUtil.timerConnecter, 1000, 1000*30);
		}
	}
	
	/**
	 * Runs HeartBeatTask first after 3 s, then every 90 s.
	 */
	public static void startHeartBeat(){
		if(!UsersUtil.isHeartBeat){
			UsersUtil.isHeartBeat = true;
			UsersUtil.heartTimer = new Timer();
			UsersUtil.heartTask = new HeartBeatTask();
			UsersUtil.heartTimer.schedule(heartTask, 3000, 1000*90);
		}
	}
}
