/*
 * Drives a battery tester over a USB serial link: each command method sends one or more framed
 * commands, turns the reply into one of the result codes below, and stores decoded test values in
 * the two nested DTOs. Most command methods first call regularDetect, which sends a connection
 * check and a clamp check. sendAndReciver then frames the command with combinationPakage, writes
 * it through the IUSBDevice, gathers reads in mTotalReadPackage until a whole frame is present,
 * and validates it with decomposePakage. The accepted reply sits in mReadPackage, usually with a
 * status in byte 8 and data from byte 9, so every parser must run before the next exchange. The
 * reset flag, guarded by mObject, lets another thread abort any exchange, and openDevice picks a
 * CH34xDeviceManage or a DeviceManage before opening it.
 */
package com.renvenix.devicemanage;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Pair;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 蓄电池测试管理类
 * 
 * 
 */
public class BatteryTestprotocolManage
{
	// 创建并打开设备时需要的参数
	private Context context;

	/**
	 * Set only by the four-argument constructor; it stays null with the other one, and openDevice
	 * then skips choosing a device type.
	 */
	private UsbManager usbManager;

	private int baudrate;

	private String actionUSBPermission;

	/**
	 * Every read and write goes through this object. regularDetect returns NO_DEVICE while it is
	 * null, and openDevice creates it when it is missing.
	 */
	private IUSBDevice mDeviceManage = null;

	/**
	 * Lock used only to read and write mIsResetState, so a flag set on one thread is seen by a
	 * thread running an exchange.
	 */
	private Object mObject = new Object();

	/**
	 * Abort flag: while it is true, sendAndReciver returns false at its next check, so any command
	 * in progress ends with SR_FAIL.
	 */
	private boolean mIsResetState;

	/**
	 * Holds the frame built by combinationPakage. decomposePakage later compares the reply against
	 * its start code and command bytes, so it must not change between the send and that check.
	 */
	private byte[] mSendPackage;

	/**
	 * Scratch buffer for each raw read. After a successful exchange it holds the whole reply with
	 * the start code at index 0. Its contents are valid only until the next sendAndReciver call,
	 * which clears it first.
	 */
	private byte[] mReadPackage;

	/**
	 * Collects bytes across partial reads until a complete frame can be found in them.
	 */
	private byte[] mTotalReadPackage;

	/**
	 * Reused for every battery test, so a reference from getBatteryTestResultData sees later
	 * overwrites and resets.
	 */
	private BatteryTestResultDTO mBatteryTestResultDTO = null;

	/**
	 * Reused like mBatteryTestResultDTO; each test type fills only its own half.
	 */
	private ChargeAndEngineStartTestResultDTO mChargeAndEngineStartTestResultDTO = null;

	// 当前充电电压
	private float currentChargeVoltage = 0;

	// 当前的下位机版本号。
	private String version;

	/**
	 * Result codes returned by the public methods. Callers must compare against these constants
	 * rather than test the sign, because floatingPowerCheck reports a completed check as -4 and
	 * its opposite as 4.
	 */
	public final static int CLAM_CONNECTION_BAD = -2;

	public final static int NO_DEVICE = -1;

	public final static int SR_FAIL = -3;

	public final static int FLOATING_POWER_CHECK_YES = -4;

	public final static int LAMP_STATE_OFF = -5;

	public final static int FLOATING_POWER_CLEAR_NO = -6;

	public final static int GET_BATTERY_TEST_RESULT_NO = -7;

	public final static int ENGINE_STATE_OFF = -8;

	public final static int ENGINE_ACCELER_STATE_OFF = -9;

	public final static int GET_CHARGE_AND_ENGINE_START_TEST_RESULT_NO = -10;

	public final static int VEHICLE_ENVIRONMENT_SELECT_FAIL = -11;

	/**
	 * 获取当前电压指令失败
	 */
	public final static int GET_CHARGE_VOLTAGE_NO = -16;

	/**
	 * 整体红绿检测通过
	 */
	public final static int REGULAR_DETECT_OK = 12;

	/**
	 * 复位成功
	 */
	public final static int RESET_OK = 13;

	/**
	 * 参数设置成功
	 */
	public final static int PARAM_SETTING_OK = 14;

	/**
	 * 充电及启动测试操作成功
	 */
	public final static int CHARGE_AND_ENGINE_START = 15;

	/**
	 * 获取当前充电电压成功
	 */
	public final static int GET_CHARGE_VOLTAGE_YES = 16;

	/**
	 * 获取当前下位机版本成功。
	 */
	public final static int GET_VERSION_SUCCESS = 17;

	/**
	 * 车辆鳄鱼夹在车辆环境下
	 */
	public final static int	VEHICLE_ENVIRONMENT_SELECT_SUCCESS =	11;

	/**
	 * 获取蓄电池测试结果成功
	 */
	public final static int GET_BATTERY_TEST_RESULT_YES = 7;

	/**
	 * 引擎点火在启动状态
	 */
	public final static int ENGINE_STATE_ON = 8;

	/**
	 * 引擎转速点火在启动状态
	 */
	public final static int ENGINE_ACCELER_STATE_ON = 9;

	/**
	 * 获取充电,启动测试结果成功
	 */
	public final static int GET_CHARGE_AND_ENGINE_START_TEST_RESULT_YES = 10;

	public final static int LAMP_STATE_ON = 5;

	public static final int FLOATING_POWER_CLEAR_YES = 6;

	public final static int FLOATING_POWER_CHECK_NO = 4;

	/**
	 * Private because regularDetect turns it into REGULAR_DETECT_OK, so it never reaches a caller.
	 */
	private final static int CLAM_CONNECTION_GOOD = 2;

	/**
	 * Size of a single read and also the capacity that the assembled reply is copied into.
	 */
	private final static int READ_PACKAGE_LENGTH = 1024;

	/**
	 * Cap on accumulated reply bytes; when it would be exceeded, sendAndReciver starts the buffer
	 * over with the newest chunk.
	 */
	private final static int MAX_SAVE_READ_PACKAGE_LENGTH = 1024 * 4;
	/**
	 * A frame needs 7 + command.length bytes, so this leaves ample room for every command defined
	 * here.
	 */
	private final static int WRITE_PACKAGE_LENGTH = 1024;

	/**
	 * Log tag shared by the Log and DeviceLog calls.
	 */
	final static String TAG = "yhx";

	/**
	 * Pause in milliseconds used after a write, before each read, and between polls and retries.
	 */
	private static final int WAIT_TIME = 800;

	// 命令定义
	private static final byte cmdEnterTest[] =
	{ (byte) 0xFF, 0x00 };

	/**
	 * Each command array holds a two-byte code plus any argument bytes. The code goes into frame
	 * bytes 6 and 7, and the reply must echo those two bytes to be accepted.
	 */
	private static final byte cmdReadVer[] =
	{ 0x00, 0x01 };

	// 夹表测试
	private static final byte cmdClamStat[] =
	{ 0x00, 0x02 };

	// 车辆环境选择 输入车辆环境
	private static final byte cmdVehIn[] =
	{ 0x00, 0x03, 0x11 };

	// 车辆环境选择 输出车辆环境
	private static final byte cmdVehOut[] =
	{ 0x00, 0x03, 0x22 };

	// 浮电检测
	private static final byte cmdVirElec[] =
	{ 0x00, 0x04 };

	// 灯亮状态检测
	private static final byte cmdLampStat[] =
	{ 0x00, 0x05 };

	// 如果为浮电模式清零
	private static final byte cmdIfVirElecM[] =
	{ 0x00, 0x06 };

	// 参数设置
	private static final byte cmdParamChk[] =
	{ 0x00, 0x07, 0x00, 0x00, 0x00, 0x00, 0x00 };

	// 蓄电池数据测试
	private static final byte cmdBtryTst[] =
	{ 0x00, 0x08 };

	// 充电及启动测试
	private static final byte cmdChagAndStaTst[] =
	{ 0x00, 0x09 };

	// 发动机状态
	private static final byte cmdEngStat[] =
	{ 0x00, 0x0A };

	// 发动机转速检测
	private static final byte cmdAcceler[] =
	{ 0x00, 0x0B };

	// 获取测试结果
	private static final byte cmdChagAndStaTstResult[] =
	{ 0x00, 0x0C };

	// 主从机检测程序
	private static final byte cmdHstSlaveConn[] =
	{ (byte) 0xFF, (byte) 0xFD };

	// 复位
	private static final byte cmdReset[] =
	{ (byte) 0xFF, (byte) 0xFE };

	private static final byte cmdAwait[] =
	{ (byte) 0xFF, (byte) 0xFF };

	//读取当前电压指令（和等待指令一致）
	private static final byte cmdReadCurrentVol[]=
	{ (byte) 0xFF, (byte) 0xFF };
	
	// 定义协议起始码
	public static final byte START_CODE[] =
	{ (byte) 0x55, (byte) 0xAA };

	/**
	 * Vendor and product id pairs that make openDevice choose CH34xDeviceManage; filled only by
	 * the four-argument constructor.
	 */
	private List<Pair<Integer, Integer>> usbCH34XVendorProductPairList;

	/**
	 * 构造函数
	 * 
	 * @param deviceManage
	 *            DeviceManage对象
	 */
	public BatteryTestprotocolManage(DeviceManage deviceManage)
	{
		// This constructor takes a ready manager. context, usbManager, the permission action and
		// the id list stay null and baudrate stays 0, so openDevice opens this manager as it is.
		mDeviceManage = deviceManage;
		mIsResetState = false;
		mSendPackage = new byte[WRITE_PACKAGE_LENGTH];
		mReadPackage = new byte[READ_PACKAGE_LENGTH];
		mTotalReadPackage = new byte[MAX_SAVE_READ_PACKAGE_LENGTH];
		mBatteryTestResultDTO = new BatteryTestResultDTO();
		mChargeAndEngineStartTestResultDTO = new ChargeAndEngineStartTestResultDTO();
		
	}

	/**
	 * 构造函数，设备在 openDevice 时创建
	 * 
	 * @param context 上下文
	 * @param usbManager USB管理对象
	 * @param actionUSBPermission USB权限广播的action
	 * @param baudrate 波特率
	 */

	public BatteryTestprotocolManage(Context context, UsbManager usbManager, String actionUSBPermission, int baudrate)
	{
		// With this constructor mDeviceManage stays null until openDevice picks and creates one.
		this.context = context;
		this.usbManager = usbManager;
		this.actionUSBPermission = actionUSBPermission;
		this.baudrate = baudrate;
		
		mIsResetState = false;
		mSendPackage = new byte[WRITE_PACKAGE_LENGTH];
		mReadPackage = new byte[READ_PACKAGE_LENGTH];
		mTotalReadPackage = new byte[MAX_SAVE_READ_PACKAGE_LENGTH];
		mBatteryTestResultDTO = new BatteryTestResultDTO();
		mChargeAndEngineStartTestResultDTO = new ChargeAndEngineStartTestResultDTO();

		// isCH34XDevice matches attached devices against exactly these four pairs.
		usbCH34XVendorProductPairList = new ArrayList<Pair<Integer, Integer>>();
		usbCH34XVendorProductPairList.add(new Pair<Integer, Integer>(0x1A86, 0x7523));
		usbCH34XVendorProductPairList.add(new Pair<Integer, Integer>(0x1A86, 0x5523));
		usbCH34XVendorProductPairList.add(new Pair<Integer, Integer>(0x1A86, 0x5512));
		usbCH34XVendorProductPairList.add(new Pair<Integer, Integer>(0x1A86, 0xE010));

	}

	/**
	 * 判断当前链接的设备是否为CH340或CH341设备
	 * @return 是CH34X设备返回true
	 */
	private boolean isCH34XDevice() {
		boolean value =  false;
		// Scans every attached device against every pair and returns true on the first match. Any
		// matching device on the bus is enough, since the result doesn't tell which device the
		// manager will open.
		HashMap<String, UsbDevice> usbDevicList = usbManager.getDeviceList();

		// A null or empty device list counts as no CH34x device, so openDevice falls back to
		// DeviceManage.
		if (usbDevicList ==null  || usbDevicList.size() == 0 )
		{
			return value;
		}

		boolean hasFind = false;
		Collection<UsbDevice> ucDevice = usbDevicList.values();

		Iterator<UsbDevice> iterDevice = ucDevice.iterator();

		while (iterDevice.hasNext()) {
			UsbDevice usbDevice = iterDevice.next();

			for (int index = 0; index < usbCH34XVendorProductPairList.size(); ++ index)
			{
				Pair<Integer, Integer> vendorProductId = usbCH34XVendorProductPairList.get(index);
				int vendorId = vendorProductId.first;
				int productId = vendorProductId.second;

				if (vendorId == usbDevice.getVendorId()
						&& productId == usbDevice.getProductId()) {
					hasFind = true;
					Log.d(TAG, String.format(
							"isCH34XDevice true usbDevice vendorId=%02X,productId==%02X"
							,usbDevice.getVendorId(), usbDevice.getProductId()));
					// This break leaves only the pair loop; the hasFind check below ends the
					// device scan as well.
					break;
				}
			}
			if (hasFind)
			{
				break;
			}
		}
		return hasFind;
	}

	/**
	 * 车辆环境选择
	 * @param inoutVehicle 是否是录入环境
	 * @return 成功返回 11, 失败返回-3，检测未通过返回检测结果
	 */
	public int vehicleEnvironmentSelect(boolean inoutVehicle)
	{
		//车辆环境选择前，线程不能处于复位状态
		mIsResetState = false;

		//整体红绿检测
		int regularDetectTestResult = regularDetect();
		// The flag was cleared just above, so a reset requested earlier doesn't abort this run.
		// Any regularDetect code is passed through unchanged.
		if ( regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		// reset() runs regularDetect again, so the connection and clamp commands go out twice
		// before the selection command. A reset failure returns its own code, which may be a
		// regularDetect code.
		regularDetectTestResult = reset();
		if ( regularDetectTestResult != RESET_OK)
		{
			return regularDetectTestResult;
		}

		//发送指令
		boolean communicationState = false;
		// The two commands differ only in their argument byte, which lands in request byte 8.
		if (inoutVehicle) {
			communicationState = sendAndReciver (cmdVehIn);
		}
		else
		{
			communicationState = sendAndReciver (cmdVehOut);
		}

		if ( communicationState )
		{
			//车辆环境选择执行成功、然后继续下面的测试（浮点电检测等）
			if (mReadPackage[8] == 0) {
				return VEHICLE_ENVIRONMENT_SELECT_SUCCESS;
			} else {
				return SR_FAIL;
			}
		}
		else
		{
			return SR_FAIL;
		}
	}


	/**
	 * 浮电检测
	 * @return 检测到浮点电 返回-4  检测到无浮点电 返回4  失败返回-3
	 */
	public int floatingPowerCheck()
	{
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		//发送指令
		boolean communicationState = sendAndReciver (cmdVirElec);

		if ( communicationState )
		{
			// After a zero status, byte 9 decides the result: nonzero gives 4
			// (FLOATING_POWER_CHECK_NO) and zero gives -4 (FLOATING_POWER_CHECK_YES).
			if (mReadPackage[8] == 0) {
				if (mReadPackage[9] != 0) {
					return FLOATING_POWER_CHECK_NO;
				}
				return FLOATING_POWER_CHECK_YES;
			}
		}
		return SR_FAIL;
	}

	/**
	 * 灯亮状态检测
	 * @return 检测到灯亮返回 5  指定时间内未检测到灯亮 返回-5  失败返回-3
	 */
	public int lampState()
	{
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		// The 30-second limit is measured from here, after regularDetect, and is checked before
		// each poll. A poll that starts just under the limit can still finish and succeed.
		long tempTime = System.currentTimeMillis();

		while (true)
		{
			if ( isResetState() )
			{
				return SR_FAIL;
			}
			else if ((System.currentTimeMillis() - tempTime) < 30000)   //设置每个页面接收指令的超时时间
			{
			}
			else
			{
				return LAMP_STATE_OFF;
			}
			//发送灯状态检测指令
			boolean communicationState = sendAndReciver (cmdLampStat);

			if ( communicationState )
			{
				// A nonzero status ends the wait at once with SR_FAIL instead of polling again.
				if (mReadPackage[8] != 0)
				{
					return SR_FAIL;
				}

				if (mReadPackage[9] == 0)
				{
					return LAMP_STATE_ON;
				}
				else
				{

					try
					{
						// This pause comes on top of the at least 1.6 s spent inside
						// sendAndReciver (write delay plus one read delay), so each poll takes
						// about 2.4 s or more, giving roughly 12 polls within 30 s.
						Thread.sleep(WAIT_TIME);
					}
					catch (Exception e)
					{

					}
				}
			}
			else
			{
				return SR_FAIL;
			}
		}
	}

	/**
	 * 浮点电清零
	 * @return  浮点电清零成功 返回6  浮点电清零超时 返回-6  失败返回-3
	 */
	public int floatingPowerClear()
	{
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		// Works like lampState: the device is polled until byte 9 reads 0 or 30 s pass, and a
		// nonzero status or a failed exchange stops at once.
		long tempTime = System.currentTimeMillis();
		while(true)
		{
			if ( isResetState() )
			{
				return SR_FAIL;
			}
			else if ((System.currentTimeMillis() - tempTime) < 30000)
			{
			}
			else
			{
				return FLOATING_POWER_CLEAR_NO;
			}

			boolean communicationState = sendAndReciver (cmdIfVirElecM);

			if ( communicationState )
			{
				if (mReadPackage[8] != 0)
				{
					return SR_FAIL;
				}

				//浮点电清零成功
				if (mReadPackage[9] == 0)
				{
					return FLOATING_POWER_CLEAR_YES;
				}
				else
				{
					try {
						Thread.sleep(WAIT_TIME);
					} catch (Exception e) {
					}
				}
			}
			else
			{
				return SR_FAIL;
			}
		}
	}

	/**
	 * 复位
	 * @return 复位成功 13 不成功 -3
	 */
	public int reset()
	{
		//判断整体红绿检测
		int regularDetectTestResult = regularDetect();

		if ( regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		// The extra read drains bytes still waiting from the device. If the device closed after
		// regularDetect, the reset is reported as SR_FAIL.
		if (mDeviceManage.isOpen()) {
			mDeviceManage.read(mReadPackage); // 为了在复位时，清缓存
		}
		else {
			return SR_FAIL;
		}

		//复位执行成功
		if ( sendAndReciver (cmdReset))
		{
			if (mReadPackage[8] == 0)
			{
				return RESET_OK;
			}
		}

		return SR_FAIL;
	}

	/**
	 * 参数设置
	 * @param line 线束类型
	 * @param windowValue 窗口值
	 * @return 参数设置成功 14 不成功 -3
	 */
	public int paramSetting(int line, int windowValue)
	{
		//有关参数设置协议，不明白，请查阅协议
		cmdParamChk[6] = (byte) (windowValue % 10);
		// Each modulo and divide pair takes one decimal digit, lowest first. For windowValue 1234
		// the result is 4 in byte 6, 3 in byte 5, 2 in byte 4 and the remaining 1 in byte 3. For
		// 12345 the remainder 12 goes whole into byte 3. The arrays are static, so the values stay
		// in cmdParamChk for later sends.
		windowValue /= 10;
		cmdParamChk[5] = (byte) (windowValue % 10);
		windowValue /= 10;
		cmdParamChk[4] = (byte) (windowValue % 10);
		windowValue /= 10;
		cmdParamChk[3] = (byte) windowValue;
		// The harness type is cast straight to one byte after the digits are written, before
		// regularDetect runs.
		cmdParamChk[2] = (byte) line;

		//整体红绿检测
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		boolean communicationState = sendAndReciver(cmdParamChk);

		//参数设置成功
		if ( communicationState)
		{
			if (mReadPackage[8] == 0)
			{
				return PARAM_SETTING_OK;
			}
		}

		return SR_FAIL;
	}

	/**
	 * 电池测试数据获取
	 * @return 正常返回 7，失败返回 -3
	 */
	public int batteryTestResult()
	{
		// Unlike most command methods, this one runs no regularDetect first.
		boolean communicationState = sendAndReciver (cmdBtryTst);

		if ( communicationState)
		{
			if (mReadPackage[8] == 0)
			{
				// 两个字节
				int resultDataLength = (mReadPackage[2] & 0xff) * 256 + (mReadPackage[3] & 0xff);

				//电池测试测试结果数据发送解析
				setBatteryTestResultData(resultDataLength);
				return GET_BATTERY_TEST_RESULT_YES;
			}
		}

		// Clearing on failure means no values from an earlier success remain in the shared DTO.
		mBatteryTestResultDTO.reset();
		return SR_FAIL;
	}

	/**
	 * 获取当前的充电电压。
	 * @return 成功返回 16，失败返回 -3
	 */
	public int getCurrentChargeVol()
	{
		int resultCode = -1;
		// This sends the same two bytes as cmdAwait, and no regularDetect runs first.
		boolean communicationState = sendAndReciver(cmdReadCurrentVol);
		Log.d(TAG, "batteryTestResult enter. communicationState="+communicationState + ", mReadPackage[8]=" + mReadPackage[8]);

		if (!communicationState)
		{
			currentChargeVoltage = 0;
			return SR_FAIL;
		}

		// Here byte 8 is not checked as a status but read as the tens digit. For example, bytes 1,
		// 3, 8, 0 give about 13.8.
		currentChargeVoltage = unsignedByteConvertInt( mReadPackage[8]) *10
				+ unsignedByteConvertInt( mReadPackage[9])
				+ unsignedByteConvertInt( mReadPackage[10])*0.1f
				+ unsignedByteConvertInt( mReadPackage[11])*0.01f ;

		resultCode =  GET_CHARGE_VOLTAGE_YES;
		return resultCode;

	}

	public BatteryTestResultDTO getBatteryTestResultData()
		{
			return mBatteryTestResultDTO;
		}

	/**
	 * 电池测试测试结果数据发送解析
	 * @param resultDataLength 接收的返回数据的总长度
	 */
	public void setBatteryTestResultData(int resultDataLength)
	{

		// The reset comes first, so a reply without resistance leaves the resistance as an empty
		// string.
		mBatteryTestResultDTO.reset();

		// 蓄电池状态
		mBatteryTestResultDTO.setBatteryState(mReadPackage[9]);

		// 蓄电池电压
		float battVoltage= unsignedByteConvertInt( mReadPackage[10]) *10
				+ unsignedByteConvertInt( mReadPackage[11])
				+ unsignedByteConvertInt( mReadPackage[12])*0.1f
				+ unsignedByteConvertInt( mReadPackage[13])*0.01f ;

		mBatteryTestResultDTO.setBatteryVoltage(battVoltage);

		// CCA
		float battCCA = unsignedByteConvertInt( mReadPackage[14]) *1000
				+ unsignedByteConvertInt( mReadPackage[15]) *100
				+ unsignedByteConvertInt( mReadPackage[16]) *10
				+ unsignedByteConvertInt( mReadPackage[17]);

		mBatteryTestResultDTO.setBatteryCCA(battCCA);

		DeviceLog.d(TAG, "setBatteryTestResultData enter,len=" + resultDataLength);

		//若有阻值数据
		if (resultDataLength > 17) {
			// A length field above 17 is taken to mean resistance digits follow in bytes 18 to 21,
			// read in the same form as the voltage. For example, 0, 0, 4, 5 gives about 0.45,
			// turned into text with String.valueOf of the float.
			float resistanceValue = unsignedByteConvertInt( mReadPackage[18]) *10
					+ unsignedByteConvertInt( mReadPackage[19])
					+ unsignedByteConvertInt( mReadPackage[20])*0.1f
					+ unsignedByteConvertInt( mReadPackage[21])*0.01f ;
			DeviceLog.d(TAG, "setBatteryTestResultData enter,resistanceValue=" + resistanceValue);

			mBatteryTestResultDTO.setmBatteryResistanceValue(String.valueOf(resistanceValue));
		}
	}

	/**
	 * 充电及启动测试
	 * @return 正常返回 15,失败返回 -3
	 */
	public int chargeAndEngineStart()
	{
		//整体红绿检测
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		// The result comes only from the status byte; the measured values are fetched later with
		// chargeAndEngineStartTestResult.
		boolean communicationState = sendAndReciver(cmdChagAndStaTst);

		if ( communicationState )
		{
			if(mReadPackage[8] == 0)
			{
				return CHARGE_AND_ENGINE_START;
			}
		}

		return SR_FAIL;
	}

	/**
	 * 引擎状态
	 * @return 已启动返回 8,失败或中断返回 -3，三次检测未启动返回-8
	 */
	public int engineState()
	{
		boolean communicationState;

		// The engine is polled up to three times without a regularDetect. A zero status returns
		// ENGINE_STATE_ON at once, and a nonzero status on the third poll returns
		// ENGINE_STATE_OFF.
		for (int index = 0; index < 3; ++ index)
		{
			communicationState = sendAndReciver(cmdEngStat);

			if ( communicationState )
			{
				if( mReadPackage[8] != 0)
				{
					if( index == 2 )
					{
						return ENGINE_STATE_OFF;
					}
				}
				else
				{
					return ENGINE_STATE_ON;
				}
			}
			else
			{
				return SR_FAIL;
			}

			// The reset flag is checked both before and after the pause, so an abort during those
			// 800 ms ends the loop without sending again.
			if ( isResetState() )
			{
				return SR_FAIL;
			}

			try
			{
				Thread.sleep(WAIT_TIME);
			}
			catch( Exception e)
			{

			}
			if (isResetState())
			{
				return SR_FAIL;
			}
		}
		return ENGINE_STATE_OFF;
	}

	/**
	 * 引擎转速
	 * @return 引擎转速正常返回 9,失败或中断返回 -3，三次检测转速过低返回-9
	 */
	public int engineAccelerState()
	{
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		boolean communicationState;

		// Same three-poll pattern as engineState, but preceded by regularDetect.
		for (int index = 0; index < 3; ++ index)
		{
			communicationState  = sendAndReciver(cmdAcceler);

			if ( communicationState )
			{
				if( mReadPackage[8] != 0)
				{
					if( index == 2)
					{
						return ENGINE_ACCELER_STATE_OFF;
					}
				}
				else
				{
					return ENGINE_ACCELER_STATE_ON;
				}
			}
			else
			{
				return SR_FAIL;
			}

			if ( isResetState() )
			{
				return SR_FAIL;
			}
			try
			{
				Thread.sleep(WAIT_TIME);
			}
			catch(Exception e)
			{
			}
			if (isResetState())
			{
				return SR_FAIL;
			}
		}
		return SR_FAIL;
	}

	/**
	 * 获取充电、启动结果
	 * @param  resultDataLength 测试类型：0 启动测试，1 充电测试
	 * @return 正常返回 10,失败返回 -3
	 */
	public int chargeAndEngineStartTestResult(int resultDataLength)
	{
		// The argument is passed on as the test type (0 or 1), not as a length; the reply's own
		// length comes from bytes 2 and 3.
		boolean communicationState = sendAndReciver(cmdChagAndStaTstResult);

		if ( communicationState )
		{
			if(mReadPackage[8] == 0)
			{
				// 两个字节
				int resultDataBodyLength  = (mReadPackage[2] & 0xff) * 256 + (mReadPackage[3] & 0xff);
				//电池充电及启动测试结果 数据发送解析
				setChargeAndEngineStartTestResultData(resultDataBodyLength, resultDataLength);
				return GET_CHARGE_AND_ENGINE_START_TEST_RESULT_YES;
			}
		}

		// On failure both halves of the DTO are cleared, not only the half for the requested test
		// type.
		mChargeAndEngineStartTestResultDTO.reset();
		return SR_FAIL;
	}

	/**
	 * 获取下位机版本号
	 * @return 成功返回 17，失败返回 -3
	 */
	public int getLowerComputerVersion()
	{
		int regularDetectTestResult = regularDetect();
		if(regularDetectTestResult != REGULAR_DETECT_OK)
		{
			return regularDetectTestResult;
		}

		//发送指令
		boolean communicationState = sendAndReciver (cmdReadVer);

		// A failed exchange and a nonzero status both end up in the else branch, which clears
		// version to an empty string.
		if ( communicationState
				&& mReadPackage[8] == 0)
		{
			setVersion();
			return GET_VERSION_SUCCESS;
		}
		else
		{
			version = "";
			return SR_FAIL;
		}
	}

	/**
	 * 获取下位机版本号，并设置。
	 */
	private void setVersion() {
		// Twelve bytes starting after the status byte are read as the version text.
		byte [] byVer = new byte[12];
		System.arraycopy(mReadPackage, 9, byVer, 0, 12);

		try {
			// If the encoding name is rejected, the stack trace is printed and version keeps its
			// previous value.
			version = new String(byVer,"ascii");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	public ChargeAndEngineStartTestResultDTO getChargeAndEngineStartTestResultData()
	{
		return mChargeAndEngineStartTestResultDTO;
	}

	/**
	 * 充电及启动测试结果数据解析
	 * @param resultDataBodyLength 接收的返回数据的总长度
	 * @param testType 测试类型：0 启动测试，1 充电测试
	 */
	public void setChargeAndEngineStartTestResultData(int resultDataBodyLength, int testType)
	{
		// Only the half for the given type is cleared, so the DTO can hold a launch result and a
		// charge result at the same time. A type other than 0 or 1 leaves the DTO unchanged, but
		// it is still logged below.
		if (testType == 0)
		{
			mChargeAndEngineStartTestResultDTO.resetLaunchTest();

			// 启动电压
			float engineVoltage = unsignedByteConvertInt( mReadPackage[15]) *10
					+ unsignedByteConvertInt( mReadPackage[16])
					+ unsignedByteConvertInt( mReadPackage[17])*0.1f
					+ unsignedByteConvertInt( mReadPackage[18])*0.01f ;
			mChargeAndEngineStartTestResultDTO.setBatteryEngineVoltage(engineVoltage);

			// 启动电流
			if (resultDataBodyLength > 18)
			{
				float engineCurrent = unsignedByteConvertInt( mReadPackage[19]) *1000
						+ unsignedByteConvertInt( mReadPackage[20]) *100
						+ unsignedByteConvertInt( mReadPackage[21]) *10
						+ unsignedByteConvertInt( mReadPackage[22]);
				mChargeAndEngineStartTestResultDTO.setBatteryEngineCurrent(engineCurrent);
			}

			// 启动系统状态
			mChargeAndEngineStartTestResultDTO.setBatteryEngineSystemState(mReadPackage[14]);
		}
		else if (testType == 1)
		{
			mChargeAndEngineStartTestResultDTO.resetPowerTest();

			// In the longer reply, byte 9 holds two fields; for example, 0x32 gives charge state 2
			// and diode state "3".
			if (resultDataBodyLength > 22)
			{
				// 低4位为充电系统状态，高4位为二极管状态
				mChargeAndEngineStartTestResultDTO.setBatteryChargeSystemState((byte) (mReadPackage[9] & 0x0F));
				mChargeAndEngineStartTestResultDTO.setmBatteryDiadeState(String.valueOf((mReadPackage[9] & 0xF0) >> 4));
				DeviceLog.d(TAG, "chargeState=" + (mReadPackage[9] & 0x0F) + ",diodeState=" + ((mReadPackage[9] & 0xF0) >> 4));
			}
			else
			{
				// In the shorter reply, byte 9 is stored whole as the charge state.
				mChargeAndEngineStartTestResultDTO.setBatteryChargeSystemState(mReadPackage[9]);
				// The diode digit is still taken from the high four bits, so it matches the longer
				// reply's format.
				mChargeAndEngineStartTestResultDTO.setmBatteryDiadeState(String.valueOf((mReadPackage[9] & 0xF0) >> 4));
			}

			// 充电电压: both replies carry its digits in bytes 10 to 13.
			float chargeVoltage = unsignedByteConvertInt( mReadPackage[10]) *10
					+ unsignedByteConvertInt( mReadPackage[11])
					+ unsignedByteConvertInt( mReadPackage[12])*0.1f
					+ unsignedByteConvertInt( mReadPackage[13])*0.01f ;
			mChargeAndEngineStartTestResultDTO.setBatteryChargeVoltage(chargeVoltage);
		}

		// The log lists all five values, including those of the half that was not updated.
		if (DeviceLog.MYLOG_SWITCH)
		{
			DeviceLog.i(TAG, "setChargeAndEngineStartTestResultData:" + String.format(
					"batteryChargeSystemState=%1$x,batteryChargeVoltage=%2$f,batteryEngineSystemState=%3$x,batteryEngineVoltage=%4$f,batteryEngineCurrent=%5$f",
					mChargeAndEngineStartTestResultDTO.getBatteryChargeSystemState(),
					mChargeAndEngineStartTestResultDTO.getBatteryChargeVoltage(),
					mChargeAndEngineStartTestResultDTO.getBatteryEngineSystemState(),
					mChargeAndEngineStartTestResultDTO.getBatteryEngineVoltage(),
					mChargeAndEngineStartTestResultDTO.getBatteryEngineCurrent()));
		}
	}

	/**
	 * Holds both halves of a charge and launch test; reset clears everything, while
	 * resetLaunchTest and resetPowerTest each clear only one half.
	 */
	public 	static class ChargeAndEngineStartTestResultDTO
	{
		private byte mBatteryChargeSystemState;

		private byte mBatteryEngineSystemState;

		private float mBatteryChargeVoltage;

		private float mBatteryEngineVoltage;

		private float mBatteryEngineCurrent;

		//充电系统二极管状态
		private String mBatteryDiadeState;

		public ChargeAndEngineStartTestResultDTO()
		{
			reset();
		}

		public void reset()
		{
			mBatteryChargeSystemState       = 0;
			mBatteryDiadeState              = "";
			mBatteryEngineSystemState       = 0;
			mBatteryChargeVoltage           = 0;
			mBatteryEngineVoltage           = 0;
			mBatteryEngineCurrent           = 0;
		}

		public void resetLaunchTest()
		{
			mBatteryEngineSystemState       = 0;
			mBatteryEngineVoltage           = 0;
			mBatteryEngineCurrent           = 0;

		}

		public void resetPowerTest()
		{
			mBatteryChargeSystemState       = 0;
			mBatteryDiadeState              = "";
			mBatteryChargeVoltage           = 0;
		}

		public byte getBatteryChargeSystemState()
		{
			return mBatteryChargeSystemState;
		}

		public byte getBatteryEngineSystemState()
		{
			return mBatteryEngineSystemState;
		}

		public float getBatteryChargeVoltage()
		{
			return mBatteryChargeVoltage;
		}

		public float getBatteryEngineVoltage()
		{
			return mBatteryEngineVoltage;
		}

		public float getBatteryEngineCurrent()
		{
			return mBatteryEngineCurrent;
		}

		public void setBatteryChargeSystemState(byte batteryChargeSystemState)
		{
			this.mBatteryChargeSystemState = batteryChargeSystemState;
		}

		public void setBatteryEngineSystemState(byte batteryEngineSystemState)
		{
			this.mBatteryEngineSystemState = batteryEngineSystemState;
		}

		public void setBatteryChargeVoltage(float mBatteryChargeVoltage)
		{
			this.mBatteryChargeVoltage = mBatteryChargeVoltage;
		}

		public void setBatteryEngineVoltage(float mBatteryEngineVoltage)
		{
			this.mBatteryEngineVoltage = mBatteryEngineVoltage;
		}

		public void setBatteryEngineCurrent(float mBatteryEngineCurrent)
		{
			this.mBatteryEngineCurrent = mBatteryEngineCurrent;
		}


		/**
		 * @return the mBatteryDiadeState
		 */
		public String getmBatteryDiadeState() {
			return mBatteryDiadeState;
		}


		/**
		 * @param mBatteryDiadeState the mBatteryDiadeState to set
		 */
		public void setmBatteryDiadeState(String mBatteryDiadeState) {
			this.mBatteryDiadeState = mBatteryDiadeState;
		}

	}

	/**
	 * Holds the decoded battery test values; reset returns every field to 0 or an empty string.
	 */
	public static class BatteryTestResultDTO
	{
		private byte mBatteryState;

		private float mBatteryVoltage;

		private float mBatteryCCA;

		/**
		 * Stays an empty string unless the reply carried resistance digits.
		 */
		private String mBatteryResistanceValue;

		public BatteryTestResultDTO()
		{
			reset();
		}

		public void reset()
		{
			mBatteryState                           = 0;
			mBatteryVoltage                         = 0;
			mBatteryCCA                             = 0;
			mBatteryResistanceValue							= "";

		}

		public byte getBatteryState()
		{
			return mBatteryState;
		}

		public float getBatteryVoltage()
		{
			return mBatteryVoltage;
		}

		public float getBatteryCCA()
		{
			return mBatteryCCA;
		}

		public void setBatteryState(byte batteryState)
		{
			this.mBatteryState = batteryState;
		}

		public void setBatteryVoltage(float mBatteryVoltage)
		{
			this.mBatteryVoltage = mBatteryVoltage;
		}

		public void setBatteryCCA(float mBatteryCCA)
		{
			this.mBatteryCCA = mBatteryCCA;
		}

		/**
		 * @return the mBatteryResistanceValue
		 */
		public String getmBatteryResistanceValue() {
			return mBatteryResistanceValue;
		}

		/**
		 * @param mBatteryResistanceValue the mBatteryResistanceValue to set
		 */
		public void setmBatteryResistanceValue(String mBatteryResistanceValue) {
			this.mBatteryResistanceValue = mBatteryResistanceValue;
		}
	}

	/**
	 * 是否处于复位状态
	 * @return 复位状态
	 */
	public boolean isResetState()
	{
		synchronized (mObject)
		{
			// Reading under the same lock as setResetState means a flag set on another thread is
			// seen by the next check.
			return mIsResetState;
		}
	}

	/**
	 * 设置复位状态
	 * @param bResetState 复位状态
	 */
	public void setResetState(boolean bResetState)
	{
		synchronized (mObject)
		{
			// Setting true makes any running exchange return false at its next check, roughly
			// within one WAIT_TIME. The flag stays set until this method or
			// vehicleEnvironmentSelect clears it.
			mIsResetState = bResetState;
		}
	}


	/**
	 * 核心方法,数据的发、收都在此方法中实现
	 * @param command 请求指令
	 * @return 收到合法的应答返回true，否则返回false
	 */
	private boolean sendAndReciver (byte[] command)
	{
		//标志数据是否有效
		boolean isDataEffective = false;
		int writeDataLength = -1;
		int readDataLength = -1;
		int totalDataLength = 0;

		// Every exchange starts from zeroed send and read buffers.
		Arrays.fill(mSendPackage,(byte)0);
		Arrays.fill(mReadPackage,(byte)0);

		if (isResetState())
		{
			return false;
		}

		//组装数据包封包(mSendPackage)
		combinationPakage(command);

		//同样指令至少执行1遍 ，最多3遍，
		//通过调节executeCommandTimes变量来实现这个需求
		int executeCommandTimes = 3;

		// The post-decrement runs the body with counts 3, 2 and 1, so there are at most three
		// attempts. A failed write or an incomplete reply each use up one attempt.
		while ( 0 != (executeCommandTimes --) )
		{
			//若值为true，表示检测到了复位事件。
			if ( isResetState())
			{
				return false;
			}

			if ( mDeviceManage.isOpen()  )
			{
				// The length covers start code, four length bytes, command and checksum; a
				// two-byte command writes 9 bytes.
				writeDataLength = mDeviceManage.write(mSendPackage, 7 + command.length);

				if (DeviceLog.MYLOG_SWITCH  )
				{
					String sendSBuffer = "send data:";
					for ( int i = 0; i < writeDataLength; i ++ )
					{
						sendSBuffer += String.format("%1$x,",mSendPackage[i]);
					}

					DeviceLog.i(TAG, sendSBuffer );
				}

				if ( isResetState())
				{
					return false;
				}

				//写入数据成功，写入数据长度不大于 0 代表写入数据失败，延时后重写
				if (writeDataLength > 0)
				{
					// 每次写入数据就延时
					 try
					 {
					 // Gives the device 800 ms to answer before the read loop starts.
					 Thread.sleep(WAIT_TIME);
					 } catch (Exception e)
					 {
					
					 }
					
					//若值为true，表示检测到了复位事件。
					if (isResetState())
					{
						return false;
					}

					if (mDeviceManage.isOpen())
					{

						// Each attempt gets a 10-second read window. Every pass sleeps 800 ms
						// first, so about 12 reads fit in it, and a silent device therefore keeps
						// this method busy for roughly 30 s before it gives up.
						long startReadtime = System.currentTimeMillis();
						// 每次重发都重新开始接收
						totalDataLength = 0;

						while ( true )
						{
							readDataLength = 0;
							//若值为true，表示检测到了复位事件。
							if ( isResetState())
							{
								return false;
							}

							try
							{
								Thread.sleep(WAIT_TIME);
							}catch (Exception e)
							{

							}

							//若过去了 10秒，设备未返回完整应答，
							//则跳出接收循环，重新发送。
							if ( System.currentTimeMillis() -  startReadtime >= 10000 )
							{
								break;
							}

							if ( mDeviceManage.isOpen() )
							{
								//返回读取到的数据长度
								readDataLength = mDeviceManage.read(mReadPackage);

								if (DeviceLog.MYLOG_SWITCH  )
								{
									DeviceLog.i(TAG, "read  buffer count = " + readDataLength);
								}

								if ( readDataLength > 0 )
								{
									if (DeviceLog.MYLOG_SWITCH  )
									{
										String sBuffer ="read  buffer:";
										for ( int i =0; i < readDataLength; i ++ )
										{
											sBuffer += String.format("%1$x,",mReadPackage[i]);
										}
										DeviceLog.i(TAG,sBuffer );
									}

									//缓存未满
									if ( (totalDataLength + readDataLength)<= MAX_SAVE_READ_PACKAGE_LENGTH )
									{
										//追加到存放接收到所有数据的 缓存区中 (mTotalReadPackage)
										System.arraycopy(mReadPackage, 0, mTotalReadPackage, totalDataLength, readDataLength);
									} else
									{
										//接收缓存满了，用循环覆盖缓存
										System.arraycopy(mReadPackage, 0, mTotalReadPackage, 0, readDataLength);
										// On overflow the bytes gathered so far are dropped and
										// the new chunk becomes the start of the buffer. For
										// example, 4000 held plus 200 read exceeds 4096, so only
										// the 200 new bytes remain.
										totalDataLength = 0;
									}

									totalDataLength = totalDataLength + readDataLength;

									//查找起始码0x55 0xAA的位置
									int nStartStartcodeIndex = bytesIndexOf( mTotalReadPackage,START_CODE, 0, totalDataLength);
									// Without a start code all bytes are kept, so a 0x55 at the
									// end of one chunk can still pair with an 0xAA at the start of
									// the next.
									if (  nStartStartcodeIndex < 0 )
									{
										continue;
									} else if ( nStartStartcodeIndex > 0 )
									{
										// Bytes before the start code are discarded. For example,
										// a start code at index 3 of 10 bytes leaves 7 bytes from
										// index 0.
										totalDataLength -= nStartStartcodeIndex;
										//收到的数据不合法，去掉前面的不合法数据。
										System.arraycopy(mTotalReadPackage, nStartStartcodeIndex, mTotalReadPackage, 0, totalDataLength);
									}

									// At least four bytes are needed before the two length bytes
									// can be read.
									if (totalDataLength >= 4)
									{
										//包总长度 = 起始码长度 + 长度位的值，系统跟下位机规定，长度位为两位。
										int totalLength  = START_CODE.length + (mTotalReadPackage[2] & 0xff) * 256 + (mTotalReadPackage[3] & 0xff);
										if (DeviceLog.MYLOG_SWITCH  )
										{
											DeviceLog.d(TAG, "totalBytes=" +totalDataLength + " totalLength=" +totalLength );
										}

										// The frame size is the 2 start bytes plus the length
										// field; a length of 7 needs 9 bytes, and any bytes beyond
										// that stay in the copy.
										if (totalDataLength >= totalLength) 
										{
											// After this copy mReadPackage starts with the start
											// code, which is where decomposePakage and every
											// parser expect it.
											System.arraycopy(mTotalReadPackage, 0, mReadPackage, 0, totalDataLength);
											if (DeviceLog.MYLOG_SWITCH  )
											{
												String sBuffer = "read data:";
												for ( int i = 0; i < totalLength; i ++)
												{
													sBuffer += String.format("%1$x,",mReadPackage[i]);
												}
												DeviceLog.i(TAG, sBuffer);
											}

											// 接收到正确数据，跳出接收数据循环
											isDataEffective = true;
											break;
										}
									}
								}
								else if ( readDataLength == 0 )
								{
									// An empty read waits for the next pass. A negative count
									// leaves the read loop, and the outer loop then resends if
									// attempts remain.
									continue;
								}
								else
								{
									// 出错了，跳出循环
									break;
								}
							} else
							{
								//设备打不开了。
								return false;
							}
						}
					} else
					{
						//设备打不开了。
						return false;
					}
				} else
				{
					// 延时重新写
					try
					{
						Thread.sleep(WAIT_TIME);
					}catch (Exception e)
					{

					}

					// A failed write still uses up one of the three attempts.
					continue;
				}
			} else
			{
				// A closed device ends the exchange at once, with no further retries.
				return false;
			}

			if (isDataEffective )
			{
				//读设备数据为收到
				break;
			}else
			{
				//应收到数据,但未收到。
				continue;
			}
		}

		if ( isDataEffective  )
		{
			// 接收到正确数据
		} else
		{
			// 发送出错，返回错误
			return false;
		}

		// A reply that arrives just as a reset is requested is not reported as a success.
		if (isResetState())
		{
			return false;
		}
		
		// 判断下位机反馈数据合法性
		if ( decomposePakage() )
		{
			// 接收数据合法
		} else 
		{
			// 接收出错
			return false;
		}
				
		// Reaching this point means the frame passed the start code, command echo and checksum
		// checks in decomposePakage.
		return true;
	}

	/**
	 * 组装下位机请求数据包
	 * @param command 请求数据
	 */
	private  void combinationPakage (byte[] command)
	{
		// 信息长度
		int MsgLength = 5 + command.length;
		// 校验和
		byte CheckSum = 0;

		// Frame layout: 55 AA, two length bytes, the same two length bytes inverted, the command
		// bytes, and one XOR checksum.
		mSendPackage[0] = (byte) 0x55;
		mSendPackage[1] = (byte) 0xaa;
		mSendPackage[2] = (byte) (MsgLength / 256); // 取高字节
		mSendPackage[3] = (byte) (MsgLength % 256); // 取低字节
		// 长度取反
		mSendPackage[4] = (byte) ~mSendPackage[2];
		// For cmdReadVer the length is 7, so bytes 2 to 5 are 00 07 FF F8.
		mSendPackage[5] = (byte) ~mSendPackage[3];


		for (int i = 0; i < command.length; i++)
		{
			mSendPackage[i + 6] =  command[i];
		}

		// The XOR covers the length, inverted length and command bytes, but not the start code.
		// For cmdReadVer: 00^07^FF^F8^00^01 = 01.
		for (int i = 2; i < 6 + command.length; i++)
		{
			CheckSum = (byte) (CheckSum ^ mSendPackage[i]);
		}

		// The checksum sits right after the command, at index 6 + command.length, which is why the
		// write length is 7 + command.length.
		mSendPackage[6 + command.length] = CheckSum;
	}

	/**
	 * 解析返回数据
	 * @return 合法返回true,不合法返回false
	 */

	private boolean decomposePakage()
	{

		// The send buffer always starts with 55 AA, so this checks the reply's start code.
		if ( (mSendPackage[0] != mReadPackage[0]) || (mSendPackage[1] != mReadPackage[1]))
		{
			return false;
		}

		int readLength = (mReadPackage[2] & 0xff) * 256 + (mReadPackage[3] & 0xff);
		byte checkCode = 0;

		// The reply must echo the two command bytes at indices 6 and 7; otherwise it belongs to
		// another command and is rejected.
		if ( mSendPackage[6] == mReadPackage[6] && mSendPackage[7] == mReadPackage[7])
		{

			// The XOR covers bytes 2 through readLength inclusive, and the checksum is expected at
			// 1 + readLength. For a length field of 8, bytes 2 to 8 are combined and compared with
			// byte 9.
			for ( int i = 2; i < 1 + readLength; i++ )
			{
				checkCode = (byte) (checkCode ^ mReadPackage[i]);
			}
		}
		else
		{
			return false;
		}

		if (DeviceLog.MYLOG_SWITCH  )
		{
			DeviceLog.i(TAG, "read data verify:" + String.format("%1$x,%2$x",checkCode,mReadPackage[1 + readLength]) );
		}

		return checkCode == mReadPackage[1 + readLength];
	}

	/**
	 * 下位机整体红绿检测
	 * @return 正常返回 12，无设备返回-1，通讯失败返回-3，夹表失败返回-2
	 */
	private int regularDetect()
	{
		//设备为空
		if ( null == mDeviceManage )
		{
			// NO_DEVICE covers both a missing manager and a closed one.
			return NO_DEVICE;
		}

		if (mDeviceManage.isOpen())
		{
			// The drained bytes land in mReadPackage and are discarded, since sendAndReciver
			// clears that buffer before it sends.
			mDeviceManage.read(mReadPackage); // 为了在复位时，清缓存
		} else
		{
			return NO_DEVICE;
		}

		// A failed connection check returns SR_FAIL without sending the clamp command.
		if (!communicationTest())
		{
			return SR_FAIL;
		} else
		{
			int clamStatTestResult = clamStatusTest();
			if (clamStatTestResult == CLAM_CONNECTION_GOOD)
			{
				//整体红绿检测ok
				return REGULAR_DETECT_OK;
			} else
			{
				// Passes through either CLAM_CONNECTION_BAD or SR_FAIL from clamStatusTest.
				return clamStatTestResult;
			}
		}
	}

	/**
	 * 主从机连接测试
	 * @return 正常返回true,不正常返回false
	 */
	private boolean communicationTest()
	{
		//发送指令
		boolean communicationState = sendAndReciver(cmdHstSlaveConn);

		if ( communicationState )
		{
			// Only the status byte decides the result; the reply carries nothing else that is
			// checked here.
			if (mReadPackage[8] == 0)
			{
				return true;
			}else
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * 夹表测试
	 * @return 夹表成功 2，夹表失败 -2，发送指令失败 -3
	 */
	private int clamStatusTest()
	{
		//发送指令
		boolean communicationState = sendAndReciver (cmdClamStat);

		// Only byte 9 is checked here, never status byte 8; 0 there means a good clamp connection.
		if ( communicationState)
		{
			//检查夹表是否正常.
			if (mReadPackage[9] == 0) {
				return CLAM_CONNECTION_GOOD;
			}else {
				return CLAM_CONNECTION_BAD;
			}
		}else
		{
			return SR_FAIL;
		}
	}

	/*
	 * 在指定字节数组中查找指定字节序列，如果存在返回其位置，否则返回-1
	 * @param self 指定字节数组
	 * @param other 检测字节序列
	 * @param pos 起始位置
	 * @param length 查找长度
	 */
	private static int bytesIndexOf(byte[] self, byte[] other, int pos, int length)
	{
		// The search covers self[pos, pos + length) and returns -1 when that range runs past the
		// array or either array is null.
		if (self == null || (pos + length) > self.length || other == null)
		{
			return -1;
		}

		int sourceCount = length + pos;
		int destCount = other.length;
		int i, j;
		for (i = pos; i < sourceCount; i++)
		{
			//剩余字数小于匹配字数，直接返回，无需再判断了。
			if (i + destCount > sourceCount)
			{
				return -1;
			}

			for (j = i; j < i + destCount; j++) 
			{
				if ( self[j] != other[j - i])
				{
					break;
				}

				//已匹配到最后一个字节
				if (j - i == destCount - 1)
				{
					// Returns the absolute index; for 00 55 AA with pos 0 and length 3, the result
					// is 1.
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Get current chargeVoltage
	 * @return current ChargeVoltage
	 */
	public float getCurrentChargeVoltage()
	{
		// 0 until getCurrentChargeVol succeeds, and set back to 0 whenever that call fails.
		return currentChargeVoltage;
	}

	/**
	 * 获取当前的下位机设备版本号。
	 * @return 版本号
	 */
	public String getVersion()
	{
		// null until getLowerComputerVersion is first called, and an empty string after a failed
		// call.
		return version;
	}

	/**
	 * openDevice
	 * @return interger
	 */
	public int openDevice()
	{
		if (mDeviceManage == null) {
			// With no manager yet, the device type is chosen from the attached USB devices, and
			// the manager gets a broadcast PendingIntent for the permission action.
			if (isCH34XDevice()) {
				if (DeviceLog.MYLOG_SWITCH)
				{
					DeviceLog.d(TAG, "new CH34xDeviceManage createed");
				}

				mDeviceManage = new CH34xDeviceManage(context, usbManager, actionUSBPermission, baudrate);

			} else {
				if (DeviceLog.MYLOG_SWITCH)
				{
					DeviceLog.d(TAG, "new DeviceManage createed");
				}
				mDeviceManage  = new DeviceManage(usbManager, baudrate );
			}
			mDeviceManage.setPermissionIntent(PendingIntent.getBroadcast(context, 0, new Intent(actionUSBPermission), 0));

		} else if (usbManager != null) {
			// A manager handed to the constructor comes without a UsbManager and is opened as it is.

			if (DeviceLog.MYLOG_SWITCH)
			{
				DeviceLog.d(TAG, " DeviceManage reCreated the old deviceManage=" + mDeviceManage + " ,isCH34XDevice=" + isCH34XDevice() + " deviceType()=" + mDeviceManage.getDeviceType());
			}

			// An existing manager whose getDeviceType() doesn't match what the bus shows (2 for
			// the CH34x case, 1 otherwise) is closed and replaced. A matching manager is reused
			// and simply reopened.
			if (isCH34XDevice()) {
				if (mDeviceManage.getDeviceType() != 2) {
					mDeviceManage.closeDevice();

					mDeviceManage = new CH34xDeviceManage(context, usbManager, actionUSBPermission, baudrate);
					mDeviceManage.setPermissionIntent(PendingIntent.getBroadcast(context, 0, new Intent(actionUSBPermission), 0));
				}
			} else {
				if (mDeviceManage.getDeviceType() != 1) {
					mDeviceManage.closeDevice();

					mDeviceManage  = new DeviceManage(usbManager, baudrate );
					mDeviceManage.setPermissionIntent(PendingIntent.getBroadcast(context, 0, new Intent(actionUSBPermission), 0));
				}
			}
		}

		if (DeviceLog.MYLOG_SWITCH)
		{
			DeviceLog.d(TAG, "openDevice mDeviceManage =" + mDeviceManage);
		}

		// Returns whatever the manager's own openDevice reports.
		return mDeviceManage.openDevice();
	}

	/**
	 * isOpen
	 * @return boolean
	 */
	public boolean isOpen()
	{
		if (mDeviceManage != null) {
			if (DeviceLog.MYLOG_SWITCH)
			{
				DeviceLog.d(TAG, "mDeviceManage.isOpen() =" + mDeviceManage.isOpen());
			}
			// false when no manager exists yet.
			return mDeviceManage.isOpen();
		} else {
			return false;
		}
	}

	/**
	 * closeDevice
	 */
	public void closeDevice()
	{
		if (mDeviceManage != null) {
			// The manager object is kept after closing, so a later openDevice reopens it or
			// replaces it through the type check.
			mDeviceManage.closeDevice();
		}
	}

	/**
	 * 当usb 设备被拔除时，交给设备处理。
	 * @param deviceDetached 设备拔除的广播
	 */
	public void deviceDetached(Intent deviceDetached)
	{
		if (mDeviceManage != null) {
			// Does nothing before openDevice has created a manager.
			mDeviceManage.deviceDetached(deviceDetached);
		}
	}


	private int unsignedByteConvertInt(byte value)
	{
		// Masking keeps digit bytes unsigned, so 0xFF becomes 255 rather than -1.
		return value & 0xFF;
	}
}
