/*
 * Holds one diagnostic-code record on top of BaseDomain: the code, the models, Chinese and English
 * definitions, a category and a background, all as strings. Each setter turns the literal text
 * "null" into an empty string, so the field reads blank rather than as that word, and stores any
 * other value unchanged.
 */
package com.jalnovo.app.hrxt.model;

public class ObdDataInfo extends BaseDomain {

	private String obdCode; //代码
	private String models;
	
	private String cnDefine;
	private String enDefine;
	
	private String category;
	
	private String background;
	
	public String getObdCode() {
		return obdCode;
	}
	/**
	 * The argument must be non-null, because equals is called on it and a Java null throws
	 * NullPointerException; the same holds for every setter here. The match is case-sensitive, so
	 * "NULL" is stored as it is.
	 */
	public void setObdCode(String obdCode) {
		if (obdCode.equals("null")) {
			this.obdCode = "";
		}else{
			this.obdCode = obdCode;
		}
	}
	public String getModels() {
		return models;
	}
	public void setModels(String models) {
		if (models.equals("null")) {
			this.models = "";
		} else{
			this.models = models;
		}
	}
	public String getCnDefine() {
		return cnDefine;
	}
	public void setCnDefine(String cnDefine) {
		if (cnDefine.equals("null")) {
			this.cnDefine = "";
		}else {
			this.cnDefine = cnDefine;
		}
	}
	public String getEnDefine() {
		return enDefine;
	}
	public void setEnDefine(String enDefine) {
		if (enDefine.equals("null")) {
			this.enDefine = "";
		}else{
			this.enDefine = enDefine;
		}
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		if (category.equals("null")) {
			this.category = "";
		}else{
			this.category = category;
		}
	}
	public String getBackground() {
		return background;
	}
	public void setBackground(String background) {
		if (background.equals("null")) {
			this.background = "";
		}else{
			this.background = background;
		}
	}
	
}
