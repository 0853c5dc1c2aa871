/*
 * Turns pushed alarm messages into stored and queued records. handleMessage reads the JSON
 * "content" field and classifies it by keywords in its first segment. It then fills a MessageBean,
 * saves it through NetworkHandler under the current user id, and appends it to the shared list
 * that another thread reads. Unrecognised or malformed messages are dropped.
 */
package com.jalnovo.app.hrxt.util;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * @Description: 消息处理工具类
 */
public class HandleUtil {
	private static HandleUtil util = new HandleUtil();
	/**
	 * Every access must hold this list's monitor, as the add below does.
	 */
	private static LinkedList<MessageBean> messageList = new LinkedList<MessageBean>();
	public static HandleUtil getInstance(){
		if(null==util){
			util = new HandleUtil();
		}
		return util;
	}
	
	/**
	 * @Description： 处理报警推送消息 
	 * void
	 */
	public void handleMessage(String msg){
		try {
			System.out.println(msg);
			MessageBean message=new MessageBean();//消息对象
			JSONObject object = new JSONObject(msg);//解析推送消息
			Object obj = object.get("content");
			if(null!=obj && !obj.equals("")){
				// Expects keyword, plate number, then text ending in "。" plus the time: for
				// "k;P1;abc。xyz" the content gets "abc" and createDate "xyz".
				String[] objString=obj.toString().split(";");//获取消息内容
				if(objString.length > 0){
					if(objString[0].indexOf("故障")!=-1){//故障提醒
						message.setTypeid(1);
						message.setTitle("故障提醒");
						message.setContent("车牌为"+objString[1]+"的车辆产生了如下故障："+objString[2].substring(0,objString[2].lastIndexOf("。")));
						message.setCreateDate(objString[2].substring(objString[2].lastIndexOf("。")+1,objString[2].length()));
					}
					else if(objString[0].indexOf("报警")!=-1){//报警
						if(objString[0].indexOf("超速")!=-1){//超速报警
							message.setTypeid(2);
							message.setTitle("超速报警");
						}
						else if(objString[0].indexOf("电源欠压")!=-1){
							message.setTypeid(3);
							message.setTitle("终端主电源欠压报警");
						}
						else if(objString[0].indexOf("非法点火")!=-1){
							message.setTypeid(4);
							message.setTitle("车辆非法点火报警");
						}
						else if(objString[0].indexOf("非法移位")!=-1){
							message.setTypeid(5);
							message.setTitle("车辆非法移位报警");
						}
						else if(objString[0].indexOf("插拔")!=-1){
							message.setTypeid(6);
							message.setTitle("终端被插拔报警");
						}
						// Any alarm reaches this line, so one matching no sub-keyword gets content
						// but no type id or title.
						message.setContent("您好，车牌为"+objString[1]+"的车辆"+objString[2].substring(0,objString[2].lastIndexOf("。")));
						message.setCreateDate(objString[2].substring(objString[2].lastIndexOf("。")+1,objString[2].length()));
					}
					else if(objString[0].indexOf("防盗")!=-1){//防盗告警
						message.setTypeid(7);
						message.setTitle("防盗提醒");
						message.setContent("您好，车牌为"+objString[1]+"的车辆"+objString[2].substring(0,objString[2].lastIndexOf("。")));
						message.setCreateDate(objString[2].substring(objString[2].lastIndexOf("。")+1,objString[2].length()));
					}
				}
			}
			// Content is still null when the field is missing or empty or no keyword matched.
			if(message.getContent()==null){
				return;//空内容或无法识别的类型不存
			}
			message.setUserid(getUserId());//当前登入用户id 
			insertAlarmMessage(message);//存入本地数据库 
			synchronized (messageList) {// 通知定时器同时在取消息
				messageList.add(message);//放入消息列表，提示用户
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the live list, so readers must synchronize on it too.
	 */
	public static LinkedList<MessageBean> getMessageList() {
		return messageList;
	}
	
	/**
	 * @Description： 插入本地数据库
	 * void
	 */
	public void insertAlarmMessage(MessageBean message){
		NetworkHandler nh = NetworkHandler.getInstance();
		nh.insertAlarmMessage(message);
	}
	
	/*
	 * @Description： 获取当前登入用户id
	 */
	public String getUserId(){
		String userId = UsersUtil.rememberId;
		// Falls back to the last user known to NetworkHandler.
		if (userId == null || userId.equals("")) {
			NetworkHandler nh = NetworkHandler.getInstance();
			userId = nh.findLastUsers();
		}
		return userId;
	}
}
