/*
 * Mutable holder for one check item: its type, and a value string that per its comment carries a
 * unit.
 */
package com.jalnovo.app.hrxt.model;

/**
 * @Description: 车况检测项（类型与带单位的值）
 */
public class ValuesInfo {

	private String type;
	private String val;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVal() {
		return val;
	}
	public void setVal(String val) {
		this.val = val;
	}
}
