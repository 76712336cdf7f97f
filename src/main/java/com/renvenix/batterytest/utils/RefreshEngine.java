/*
 * Pairs an engine boolean with an int type. Both are given to the constructor and both can be read
 * and replaced afterwards.
 */
package com.renvenix.batterytest.utils;

/**
 *
* Description: 启动发动机
 */
public class RefreshEngine {
	
	private boolean engineType;
	
	private int Type;

	public RefreshEngine(boolean engineType, int type) {
		super();
		this.engineType = engineType;
		Type = type;
	}

	public boolean isEngineType() {
		return engineType;
	}

	public void setEngineType(boolean engineType) {
		this.engineType = engineType;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}
	
}
