/*
 * Pairs an int key code with a text value. Only setKeyValue maps the text "null" to "" and needs a
 * non-null argument.
 */
package com.jalnovo.app.hrxt.model;

public class DataDict {

	private int keyCode;
	private String keyValue;
	public int getKeyCode() {
		return keyCode;
	}
	public void setKeyCode(int keyCode) {
		this.keyCode = keyCode;
	}
	public String getKeyValue() {
		return keyValue;
	}
	public void setKeyValue(String keyValue) {
		if(keyValue.equals("null")){
			this.keyValue ="";
		}else{
			this.keyValue = keyValue;
		}
	}
	
	
	
}
