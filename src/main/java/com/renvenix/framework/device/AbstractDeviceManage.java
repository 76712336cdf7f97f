package com.renvenix.framework.device;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/**
 * Subclasses must set the buffers, MAX_SAVE_READ_PACKAGE_LENGTH, FIXED_LENGTH and START_CODE
 * before readAnswerCommand runs. mTotalReadPackage must hold MAX_SAVE_READ_PACKAGE_LENGTH bytes.
 */
public abstract class AbstractDeviceManage {

	static final String TAG = "Device Manage";

	static final boolean DEBUG = false;

	protected int MAX_SAVE_READ_PACKAGE_LENGTH = 0;
	protected byte[] mSendPackage = null;
	protected byte[] mReadPackage = null;
	protected byte[] mTotalReadPackage = null;
	protected int FIXED_LENGTH = 0;
	protected byte[] START_CODE = null;

	FTDriver mSerial;
	int mBaudrate;

	/**
	 * 构造函数
	 * @param manager is the UsbManager instance (used to construct device driver)
	 */
	public AbstractDeviceManage(UsbManager manager, int baudrate) {
		mSerial = new FTDriver(manager);
		mBaudrate = baudrate;
	}

	/**
	 * 设置许可
	 * @param permission
	 */
	public void setPermissionIntent(PendingIntent permission) {
		mSerial.setPermissionIntent(permission);
	}

	/**
	 * 打开设备
	 * @return
	 */
	public boolean openDevice() {
		return mSerial.begin(mBaudrate);
	}

	/**
	 * 测试设备是否打开
	 * @return
	 */
	public boolean isOpen() {
		return mSerial.isConnected();
	}

	/**
	 * 关闭设备
	 */
	public void closeDevice() {
		mSerial.end();
	}

	/**
	 * 设备插入处理
	 * @param intent
	 * @return
	 */
	public boolean deviceAttached(Intent intent) {
		if (mSerial.usbAttached(intent)) {
			return mSerial.begin(mBaudrate);
		}
		return false;
	}

	/**
	 * 设备关闭处理
	 * @param intent
	 */
	public void deviceDetached(Intent intent) {
		mSerial.usbDetached(intent);
		mSerial.end();
	}

	/**
	 * 测试一个byte[]是否另一个byte[]的子数组，并返回所在的index
	 * @param targetBytes 父byte[]
	 * @param patternBytes 子byte[]
	 * @param startOffset 父byte[]的start index
	 * @param length 父byte[]的有效长度
	 */
	public static int bytesIndexOf(byte[] targetBytes, byte[] patternBytes, int startOffset, int length) {
		int targetEndOffset = startOffset + length;
		if (targetBytes == null || targetEndOffset > targetBytes.length || patternBytes == null) {
			return -1;
		}
		int patternLength = patternBytes.length;

		// A mismatch jumps to the next start position. An empty pattern never matches, because the
		// inner loop never reaches its return.
		out:
		for (int i = startOffset; i < targetEndOffset; i++) {
			if (i + patternLength > targetEndOffset) { //check if have enough length to break out
				break;
			}
			for (int j = 0, k = i; j < patternLength; j++, k++) {
				if (targetBytes[k] == patternBytes[j]) {
					if (j == patternLength - 1) {
						return i;
					}
				}
				else {
					continue out;
				}
			}
		}
		return -1;
	}

	/**
	 * synchronization method, return the package answer data length
	 * @return
	 */
	protected int readAnswerCommand() {
		boolean isSuccess = false;

		int saveReadTotalLenth = 0; //have read total length, also the current insert position
		int readLength; //the return read length

		// The loop does at most 10 read attempts, each after a 10 ms sleep, so a reply gets
		// roughly 100 ms plus read time.
		int waitMaxCount = 10; //wait answer max times, set 10 times
		int waitCount = waitMaxCount; //wait answer counter
		int currThreadSleepTime = 10; //wait package answer, thread sleep time, set 10ms
		int answerCommandLength = 0; //answer command total length
		boolean isReadEnough = false; //read specify format data is enough or not
		do {
			try {
				Thread.sleep(currThreadSleepTime);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			if (!isOpen()) {
				break;
			}
			readLength = mSerial.read(mReadPackage);
			if (readLength > 0) {
				//check the left space
				if ((saveReadTotalLenth + readLength) <= MAX_SAVE_READ_PACKAGE_LENGTH) {
					System.arraycopy(mReadPackage, 0, mTotalReadPackage, saveReadTotalLenth, readLength);
				}
				else {
					// If the new chunk would overflow the accumulator, everything gathered so far
					// is dropped and gathering restarts at index 0.
					System.arraycopy(mReadPackage, 0, mTotalReadPackage, 0, readLength);
					saveReadTotalLenth = 0;
				}

				// The start code is searched from index 0 of everything gathered, every time a
				// chunk arrives.
				saveReadTotalLenth += readLength;

				//find and read specify length data
				int startCodeIndex = bytesIndexOf(mTotalReadPackage, START_CODE, 0, saveReadTotalLenth);
				if (startCodeIndex >= 0) {
					//delete header redundant data
					if (startCodeIndex > 0) {
						// Shift so the start code sits at index 0 and the two length bytes at
						// indexes 1 and 2.
						saveReadTotalLenth = saveReadTotalLenth - startCodeIndex;
						System.arraycopy(mTotalReadPackage, startCodeIndex, mTotalReadPackage, 0, saveReadTotalLenth);
					}

					// The total length can only be computed once the start code and both length
					// bytes are present.
					if (saveReadTotalLenth >= 3) {
						// The high byte is weighted by 100, not 256. Bytes 0x00 and 0x01 with
						// FIXED_LENGTH 5 give 6.
						answerCommandLength = ((mTotalReadPackage[1] & 0XFF) * 100) + (mTotalReadPackage[2] & 0XFF) + FIXED_LENGTH; //计算出整包长度
						if (answerCommandLength > mReadPackage.length) {
							//answer length exceeds the read buffer, stop reading
							break;
						}
						if (saveReadTotalLenth < answerCommandLength) {
							//need read another command continue
						}
						else {
							//success read all answer buffer, copy it out, and break the read thread
							isReadEnough = true;
							// Everything gathered is copied, capped at the read buffer size, so
							// bytes after the package can come along too.
							System.arraycopy(mTotalReadPackage, 0, mReadPackage, 0, Math.min(saveReadTotalLenth, mReadPackage.length));
							break;
						}
					}
				}

			}
			else if (readLength == 0) {
				//wait read another command continue
			}
			else {
				//read error, stop reading
				break;
			}
		} while ((--waitCount) > 0);

		// A nonzero length is returned only for a complete package. Timeout, a closed device, a
		// read error or an oversize length all give 0.
		if (isReadEnough) {
			isSuccess = true;
		}
		else {
			isSuccess = false;
		}

		if (isSuccess) {
			return answerCommandLength;
		}
		else {
			return 0;
		}
	}

}
