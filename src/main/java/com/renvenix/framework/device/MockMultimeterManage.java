/*
 * Stands in for the meter without touching USB: every lifecycle, start, quit and status call
 * returns success at once, and getOneData returns made-up readings, so callers can run the full
 * start, status, read and quit sequence with no device attached.
 */
package com.renvenix.framework.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbManager;

public class MockMultimeterManage extends MultimeterManage {

	static final int TRY_FAILED_TIMES = 10;

	static final int READ_PACKAGE_LENGTH = 128;

	/**发送包总长度*/
	static final int WRITE_PACKAGE_LENGTH = 6;

	public static final byte TEST_COMMAND_VOL = 1;
	public static final byte TEST_COMMAND_RES = 2;
	public static final byte TEST_COMMAND_FRE = 3;

	byte[] mSendPackage = new byte[WRITE_PACKAGE_LENGTH];
	byte[] mReadPackage = new byte[READ_PACKAGE_LENGTH];

	int mFailedTimes;

	/**
	 * The parent constructors still run, so the driver object and the real buffers are created,
	 * but no method here reads or writes them.
	 */
	public MockMultimeterManage(UsbManager manager, int baudrate) {
		super(manager, baudrate);
		mFailedTimes = 0;
	}

	public boolean verifyHaveStartTest() {
		return true;
	}

	@Override
	public void setPermissionIntent(PendingIntent permission) {
	}

	@Override
	public boolean openDevice() {
		return true;
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public void closeDevice() {
	}

	@Override
	public boolean deviceAttached(Intent intent) {
		return true;
	}

	@Override
	public void deviceDetached(Intent intent) {
	}

	@Override
	public boolean startTest() {
		return true;
	}

	@Override
	public boolean quitTest() {
		return true;
	}

	@Override
	public float getOneData(byte command) {
		return convertToNumeric(command);
	}

	@Override
	public boolean getOneDataStatus(byte command) {
		return true;
	}

	/**
	 * 生成模拟的测量数值
	 * @param command 命令
	 * @return 模拟数据
	 */
	private float convertToNumeric (byte command) {
		float dataValue = 0;
		switch (command) {
		// Voltage is a fixed -5000; resistance and frequency are uniform random values below
		// 40,000,000 and 25,000, and any other command gives 0.
		case TEST_COMMAND_VOL:
			dataValue = -5000;
			break;
		case TEST_COMMAND_RES:
			dataValue = (float) (Math.random() * 40000000);
			break;
		case TEST_COMMAND_FRE:
			dataValue = (float) (Math.random() * 25000);
			break;
		default:
			break;
		}

		return dataValue;
	}
}
