package com.renvenix.framework.utils;

import com.renvenix.devicemanage.DeviceLog;

/**
 * Framework log, under the same switch as DeviceLog.
 */
public class NLog {

	public static void d(String tag, String msg) {
		DeviceLog.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		DeviceLog.i(tag, msg);
	}
}
