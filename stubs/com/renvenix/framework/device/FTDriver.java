package com.renvenix.framework.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * Stand-in for the outside FTDI USB serial driver (FTDriver) that the maker's device classes use:
 * a small replacement on android.hardware.usb. It finds an attached FTDI device, asks for
 * permission when it has none, opens it at 8N1 and moves bytes by bulk transfer.
 * With no FTDI device attached, begin() returns false.
 */
public class FTDriver {

	private static final int FTDI_VENDOR_ID = 0x0403;
	private static final int REQTYPE_OUT = 0x40;
	private static final int SIO_RESET = 0;
	private static final int SIO_SET_FLOW_CTRL = 2;
	private static final int SIO_SET_BAUD_RATE = 3;
	private static final int SIO_SET_DATA = 4;
	private static final int DATA_8N1 = 8;
	/** Each bulk-in packet starts with two modem status bytes. */
	private static final int PACKET_SIZE = 64;
	private static final int STATUS_BYTES = 2;
	private static final int TIMEOUT_MS = 100;
	/** FTDI's fractional divisor codes, indexed by eighths. */
	private static final int[] FRACTION_CODE = { 0, 3, 2, 4, 1, 5, 6, 7 };

	private final UsbManager mManager;
	private PendingIntent mPermissionIntent;
	private UsbDevice mDevice;
	private UsbDeviceConnection mConnection;
	private UsbInterface mInterface;
	private UsbEndpoint mIn;
	private UsbEndpoint mOut;
	private final byte[] mPacket = new byte[PACKET_SIZE];

	public FTDriver(UsbManager manager) {
		mManager = manager;
	}

	public void setPermissionIntent(PendingIntent pi) {
		mPermissionIntent = pi;
	}

	public boolean begin(int baudrate) {
		if (mManager == null) {
			return false;
		}
		UsbDevice device = findDevice();
		if (device == null) {
			return false;
		}
		if (!mManager.hasPermission(device)) {
			if (mPermissionIntent != null) {
				mManager.requestPermission(device, mPermissionIntent);
			}
			return false;
		}
		UsbDeviceConnection connection = mManager.openDevice(device);
		if (connection == null) {
			return false;
		}
		UsbInterface usbInterface = device.getInterface(0);
		if (!connection.claimInterface(usbInterface, true) || !findEndpoints(usbInterface)) {
			connection.close();
			return false;
		}
		mDevice = device;
		mConnection = connection;
		mInterface = usbInterface;
		int eighths = (int) ((3000000L * 8 + baudrate / 2) / baudrate);
		int code = FRACTION_CODE[eighths & 7];
		control(SIO_RESET, 0, 0);
		control(SIO_SET_BAUD_RATE, (eighths >> 3) | ((code & 3) << 14), code >> 2);
		control(SIO_SET_DATA, DATA_8N1, 0);
		control(SIO_SET_FLOW_CTRL, 0, 0);
		return true;
	}

	public boolean isConnected() {
		return mConnection != null;
	}

	public void end() {
		if (mConnection != null) {
			mConnection.releaseInterface(mInterface);
			mConnection.close();
		}
		mConnection = null;
		mDevice = null;
	}

	/**
	 * @return true when the attached device is an FTDI device
	 */
	public boolean usbAttached(Intent intent) {
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		return device != null && device.getVendorId() == FTDI_VENDOR_ID;
	}

	public void usbDetached(Intent intent) {
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (device != null && mDevice != null && device.getDeviceName().equals(mDevice.getDeviceName())) {
			end();
		}
	}

	/**
	 * Reads one packet and hands back its payload without the status bytes.
	 * @return payload length, 0 when nothing is waiting, -1 when not connected
	 */
	public int read(byte[] buf) {
		if (mConnection == null) {
			return -1;
		}
		int length = mConnection.bulkTransfer(mIn, mPacket, PACKET_SIZE, TIMEOUT_MS);
		if (length <= STATUS_BYTES) {
			return 0;
		}
		int payload = Math.min(length - STATUS_BYTES, buf.length);
		System.arraycopy(mPacket, STATUS_BYTES, buf, 0, payload);
		return payload;
	}

	/**
	 * @return bytes written, or -1 when not connected or longer than one packet
	 */
	public int write(byte[] buf, int length) {
		if (mConnection == null || length > PACKET_SIZE) {
			return -1;
		}
		return mConnection.bulkTransfer(mOut, buf, length, TIMEOUT_MS);
	}

	private UsbDevice findDevice() {
		for (UsbDevice device : mManager.getDeviceList().values()) {
			if (device.getVendorId() == FTDI_VENDOR_ID) {
				return device;
			}
		}
		return null;
	}

	private boolean findEndpoints(UsbInterface usbInterface) {
		mIn = null;
		mOut = null;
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
		return mIn != null && mOut != null;
	}

	private void control(int request, int value, int index) {
		mConnection.controlTransfer(REQTYPE_OUT, request, value, index, null, 0, TIMEOUT_MS);
	}
}
