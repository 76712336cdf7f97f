/*
 * Carries a floating-power flag plus an int type, and both can be read and replaced after
 * construction.
 */
package com.renvenix.batterytest.utils;

/**
 *
* Description: 启动悬浮小球电量展开
 */
public class RefreshData {
	private boolean isfloatingpower;

	private int type;

	public RefreshData(boolean isfloatingpower, int type) {
		super();
		this.isfloatingpower = isfloatingpower;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * This constructor leaves type at its default of 0.
	 */
	public RefreshData(boolean isfloatingpower) {
		super();
		this.isfloatingpower = isfloatingpower;
	}

	public boolean isIsfloatingpower() {
		return isfloatingpower;
	}

	public void setIsfloatingpower(boolean isfloatingpower) {
		this.isfloatingpower = isfloatingpower;
	}

}
