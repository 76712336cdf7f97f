package com.renvenix.devicemanage;

/**
 * Log settings of the device library. Both switches are off.
 */
public class AppMlogConfig {

	private static AppMlogConfig instance;

	private boolean debug = false;

	private boolean writeToFileDebug = false;

	public static synchronized AppMlogConfig getInstance() {
		if (instance == null) {
			instance = new AppMlogConfig();
		}
		return instance;
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isWriteToFileDebug() {
		return writeToFileDebug;
	}
}
