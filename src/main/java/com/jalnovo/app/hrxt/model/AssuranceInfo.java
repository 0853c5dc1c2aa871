/*
 * A serializable holder for four text fields describing one assurance entry: an id, a name, a
 * phone number and an address. Each setter turns the exact text "null" into "" and rejects a real
 * null, because it calls equals on the argument.
 */
package com.jalnovo.app.hrxt.model;

import java.io.Serializable;

public class AssuranceInfo implements Serializable {

	public AssuranceInfo() {

	}

	/**
	 * The fields are public, so assigning to them directly skips the "null"-to-"" mapping that the
	 * setters apply.
	 */
	public String assId;
	public String assName;
	public String assPhone;
	public String assAddress;

	public String getAssId() {
		return assId;
	}

	public void setAssId(String assId) {
		if (assId.equals("null")) {
			this.assId = "";
		} else {
			this.assId = assId;
		}
	}

	public String getAssName() {
		return assName;
	}

	public void setAssName(String assName) {
		if (assName.equals("null")) {
			this.assName = "";
		} else {
			this.assName = assName;
		}
	}

	public String getAssPhone() {
		return assPhone;
	}

	public void setAssPhone(String assPhone) {
		if (assPhone.equals("null")) {
			this.assPhone = "";
		} else {
			this.assPhone = assPhone;
		}
	}

	public String getAssAddress() {
		return assAddress;
	}

	public void setAssAddress(String assAddress) {
		if (assAddress.equals("null")) {
			this.assAddress = "";
		} else {
			this.assAddress = assAddress;
		}
	}

}
