/*
 * Adapts an FTDriver to IUSBDevice by forwarding each method to the driver. openDevice turns
 * begin's boolean into 0 for open or 1 for failure, at the baud rate given to the constructor.
 */
package com.renvenix.devicemanage;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbManager;

import com.renvenix.framework.device.FTDriver;

/**
 * FTDI serial tester, over the FTDriver. The constructor touches no USB.
 */
public class DeviceManage implements IUSBDevice {

	private FTDriver mSerial;

	private int mBaudrate;

	public DeviceManage(UsbManager usbManager, int baudrate) {
		mSerial = new FTDriver(usbManager);
		mBaudrate = baudrate;
	}

	@Override
	public int openDevice() {
		return mSerial.begin(mBaudrate) ? 0 : 1;
	}

	@Override
	public boolean isOpen() {
		return mSerial.isConnected();
	}

	@Override
	public void closeDevice() {
		mSerial.end();
	}

	@Override
	public int read(byte[] packageBuffer) {
		return mSerial.read(packageBuffer);
	}

	@Override
	public int write(byte[] packageBuffer, int bufferLength) {
		return mSerial.write(packageBuffer, bufferLength);
	}

	@Override
	public void setPermissionIntent(PendingIntent permission) {
		mSerial.setPermissionIntent(permission);
	}

	@Override
	public int getDeviceType() {
		return 1;
	}

	@Override
	public void deviceDetached(Intent intent) {
		// The driver handles the detach intent first, then the connection is ended.
		mSerial.usbDetached(intent);
		mSerial.end();
	}
}
