/*
 * Mutable bean for one stored push message. It holds ids for the message, its type and its user, a
 * title and content, a creation-date string, and a read status. The setters do no checks, so any
 * int can be stored as the status and any string as the date.
 */
package com.jalnovo.app.hrxt.util;

/**
 * @Description: 推送消息（本地数据库中的报警/故障提醒）
 */
public class MessageBean {

	private int messageId;
	private int typeid;
	private String title;
	private String content;
	private String createDate;
	private String userid;
	private int status;//0未读 1已读

	public int getMessageId() {
		return messageId;
	}
	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
	public int getTypeid() {
		return typeid;
	}
	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
