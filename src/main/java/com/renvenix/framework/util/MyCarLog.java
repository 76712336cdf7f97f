package com.renvenix.framework.util;

import com.renvenix.devicemanage.DeviceLog;

/**
 * Device library log, under the same switch as DeviceLog.
 */
public class MyCarLog {

	public static void d(String tag, String msg) {
		DeviceLog.d(tag, msg);
	}
}
