package com.renvenix.devicemanage;

import android.util.Log;

/**
 * Device log: writes through android.util.Log while MYLOG_SWITCH is on.
 */
public class DeviceLog {

	/**
	 * Read directly by the protocol code to skip building log text while logging is off.
	 */
	public static boolean MYLOG_SWITCH = false;

	/**
	 * Set from AppMlogConfig; there is no log file on this build, so nothing else reads it.
	 */
	public static boolean MYLOG_WRITE_TO_FILE_SWITCH = false;

	public static void setLogSwitch(boolean on) {
		MYLOG_SWITCH = on;
	}

	public static void setLogWriteToFileSwitch(boolean on) {
		MYLOG_WRITE_TO_FILE_SWITCH = on;
	}

	public static void d(String tag, String msg) {
		if (MYLOG_SWITCH) {
			Log.d(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (MYLOG_SWITCH) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (MYLOG_SWITCH) {
			Log.e(tag, msg);
		}
	}
}
