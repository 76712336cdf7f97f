/*
 * Shared constants for the battery tester: int command codes 0 to 15, byte codes for battery
 * state, test standard and diode, launch and charge results, SharedPreferences names and keys used
 * by CommonTools, handler message ids and battery type keys. The diode, launch and charge groups
 * each reuse 0x00 to 0x03, and the handler ids overlap the command codes. So what a value means
 * depends on which field or message it came from.
 */
package com.renvenix.batterytest.utils;

/**
 * Every member is a static final value fixed at compile time.
 */
public class Constant {
	/**
	 * This is the action string, namespaced by the app's package name, for the USB permission
	 * intent.
	 */
	public static final String ACTION_USB_PERMISSION = "com.renvenix.batterytest.USB_PERMISSION";
	/**
	 * The baud rate is 9600 bits per second for the serial link.
	 */
	public static final int SERIAL_BAUDRATE = 9600;
	// 车内测试
	public static final int BATTERYTEST_CAR_IN = 0;
	// 车外测试
	public static final int BATTERYTEST_CAR_OUT = 1;
	// 初始化
	public static final int BATTERYTEST_RESET = 2;
	// 测试极板虚电
	public static final int BATTERYTEST_TEST_VIRTUAL_ELEC = 3;
	// 打开远大灯
	public static final int BATTERYTEST_TEST_TURN_ON_HEADLIGHT = 4;
	// 消除极板虚电
	public static final int BATTERYTEST_REMOVE_VIRTUAL_ELEC = 5;
	// 设置测试标准
	public static final int BATTERYTEST_SET_BATTERY_STANDARD = 6;
	// 获取电池测试结果
	public static final int BATTERYTEST_GET_BATTERY_TEST_RESULT = 7;
	// 进行启电和充电测试
	public static final int BATTERYTEST_LAUNCH_AND_CHARGE_TEST = 8;
	// 点火测试
	public static final int BATTERYTEST_ENGINE_TEST = 9;
	// 点火加速测试
	public static final int BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST = 10;
	// 获取启电及充电结果
	public static final int BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT = 11;
	// 发送handler消息，并询问设置界面是否更新充电电压
	public static final int BATTERYTEST_HANDLER_RESET = 12;
	// 获取充电电压
	public static final int BATTERYTEST_GET_CHARGE_VOLTAGE = 13;
	// 更新充电电压
	public static final int BATTERYTEST_UPDATE_CHARGE_VOLTAGE = 14;
	// 获取版本号
	public static final int BATTERYTEST_GET_VERSION = 15;

	// 传感器状态值
	// 正常
	public static final byte BATTERY_STATE_NORMAL = (byte) 0x00;
	// 换电池
	public static final byte BATTERY_STATE_REPLACE = (byte) 0x01;
	// 需要充电
	public static final byte BATTERY_STATE_RECHARGE = (byte) 0x02;
	// 需要再测
	public static final byte BATTERY_STATE_RETEST = (byte) 0x03;
	// 电池质量不好
	public static final byte BATTERY_STATE_BAD = (byte) 0x04;
	// 电池状态未知
	public static final byte BATTERY_STATE_UNKNOWN = (byte) 0x05;

	// 测试标准
	// CCA
	public static final byte BATTERY_STANDARD_CCA = (byte) 0x01;
	// DIN
	public static final byte BATTERY_STANDARD_DIN = (byte) 0x02;
	// JIS
	public static final byte BATTERY_STANDARD_JIS = (byte) 0x03;
	// EN
	public static final byte BATTERY_STANDARD_EN = (byte) 0x04;
	// IEC
	public static final byte BATTERY_STANDARD_IEC = (byte) 0x05;
	// GB
	public static final byte BATTERY_STANDARD_GB = (byte) 0x06;
	// SAE
	public static final byte BATTERY_STANDARD_SAE = (byte) 0x07;
	// BCI
	public static final byte BATTERY_STANDARD_BCI = (byte) 0x08;

	// 二极管状态
	// 正常
	public static final byte DIODE_STATE_NORMAL = (byte) 0x00;
	// 过高
	public static final byte DIODE_STATE_HIGH = (byte) 0x01;
	// 过低
	public static final byte DIODE_STATE_LOW = (byte) 0x02;
	// 未知
	public static final byte DIODE_STATE_UNKNOWN = (byte) 0x03;

	// 启动状态
	// 正常
	public static final byte LAUNCH_STATE_NORMAL = (byte) 0x00;
	// 过高
	public static final byte LAUNCH_STATE_HIGH = (byte) 0x01;
	// 过低
	public static final byte LAUNCH_STATE_LOW = (byte) 0x02;
	// 未知
	public static final byte LAUNCH_STATE_UNKNOWN = (byte) 0x03;

	// 充电状态
	// 正常
	public static final byte CHARGE_STATE_NORMAL = (byte) 0x00;
	// 过高
	public static final byte CHARGE_STATE_HIGH = (byte) 0x01;
	// 过低
	public static final byte CHARGE_STATE_LOW = (byte) 0x02;
	// 未知
	public static final byte CHARGE_STATE_UNKNOWN = (byte) 0x03;

	public static final String DEBUG_KEY = "debug";
	/**
	 * SELECTED_STANDARD and STANDARD_REFERENCE each serve as both the preference file name and the
	 * key in CommonTools. STANDARD_VALUE is the key inside every per-standard file.
	 */
	public static final String STANDARD_VALUE = "standard_value";
	public static final String STANDARD_REFERENCE = "standard_reference";
	public static final String SELECTED_STANDARD = "selected_standard";
	public static final String LAST_SELECTED_STANDARD = "last_selected_standard";
	public static final String BATTERYNAME = "battery_name";

	/**
	 * There is one preference file name per standard. CommonTools.getStandardName maps codes 0x01
	 * to 0x07 onto these, and BCI, 0x08, has no entry, so it maps to an empty name.
	 */
	public static final String CCA_STANDARD_VALUE = "cca_standard_value";
	public static final String DIN_STANDARD_VALUE = "din_standard_value";
	public static final String JIS_STANDARD_VALUE = "jis_standard_value";
	public static final String EN_STANDARD_VALUE = "en_standard_value";
	public static final String IEC_STANDARD_VALUE = "iec_standard_value";
	public static final String GB_STANDARD_VALUE = "gb_standard_value";
	public static final String SAE_STANDARD_VALUE = "sae_standard_value";

	public static final int JIS_STANDARD_MAX_CAPACITY = 83;

	// 标准选择界面更新handler消息
	public final static int MSG_STANDARD_CHOOSE = 1;
	/**
	 * The handler ids run from 1 to 5 and are distinct among themselves. They equal some
	 * BATTERYTEST_ command codes, such as 2 for both MSG_SHOW_MAIN_VIEW and BATTERYTEST_RESET, so
	 * a Handler receiving both sets cannot tell them apart by what alone.
	 */
	public final static int MSG_SHOW_MAIN_VIEW = 2;
	public final static int MSG_BEGIN_CAR_IN_TEST = 3;
	public final static int MSG_BEGIN_CAR_OUT_TEST = 4;
	public final static int MSG_DETACH_VIEW_BACK = 5;

	/**
	 * These are string keys for the battery types, each with the same battery_ prefix as
	 * BATTERYNAME.
	 */
	public static final String BATTERYNOR = "battery_normal";
	public static final String BATTERYEFB = "battery_efb";
	public static final String BATTERYGEL = "battery_gel";
	public static final String BATTERYAGM = "battery_agm";
	public static final String BATTERYAGMS = "battery_agms";

}
