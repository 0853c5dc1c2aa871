/*
 * Holds a user account profile: identifiers, names, contact details, region ids, dates, sex, an
 * edit-permission flag, factory and model ids, a member card, an assurance value, and the current
 * and new passwords. Because it is Serializable, instances can be written to a byte stream and
 * restored. Each String setter turns the literal "null" into an empty string, and the int setters
 * store any value.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

public class UserInfo implements Serializable{

	/**
	 * This is fixed at 1, and changing it makes instances serialized earlier fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String uid;
	private String username;
	// 原密码
	private String checkPass;
	// 修改密码
	private String psword;
	private String loginname;
	private String tel;
	private String mobile;
	/**
	 * provinceId and cityId stay 0 until they are set, and nothing checks that the city belongs to
	 * the province.
	 */
	private int provinceId;
	private int cityId;
	/**
	 * registerDate and birthday are free text; no date format is parsed or checked.
	 */
	private String registerDate;  
	private String birthday;
	private String qq;
	private String email;
	/**
	 * 0女  1男
	 */
	private int userSex;
	
	// 能否修改信息。 0不能      1可以
	private int canModify;
	/**
	 * factoryId and modelId are kept as strings, unlike the int region ids.
	 */
	private String factoryId;
	private String modelId;
	
	private String starPhone;  //会员卡
	private String assurance;
	
	public String getStarPhone() {
		return starPhone;
	}
	public void setStarPhone(String starPhone) {
		// equals is called on the argument, so a Java null throws NullPointerException; this holds
		// for every String setter here.
		if (starPhone.equals("null")) {
			this.starPhone = "";
		} else{
			this.starPhone = starPhone;
		}
	}
	public String getAssurance() {
		return assurance;
	}
	public void setAssurance(String assurance) {
		if (assurance.equals("null")) {
			this.assurance = "";
		} else{
			this.assurance = assurance;
		}
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		if (uid.equals("null")) {
			this.uid = "";
		}else{
			this.uid = uid;
		}
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		if (username.equals("null")) {
			this.username = "";
		}else{
			this.username = username;
		}
	}
	public String getLoginname() {
		return loginname;
	}
	public void setLoginname(String loginname) {
		if (loginname.equals("null")) {
			this.loginname = "";
		}else{
			this.loginname = loginname;
		}
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		if (tel.equals("null")) {
			this.tel = "";
		}else{
			this.tel = tel;
		}
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		if (mobile.equals("null")) {
			this.mobile = "";
		}else{
			this.mobile = mobile;
		}
	}
	public int getProvinceId() {
		return provinceId;
	}
	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		if (registerDate.equals("null")) {
			this.registerDate = "";
		}else{
			this.registerDate = registerDate;
		}
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		if (birthday.equals("null")) {
			this.birthday = "";
		}else{
			this.birthday = birthday;
		}
	}
	public String getPsword() {
		return psword;
	}
	public void setPsword(String psword) {
		// Only the exact lowercase text "null" is blanked; an empty or whitespace password is
		// stored as given.
		if (psword.equals("null")) {
			this.psword = "";
		} else {
			this.psword = psword;
		}
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		if (email.equals("null")) {
			this.email = "";
		}else{
			this.email = email;
		}
	}
	public int getUserSex() {
		return userSex;
	}
	public void setUserSex(int userSex) {
		// Values other than the 0 and 1 described on the field are accepted unchanged, and the
		// same is true for setCanModify.
		this.userSex = userSex;
	}
	public int getCanModify() {
		return canModify;
	}
	public void setCanModify(int canModify) {
		this.canModify = canModify;
	}
	public String getFactoryId() {
		return factoryId;
	}
	public void setFactoryId(String factoryId) {
		if (factoryId.equals("null")) {
			this.factoryId = "";
		} else{
			this.factoryId = factoryId;
		}
	}
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		if (modelId.equals("null")) {
			this.modelId = "";
		}else{
			this.modelId = modelId;
		}
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		if (qq.equals("null")) {
			this.qq = "";
		}else{
			this.qq = qq;
		}
	}
	public String getCheckPass() {
		return checkPass;
	}
	public void setCheckPass(String checkPass) {
		if (checkPass.equals("null")) {
			this.checkPass = "";
		}else{
			this.checkPass = checkPass;
		}
	}
	
}
