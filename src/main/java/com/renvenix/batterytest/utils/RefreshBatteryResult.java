/*
 * Holds one boolean battery-result flag, set in the constructor and replaceable through the
 * setter.
 */
package com.renvenix.batterytest.utils;

/**
 *
* Description: 启动蓄电池测试完成时刷新蓄电池示意图
 */
public class RefreshBatteryResult {
	private boolean isfBatteryResult;

	public RefreshBatteryResult(boolean isfBatteryResult) {
		super();
		this.isfBatteryResult = isfBatteryResult;
	}

	public boolean isIsfBatteryResult() {
		return isfBatteryResult;
	}

	public void setIsfBatteryResult(boolean isfBatteryResult) {
		this.isfBatteryResult = isfBatteryResult;
	}
}
