/*
 * Carries a current voltage as a float and an int type from the constructor; the voltage can be
 * replaced later, the type cannot.
 */
package com.renvenix.batterytest.utils;

/**
 *
* Description: 启动蓄电池示意图电压变化
 */
public class RefreshVoltage {

	private float currentVoltage;// 当前电压实时值
	private int type;

	public RefreshVoltage(float currentVoltage, int type) {
		super();
		this.currentVoltage = currentVoltage;
		this.type = type;
	}


	public int getType() {
		return type;
	}


	public float getCurrentVoltage() {
		return currentVoltage;
	}

	public void setCurrentVoltage(float currentVoltage) {
		this.currentVoltage = currentVoltage;
	}

}
