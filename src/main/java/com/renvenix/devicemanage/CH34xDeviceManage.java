/*
 * Drives a USB serial tester through Android's USB host API. It finds the first attached device
 * whose vendor id and product id match the constants, then either asks for permission or opens the
 * device. It claims interface 0, picks that interface's bulk in and out endpoints, and sets up the
 * serial line with control transfers. Reads and writes then go straight to bulk transfers, and
 * closing releases the interface and drops the connection.
 */
package com.renvenix.devicemanage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * CH340/CH341 serial tester, over android.hardware.usb.
 */
public class CH34xDeviceManage implements IUSBDevice {

	private static final int VENDOR_ID = 0x1A86;
	private static final int[] PRODUCT_IDS = { 0x7523, 0x5523, 0x5512, 0xE010 };
	private static final int REQTYPE_OUT = 0x40;
	private static final int REQ_WRITE_REG = 0x9A;
	private static final int REQ_SERIAL_INIT = 0xA1;
	private static final int REQ_MODEM_CTRL = 0xA4;
	/** Receiver and transmitter on, 8 data bits, no parity, 1 stop bit. */
	private static final int LCR_8N1 = 0xC3;
	private static final int TIMEOUT_MS = 100;

	private UsbManager mUsbManager;
	private PendingIntent mPermissionIntent;
	private int mBaudrate;
	private UsbDevice mDevice;
	private UsbDeviceConnection mConnection;
	private UsbInterface mInterface;
	private UsbEndpoint mIn;
	private UsbEndpoint mOut;

	public CH34xDeviceManage(Context context, UsbManager usbManager, String actionUSBPermission, int baudrate) {
		mUsbManager = usbManager;
		mBaudrate = baudrate;
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(actionUSBPermission), 0);
	}

	@Override
	public int openDevice() {
		UsbDevice device = findDevice();
		if (device == null) {
			return 1;
		}
		// Without permission it only sends the request and returns 1; the caller must call
		// openDevice again after the user answers.
		if (!mUsbManager.hasPermission(device)) {
			mUsbManager.requestPermission(device, mPermissionIntent);
			return 1;
		}
		UsbDeviceConnection connection = mUsbManager.openDevice(device);
		if (connection == null) {
			return 1;
		}
		UsbInterface usbInterface = device.getInterface(0);
		// Claims with force, so a kernel driver bound to the interface is detached.
		if (!connection.claimInterface(usbInterface, true)) {
			connection.close();
			return 1;
		}
		for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
			UsbEndpoint endpoint = usbInterface.getEndpoint(i);
			if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					mIn = endpoint;
				} else {
					mOut = endpoint;
				}
			}
		}
		mDevice = device;
		mConnection = connection;
		mInterface = usbInterface;
		// Baud divisor as the CH341 counts it: factor from a 12 MHz based clock, prescaler 0..3.
		long factor = 1532620800L / mBaudrate;
		int divisor = 3;
		// Trace for 9600 baud: factor 159648 is above 0xfff0, and one shift gives 19956 with
		// divisor 2. Then 0x10000 - 19956 = 0xB20C, so register 0x1312 gets 0xB202 and register
		// 0x0f2c gets 0x0C. A baudrate of 0 throws ArithmeticException.
		while (factor > 0xfff0 && divisor > 0) {
			factor >>= 3;
			divisor--;
		}
		factor = 0x10000 - factor;
		// The results of these control transfers are not checked, so openDevice returns 0 once the
		// interface is claimed.
		control(REQ_SERIAL_INIT, 0, 0);
		control(REQ_WRITE_REG, 0x1312, (int) (factor & 0xff00) | divisor);
		control(REQ_WRITE_REG, 0x0f2c, (int) (factor & 0xff));
		control(REQ_WRITE_REG, 0x2518, LCR_8N1);
		control(REQ_MODEM_CTRL, ~0x60 & 0xffff, 0);
		return 0;
	}

	@Override
	public boolean isOpen() {
		return mConnection != null;
	}

	@Override
	public void closeDevice() {
		if (mConnection != null) {
			mConnection.releaseInterface(mInterface);
			mConnection.close();
		}
		mConnection = null;
		mDevice = null;
	}

	@Override
	public int read(byte[] packageBuffer) {
		if (mConnection == null || mIn == null) {
			return -1;
		}
		int length = mConnection.bulkTransfer(mIn, packageBuffer, packageBuffer.length, TIMEOUT_MS);
		// A negative transfer result, such as a timeout with nothing waiting, is reported as 0; -1
		// only means the device is not open.
		return length < 0 ? 0 : length;
	}

	@Override
	public int write(byte[] packageBuffer, int bufferLength) {
		if (mConnection == null || mOut == null) {
			return -1;
		}
		// Unlike read, this returns a failed transfer's negative result as it is.
		return mConnection.bulkTransfer(mOut, packageBuffer, bufferLength, TIMEOUT_MS);
	}

	@Override
	public void setPermissionIntent(PendingIntent permission) {
		mPermissionIntent = permission;
	}

	@Override
	public int getDeviceType() {
		return 2;
	}

	@Override
	public void deviceDetached(Intent intent) {
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		// Closes when the detached device has the same name as the open one, and also when the
		// intent carries no device or nothing is open.
		if (device == null || mDevice == null || device.getDeviceName().equals(mDevice.getDeviceName())) {
			closeDevice();
		}
	}

	private UsbDevice findDevice() {
		if (mUsbManager == null) {
			return null;
		}
		for (UsbDevice device : mUsbManager.getDeviceList().values()) {
			for (int productId : PRODUCT_IDS) {
				if (device.getVendorId() == VENDOR_ID && device.getProductId() == productId) {
					return device;
				}
			}
		}
		return null;
	}

	private void control(int request, int value, int index) {
		mConnection.controlTransfer(REQTYPE_OUT, request, value, index, null, 0, TIMEOUT_MS);
	}
}
