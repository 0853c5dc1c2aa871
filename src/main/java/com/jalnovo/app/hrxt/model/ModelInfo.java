/*
 * Immutable pair of a car model id and name; nothing changes them after construction.
 */
package com.jalnovo.app.hrxt.model;

/**
 * @Description: 车型
 */
public class ModelInfo {

	private int modelId;
	private String modelName;

	public ModelInfo(int modelId, String modelName) {
		this.modelId = modelId;
		this.modelName = modelName;
	}
	public int getModelId() {
		return modelId;
	}
	public String getModelName() {
		return modelName;
	}
}
