/*
 * Holds one app version entry: platform index, description, download path, creation time and
 * version number. The fields are public, so direct assignment bypasses the setters, which turn the
 * literal "null" into "".
 */
package com.jalnovo.app.hrxt.model;

public class VersionInfo {

    public int versionIndex; //版本信息索引 android:1、ios:2
    public String desc;      //描述
    public String downloadPath; //下载的url
    public String createTime;   //创建时间
    public String versionId;         // 版本号
    public String getVersionId() {
		return versionId;
	}
	/**
	 * A Java null throws NullPointerException from equals, as in every String setter of this
	 * class.
	 */
	public void setVersionId(String versionId) {
		if (versionId.equals("null")) {
			this.versionId = "";
		}else{
			this.versionId = versionId;
		}
	}
	public String getDownloadPath() {
		return downloadPath;
	}
	public void setDownloadPath(String downloadPath) {
		if (downloadPath.equals("null")) {
			this.downloadPath = "";
		}else{
			this.downloadPath = downloadPath;
		}
	}
	public int getVersionIndex() {
		return versionIndex;
	}
	/**
	 * Any int is accepted; the values 1 and 2 named on the field are not enforced.
	 */
	public void setVersionIndex(int versionIndex) {
		this.versionIndex = versionIndex;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		if (desc.equals("null")) {
			this.desc = "";
		}else{
			this.desc = desc;
		}
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		if (createTime.equals("null")) {
			this.createTime = "";
		}else{
			this.createTime = createTime;
		}
	}
    
}
