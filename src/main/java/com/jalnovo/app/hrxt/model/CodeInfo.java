/*
 * A serializable holder for a state, a user id and a verification code, all text. Each setter
 * replaces the exact text "null" with "" and needs a non-null argument.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

public class CodeInfo implements Serializable {
	
	public CodeInfo(){}
	
	private String state;
	private String userId;
	private String vercode;
	
	
	private static final long serialVersionUID = 1L;
	
	public String getVercode() {
		return vercode;
	}
	
	/**
	 * setVercode("null") stores "", and any other text, including "", is kept unchanged.
	 */
	public void setVercode(String vercode) {
		if (vercode.equals("null")) {
			this.vercode = "";
		} else {
			this.vercode = vercode;
		}
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		if (userId.equals("null")) {
			this.userId = "";
		} else {
			this.userId = userId;
		}
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		if (state.equals("null")) {
			this.state = "";
		} else {
			this.state = state;
		}
	}
	
}
