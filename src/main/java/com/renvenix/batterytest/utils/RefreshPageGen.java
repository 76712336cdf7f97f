/*
 * Holds a single boolean, false until setGenen changes it.
 */
package com.renvenix.batterytest.utils;

/**
 *
* Description: 刷新页面
 */
public class RefreshPageGen {
	
	
	private boolean genen;

	public boolean isGenen() {
		return genen;
	}

	public void setGenen(boolean genen) {
		this.genen = genen;
	}

	

}
