/*
 * Immutable pair of a car brand id and its name, fixed at construction because there are no
 * setters.
 */
package com.jalnovo.app.hrxt.model;

/**
 * @Description: 汽车品牌
 */
public class FactoryInfo {

	private int factoryId;
	private String factoryName;

	public FactoryInfo(int factoryId, String factoryName) {
		this.factoryId = factoryId;
		this.factoryName = factoryName;
	}
	public int getFactoryId() {
		return factoryId;
	}
	public String getFactoryName() {
		return factoryName;
	}
}
