/*
 * Static helpers for the battery test app that turn device result codes into toasts, keep the
 * chosen test standard and each standard's capacity in SharedPreferences, read config and
 * spreadsheet assets, and launch an external scanner activity. Standard handling runs from
 * getSelectedStandard to getStandardName, whose returned name is the preference file that
 * getStandardCapacity reads and setStandardCapacity writes. scanVinOrPlateNumber calls
 * isPackageName_Exist, getInstallAPKInfo and compareVersion in turn before it starts the scanner
 * for a result. The class holds no mutable fields, and everything it persists lives in preference
 * files.
 */
package com.renvenix.batterytest.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.unused.JISConvertCCAInfo;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.utils.NLog;
import com.renvenix.framework.view.CustomizeToast;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jxl.Sheet;
import jxl.Workbook;

public class CommonTools {

	private static final String TAG = "CommonTools";

	/**
	 * Only the three listed result codes produce a toast. Any other value, including success
	 * codes, is logged and shows nothing.
	 */
	public static void showToastByResult(Context context, int result) {
		DeviceLog.d(TAG, "showToastByResult enter. result=" + result);
		switch (result) {
		case BatteryTestprotocolManage.NO_DEVICE:
			CustomizeToast.makeText(context, context.getResources().getString(R.string.str_init_warning), Toast.LENGTH_SHORT).show();
			break;
		case BatteryTestprotocolManage.CLAM_CONNECTION_BAD:
			CustomizeToast.makeText(context, context.getResources().getString(R.string.str_clip_no_connect), Toast.LENGTH_SHORT).show();
			break;
		case BatteryTestprotocolManage.SR_FAIL:
			CustomizeToast.makeText(context, context.getResources().getString(R.string.str_communication_exception), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * The preference file and its key share the name SELECTED_STANDARD. The default 0 matches none
	 * of the BATTERY_STANDARD codes, which start at 1, so getStandardName logs an error and
	 * returns an empty name until a standard has been saved.
	 */
	public static int getSelectedStandard(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SELECTED_STANDARD, Context.MODE_PRIVATE);
		return sp.getInt(Constant.SELECTED_STANDARD, 0);
	}

	/**
	 * Each standard keeps its capacity in its own preference file, named by getStandardName, under
	 * the key STANDARD_VALUE; -1 means nothing has been stored for that standard yet.
	 */
	public static int getStandardCapacity(Context context, String standardName) {
		SharedPreferences sp = context.getSharedPreferences(standardName, Context.MODE_PRIVATE);
		return sp.getInt(Constant.STANDARD_VALUE, -1);
	}

	public static String getStandardReference(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Constant.STANDARD_REFERENCE, Context.MODE_PRIVATE);
		return sp.getString(Constant.STANDARD_REFERENCE, "");
	}

	/**
	 * commit blocks until the value is written to disk before returning.
	 */
	public static void setSelectedStandard(Context context, int standard) {
		SharedPreferences sp = context.getSharedPreferences(Constant.SELECTED_STANDARD, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(Constant.SELECTED_STANDARD, standard);
		editor.commit();
	}

	/**
	 * The parameter named selectedStandard is the capacity value that gets stored, and
	 * standardName picks the file. For example, passing 600 with
	 * getStandardName(BATTERY_STANDARD_CCA) writes 600 under STANDARD_VALUE in the CCA file.
	 */
	public static void setStandardCapacity(Context context, int selectedStandard, String standardName) {
		SharedPreferences sp = context.getSharedPreferences(standardName, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt(Constant.STANDARD_VALUE, selectedStandard);
		editor.commit();
	}

	/**
	 * On read the default is an empty string, so an unset reference and a saved empty one look the
	 * same to getStandardReference.
	 */
	public static void setStandardReference(Context context, String reference) {
		SharedPreferences sp = context.getSharedPreferences(Constant.STANDARD_REFERENCE, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString(Constant.STANDARD_REFERENCE, reference);
		editor.commit();
	}

	/**
	 * new BigDecimal(float) takes the float's exact binary value, so rounding follows the stored
	 * float rather than its printed form. For example, 0.125f is exact, and with length 2 it
	 * rounds half up to 0.13.
	 */
	public static float setFloatDecimalNumbers(float f, int length) {
		BigDecimal bg = new BigDecimal(f);
		return bg.setScale(length, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/**
	 * Only the codes CCA through SAE map to a preference file name. BATTERY_STANDARD_BCI and any
	 * other value log an error and yield an empty name.
	 */
	public static String getStandardName(int standard) {
		String standardName = "";
		switch (standard) {
		case Constant.BATTERY_STANDARD_CCA:
			standardName = Constant.CCA_STANDARD_VALUE;
			break;
		case Constant.BATTERY_STANDARD_DIN:
			standardName = Constant.DIN_STANDARD_VALUE;
			break;
		case Constant.BATTERY_STANDARD_JIS:
			standardName = Constant.JIS_STANDARD_VALUE;
			break;
		case Constant.BATTERY_STANDARD_EN:
			standardName = Constant.EN_STANDARD_VALUE;
			break;
		case Constant.BATTERY_STANDARD_IEC:
			standardName = Constant.IEC_STANDARD_VALUE;
			break;
		case Constant.BATTERY_STANDARD_GB:
			standardName = Constant.GB_STANDARD_VALUE;
			break;
		case Constant.BATTERY_STANDARD_SAE:
			standardName = Constant.SAE_STANDARD_VALUE;
			break;
		default:
			DeviceLog.e(TAG, "the standard is invalid, standard=" + standard);
			break;
		}
		return standardName;
	}

	public static void setTextViewColor(boolean isDark, TextView tv) {
		if (isDark) {
			tv.setTextColor(Color.BLACK);
		} else {
			tv.setTextColor(Color.RED);
		}
	}

	/**
	 * config.properties is reopened and parsed from assets on every call. A missing key returns
	 * null from Properties, while an IOException makes the method return an empty string.
	 */
	public static String getProperty(Context context, String key) {
		try {
			Properties pro = new Properties();
			InputStream stream = context.getAssets().open("config.properties");
			if (stream != null) {
				pro.load(stream);
				stream.close();
				return pro.getProperty(key);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The loop reads two characters at a time and appends each parsed byte value as a char, so the
	 * pair "41" becomes code 65. A trailing odd character is ignored because the loop stops at
	 * length minus one, and a non-hex pair throws NumberFormatException to the caller.
	 */
	public static String convertHexToString(String hex) {

		StringBuilder sb = new StringBuilder();

		// 49204c6f7665204a617661 split into two characters 49, 20, 4c...
		for (int i = 0; i < hex.length() - 1; i += 2) {

			// grab the hex in pairs
			String output = hex.substring(i, (i + 2));
			// convert hex to decimal
			int decimal = Integer.parseInt(output, 16);
			// convert the decimal to character
			sb.append((char) decimal);
		}
		return sb.toString();
	}

	/**
	 * 两种不同标准的电池容量对照表。
	 * key： JIS标准 value:CCA标准
	 */
	public Map<String, String> JISConvertCCAMap() {
		// This is an instance method that builds a new HashMap on each call, keyed by JIS
		// designation with the CCA value as a string; callers need a CommonTools instance to use
		// it.
		Map<String, String> m = new HashMap<String, String>();
		m.put("26A17", "185");
		m.put("26A19", "185");
		m.put("30A19", "210");
		m.put("34A19", "245");
		m.put("26B17", "185");
		m.put("28B17", "195");
		m.put("28B19", "190");
		m.put("34B17", "240");
		m.put("34B19", "240");
		m.put("36B20", "260");
		m.put("38B19", "265");
		m.put("38B20", "265");
		m.put("40B19", "270");
		m.put("42B19", "290");
		m.put("44B19", "310");
		m.put("44B20", "300");
		m.put("46B24", "295");
		m.put("50B24", "325");
		m.put("55B24", "370");
		m.put("60B24", "390");
		m.put("65B24", "425");
		m.put("32C24", "195");
		m.put("48D26", "250");
		m.put("50D20", "310");
		m.put("55D23", "320");
		m.put("55D26", "290");
		m.put("65D23", "370");
		m.put("65D26", "370");
		m.put("65D31", "340");

		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");
		m.put("26A17", "185");

		return m;
	}

	/*
	 * 从assets目录读取xls文件，并将数据读取出来
	 */
	public static ArrayList<JISConvertCCAInfo> getXlsData(Context context, String xlsName) {
		// Every row of the first sheet, starting at row 0, becomes one entry with column 0 as JIS
		// and column 1 as CCA, so a header row would appear as data. Any exception is logged and
		// the rows read so far are returned, which may be an empty list.
		ArrayList<JISConvertCCAInfo> jisConvertCCAInfoList = new ArrayList<JISConvertCCAInfo>();
		AssetManager assetManager = context.getAssets();
		try {
			InputStream inputStream = assetManager.open(xlsName);
			Workbook wb = Workbook.getWorkbook(inputStream);
			Sheet st = wb.getSheet(0);
			int sheetnum = wb.getNumberOfSheets();
			int row = st.getRows();
			int col = st.getColumns();
			Log.d("yhx", "the num of sheets is " + sheetnum);
			Log.d("yhx", "the name of sheet is  " + st.getName());
			Log.d("yhx", "total rows is 行=" + row);
			Log.d("yhx", "total cols is 列=" + col);
			for (int i = 0; i < row; i++) {
				JISConvertCCAInfo info = new JISConvertCCAInfo();
				info.setJIS(st.getCell(0, i).getContents());
				info.setCCA(st.getCell(1, i).getContents());
				jisConvertCCAInfoList.add(info);
			}
			wb.close();
			inputStream.close();
		} catch (Exception e) {
			Log.e("yhx", e.toString());
		}
		Log.d("yhx", "jisConvertCCAInfoList=" + jisConvertCCAInfoList);
		return jisConvertCCAInfoList;
	}

	/**
	 * These are the package and activity names of the external scanner apps, which
	 * scanVinOrPlateNumber starts by explicit component.
	 */
	public static final String vin_scan_packageName = "com.renvenix.x431pro.scanner.vin";
	public static final String vin_scan_className = "com.renvenix.x431pro.scanner.vin.activity.CaptureActivity";

	public static final String plate_scan_packageName = "com.renvenix.x431pro.scanner";
	public static final String plate_scan_className = "com.renvenix.x431pro.scanner.activity.CaptureActivity";

	private static final String driving_license_packageName = "com.renvenix.x431pro.scanner.tools";
	private static final String driving_license_className = "com.renvenix.x431pro.scanner.tools.activity.CaptureActivity";

	/**
	 * This is the lowest plate scanner versionName accepted, compared segment by segment through
	 * compareVersion.
	 */
	private static final String plate_scan_apk_min_version = "1.00.010";

	/**
	 * 扫描VIN码，或者车牌
	 */
	public static boolean scanVinOrPlateNumber(Activity activity, int requestCode, int scanTypeFalg) {
		// Flag 0 selects VIN, 2 selects driving licence, and every other value selects the plate
		// scanner. Returns false when the package is absent, the plate version is too low or the
		// scanner cannot be started.
		String packName = plate_scan_packageName;
		String className = plate_scan_className;
		if (scanTypeFalg == 0) {// 扫描vin码
			packName = vin_scan_packageName;
			className = vin_scan_className;
		} else if (scanTypeFalg == 2) {// 驾驶证识别
			packName = driving_license_packageName;
			className = driving_license_className;
		}
		// 检测扫描模块的包名是否存在，即设备上是否安装了该模块
		if (!isPackageName_Exist(activity, packName)) {
			return false;
		}
		// Only flag 1 is version-checked, so other values that fall through to the plate scanner
		// skip the check. An exception from compareVersion, such as one caused by a null
		// versionName, is only printed and the launch goes ahead.
		if (scanTypeFalg == 1) {// 车牌识别功能模块 需要验证车牌模块的版本号
			String currVersionString = getInstallAPKInfo(activity, packName);
			try {
				if (compareVersion(currVersionString, plate_scan_apk_min_version) < 0) {
					NLog.i("haizhi", "车牌版本号太低 需要重新安装:" + currVersionString + " need version:" + plate_scan_apk_min_version);
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// An exception while starting, such as ActivityNotFoundException, makes the method return
		// false. Otherwise the scan result arrives later in the caller's onActivityResult under
		// requestCode.
		ComponentName cn = new ComponentName(packName, className);
		try {
			Intent intent = new Intent();
			intent.setComponent(cn);
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 判断手机上是否安装了某个apk
	 */
	public static boolean isPackageName_Exist(Context context, String packageName) {
		// The method scans the whole installed-package list and matches names while ignoring case.
		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> packageList = pManager.getInstalledPackages(0);
		for (int i = 0; i < packageList.size(); i++) {
			if (packageList.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取安装APK中的版本信息
	 */
	public static String getInstallAPKInfo(Context ctx, String packageName) {
		// It returns "0" when the package is not found, so compareVersion treats an absent app as
		// version 0. A found package whose versionName is null returns null.
		PackageManager manager;
		PackageInfo pInfo = null;
		String appVersionName = "0";
		manager = ctx.getPackageManager();
		try {
			pInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			if (pInfo != null) {
				appVersionName = pInfo.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersionName;
	}

	/**
	 * Segments split on dots are compared one at a time. A longer segment counts as greater first,
	 * and segments of equal length use String.compareTo, so "010" beats "9" and "009" is below
	 * "010". If every shared segment matches, the version with more segments is greater, so "1.00"
	 * against "1.00.010" gives -1. Only the sign of the result is meaningful.
	 */
	public static int compareVersion(String version1, String version2) throws Exception {
		if (version1 == null || version2 == null) {
			throw new Exception("compareVersion error:illegal params.");
		}
		String[] versionArr1 = version1.split("\\.");// 注意此处为正则匹配，不能用"."；
		String[] versionArr2 = version2.split("\\.");
		int idx = 0;
		int minLength = Math.min(versionArr1.length, versionArr2.length);// 取最小长度值
		int diff = 0;
		// The assignments inside the condition leave diff holding the first nonzero length
		// difference, or else the first nonzero character difference, at the segment where the
		// loop stops.
		while (idx < minLength && (diff = versionArr1[idx].length() - versionArr2[idx].length()) == 0 && (diff = versionArr1[idx].compareTo(versionArr2[idx])) == 0) {// 先比较长度，再比较字符
			++idx;
		}
		diff = (diff != 0) ? diff : versionArr1.length - versionArr2.length;
		return diff;
	}

	/**
	 * 0 is treated as no time and returns an empty string; other values are formatted in the
	 * device's default time zone. A new SimpleDateFormat is built on each call, so no formatter is
	 * shared between threads.
	 */
	public static String getDate(long timeMillis) {
		if (timeMillis == 0) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(timeMillis);
		String res = sdf.format(date);
		return res;
	}

}
