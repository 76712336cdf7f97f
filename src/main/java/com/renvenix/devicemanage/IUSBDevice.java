package com.renvenix.devicemanage;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * A USB serial tester as BatteryTestprotocolManage drives it.
 */
public interface IUSBDevice {

	/**
	 * @return 0 when the device is open, 1 when it could not be opened
	 */
	int openDevice();

	boolean isOpen();

	void closeDevice();

	/**
	 * @return the number of bytes read, 0 when none were waiting, below 0 on error
	 */
	int read(byte[] packageBuffer);

	/**
	 * @return the number of bytes written, 0 or below on failure
	 */
	int write(byte[] packageBuffer, int bufferLength);

	void setPermissionIntent(PendingIntent permission);

	/**
	 * @return 1 for an FTDI device (DeviceManage), 2 for a CH34x device (CH34xDeviceManage)
	 */
	int getDeviceType();

	void deviceDetached(Intent intent);
}
