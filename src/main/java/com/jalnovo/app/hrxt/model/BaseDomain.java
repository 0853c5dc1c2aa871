/*
 * Serializable base for entities, holding a creation time and a start and end date-time which, per
 * its own comment, bound a query period. All three are plain strings, with no format check.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

/**
 * @Description: 实体基类，带查询时间段
 */
public class BaseDomain implements Serializable {

	private static final long serialVersionUID = 1L;
	private String createTime;
	private String startDateTime;
	private String endDateTime;

	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getStartDateTime() {
		return startDateTime;
	}
	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}
	public String getEndDateTime() {
		return endDateTime;
	}
	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}
}
