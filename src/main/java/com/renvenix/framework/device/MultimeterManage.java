/*
 * Drives a serial multimeter by request and reply: each request is a six-byte frame written
 * through the driver, and each reply is collected by the parent's readAnswerCommand and checked by
 * validatePackage. Call startTest first; each reading then needs getOneDataStatus to fetch and
 * check a frame, then getOneData with the same command to decode it. A consecutive-failure counter
 * ends the session after repeated errors.
 */
package com.renvenix.framework.device;

import android.hardware.usb.UsbManager;

import java.util.Arrays;

public class MultimeterManage extends AbstractDeviceManage {

	static final int TRY_FAILED_TIMES = 10;

	static final int READ_PACKAGE_LENGTH = 128;

	/**发送包总长度*/
	static final int WRITE_PACKAGE_LENGTH = 6;

	public static final byte TEST_COMMAND_VOL = 1;
	public static final byte TEST_COMMAND_RES = 2;
	public static final byte TEST_COMMAND_FRE = 3;

	int mFailedTimes;

	/**
	 * 构造函数
	 * @param manager is the UsbManager instance (used to construct device driver)
	 */
	public MultimeterManage(UsbManager manager, int baudrate) {
		super(manager, baudrate);

		mSendPackage = new byte[WRITE_PACKAGE_LENGTH];
		mReadPackage = new byte[READ_PACKAGE_LENGTH];

		// The accumulation buffer holds four reads (512 bytes); FIXED_LENGTH 5 covers header, two
		// length bytes, checksum and tail, so a reply of length n spans n + 5 bytes.
		MAX_SAVE_READ_PACKAGE_LENGTH = READ_PACKAGE_LENGTH * 4;
		mTotalReadPackage = new byte[MAX_SAVE_READ_PACKAGE_LENGTH];
		FIXED_LENGTH = 5;

		START_CODE = new byte[] {0X55};
		mFailedTimes = 0;
	}

	/**
	 * 包装数据
	 * @param command
	 */
	private void packageData(byte command) {
		byte sendPackageCheckSum = 0;
		//取包头
		mSendPackage[0] = 0X55;
		//包长度
		mSendPackage[1] = 0X00;
		mSendPackage[2] = 0X01;
		//命令
		mSendPackage[3] = command;

		// The checksum is the byte-wrapped sum of the length bytes and command; for command 1 the
		// frame is 55 00 01 01 02 AA.
		for (int i = 1; i < 4; i++) {
			sendPackageCheckSum = (byte)(sendPackageCheckSum + mSendPackage[i]);
		}
		mSendPackage[4] = sendPackageCheckSum;

		//包尾
		mSendPackage[5] = (byte)(0XAA);
	}

	/**
	 * 判断包数据校验是否通过
	 * @param command
	 */
	private boolean validatePackage(byte command) {
		if (mReadPackage[0] != 0X55) {
			return false;
		}

		// Length is read from the accumulation buffer, whose prefix readAnswerCommand copied into
		// the read buffer. With n = 4 the 9-byte frame has its checksum at index 7, summing
		// indexes 1 to 6, and its tail at 8.
		int countLength = (mTotalReadPackage[1] & 0XFF) * 100 + (mTotalReadPackage[2] & 0XFF);

		if (countLength + 4 >= mReadPackage.length) {
			return false;
		}

		if (mReadPackage[3] != command) {
			return false;
		}

		if ((byte) 0XAA != mReadPackage[countLength + 4]) {
			return false;
		}

		byte dataCheckSum = 0;
		for (int i = 1; i < countLength + 3; i++) {
			dataCheckSum = (byte)(dataCheckSum + mReadPackage[i]);
		}
		if (dataCheckSum != mReadPackage[countLength + 3]) {
			return false;
		}

		return true;
	}

	/**
	 * 开始测量
	 * @return
	 */
	public boolean startTest() {
		packageData((byte) 0X55);
		if (mSerial.write(mSendPackage, WRITE_PACKAGE_LENGTH) < 0) {
			return false;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		//clean the old buffer
		Arrays.fill(mReadPackage, (byte)0);
		int answerCommandLength = readAnswerCommand();
		if (answerCommandLength <= 0) {
			return false;
		}

		// The start reply must carry 0xAA in its command byte, not the 0x55 that was sent.
		if (!validatePackage((byte) (0XAA))) {
			return false;
		}

		mFailedTimes = 0;
		return true;
	}

	/**
	 * 结束测量
	 * @return
	 */
	public boolean quitTest() {
		packageData((byte) 0X10);
		if (mSerial.write(mSendPackage, WRITE_PACKAGE_LENGTH) < 0) {
			return false;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		//clean the old buffer
		Arrays.fill(mReadPackage, (byte)0);
		if (mSerial.read(mReadPackage) <= 0) {
			return false;
		}

		if (0X06 == mReadPackage[0] || (byte) 0X92 == mReadPackage[0]) {
			return true;
		}

		return false;
	}

	/**
	 * 得到某次测量的数据值
	 * @param command 测量类型 1电压，2电阻，3频率
	 * @return
	 */
	public float getOneData(byte command) {
		return convertToNumeric(command);
	}

	/**
	 * 获取一次数据的状态，是否发生异常
	 * @param command 测量类型 1电压，2电阻，3频率
	 */
	public boolean getOneDataStatus(byte command) {
		// After eleven consecutive failures this branch quits and closes without touching the
		// counter, so later calls repeat it until startTest succeeds again.
		if (mFailedTimes > TRY_FAILED_TIMES) {
			quitTest();
			closeDevice();
			return false;
		}
		packageData(command);
		if (mSerial.write(mSendPackage, WRITE_PACKAGE_LENGTH) < 0) {
			mFailedTimes++;
			return false;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		//clean the old buffer
		Arrays.fill(mReadPackage, (byte)0);
		int answerCommandLength = readAnswerCommand();
		if (answerCommandLength <= 0) {
			mFailedTimes++;
			return false;
		}

		if (!validatePackage(command)) {
			mFailedTimes++;
			return false;
		}

		mFailedTimes = 0;
		return true;
	}

	/**
	 * 把读到的包数据转换成数值
	 * @param command 命令
	 * @return 包里的数据
	 */
	private float convertToNumeric (byte command) {
		float dataValue = 0;
		int dataValueHigh = (mReadPackage[4] & 0XFF);
		int dataValueLow = (mReadPackage[5] & 0XFF);
		float ratio = 0;
		switch (command) {
		case TEST_COMMAND_VOL:
		case TEST_COMMAND_RES:
			// Bytes 4 and 5 hold one decimal digit per nibble, so 0x12 0x34 gives 1234; a high
			// byte of 0x40 or more means negative, so 0x99 0x00 gives -100, and signed byte 6
			// scales by a power of ten.
			float dataValueUnsigned = (float)((dataValueHigh >> 4) * 1000 + (dataValueHigh & 0X0F) * 100 + (dataValueLow >> 4) * 10 + (dataValueLow & 0X0F));
			if (dataValueHigh >= 0X40) {
				dataValue = -(10000 - dataValueUnsigned);
			}
			else {
				dataValue = dataValueUnsigned;
			}
			ratio = mReadPackage[6];
			ratio = (float) Math.pow(10, ratio);

			dataValue = dataValue * ratio;
			break;
		case TEST_COMMAND_FRE:
			dataValue = (float) (dataValueHigh * 256 + dataValueLow);
			break;
		default:
			break;
		}

		return dataValue;
	}
}
