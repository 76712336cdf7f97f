/*
 * Sets up process-wide state at start: it installs the crash handler, reads the debug switch from
 * a property, loads the JIS/CCA table from jisAndccaTable.xls and creates the shared
 * BatteryTestprotocolManage over the USB manager. It also tracks the most recently created or
 * started activity in a weak reference. One BatteryTestResult is held per application, alongside a
 * static car flag, and getCCAofTheJIS looks values up in the loaded table.
 */
package com.renvenix.batterytest.base;

import android.app.Activity;
import android.app.Application;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.util.Log;

import com.renvenix.batterytest.unused.JISConvertCCAInfo;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.CrashHandler;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;

import java.lang.ref.WeakReference;
import java.util.List;

/*
 * 配置全局数据
 */
public class BatteryTestApplication extends MultiDexApplication {

	private static final String TAG = "BatteryTestApplication";
	private static BatteryTestApplication instance;
	public static BatteryTestprotocolManage mBatteryTestprotocolManage;
	private BatteryTestResult batteryTestResult=new BatteryTestResult();
	/**
	 * Static, so the value is shared across instances and outlives any one object; -1 is its value
	 * before any setCarIn call.
	 */
	private static int isCarIn = -1;
	//是否打印调试信息
	private boolean isDebug = false;
	/**
	 * Weak, so a tracked activity can still be garbage collected; get() returns null after that or
	 * after clear().
	 */
	public static WeakReference<Activity> topActivity;
	
	private List<JISConvertCCAInfo> jisConvertCCAList;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		//配置全局异常管理
		CrashHandler.getInstance().init(this);
       //配置debug模式
		initConfig();
		
		// Loaded once at start. If this yields null or an empty list, getCCAofTheJIS returns an
		// empty string for every input.
		jisConvertCCAList = CommonTools.getXlsData(getApplicationContext(),"jisAndccaTable.xls");
		
		mBatteryTestprotocolManage = new BatteryTestprotocolManage(this,
				(UsbManager) getSystemService("usb"),
				Constant.ACTION_USB_PERMISSION,
				Constant.SERIAL_BAUDRATE);
		
		//初始化栈顶Activity弱引用
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			
			@Override
			public void onActivityStopped(Activity activity) {}
			@Override
			public void onActivityStarted(Activity activity) {
				// A started activity replaces the reference only when it differs, so restarting
				// the tracked activity leaves the reference as is.
				if(topActivity.get() != activity) {
					topActivity = new WeakReference<Activity>(activity);
				}
			}
			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {}
			@Override
			public void onActivityResumed(Activity activity) {}
			@Override
			public void onActivityPaused(Activity activity) {}
			@Override
			public void onActivityDestroyed(Activity activity) {
				// Cleared only when the destroyed activity is the tracked one, so destroying a
				// background activity leaves the reference intact.
				if(topActivity.get() == activity)
					topActivity.clear();
			}
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Creation always makes the new activity the tracked one, clearing the previous
				// reference first.
				if(topActivity != null) topActivity.clear();
				topActivity = new WeakReference<Activity>(activity);
			}
		});
	}

	public static BatteryTestApplication getInstance() {
		// onCreate normally has already set instance, so this returns the running application; the
		// synchronized block runs only if instance is still null.
		if (instance == null) {
			synchronized (BatteryTestApplication.class) {
				if (instance == null) {
					instance = new BatteryTestApplication();
				}
			}
		}
		return instance;
	}

	/**
	 * 配置参数
	 */
	private void initConfig() {
		// 读取配置的参数
		String debugString = CommonTools.getProperty(
				getApplicationContext(), Constant.DEBUG_KEY);
		// An empty or missing property leaves isDebug false and the log switch untouched.
		// Boolean.parseBoolean gives true only for "true" in any case, so a value such as "yes"
		// turns debugging off.
		if (!TextUtils.isEmpty(debugString)) {
			isDebug = Boolean.parseBoolean(debugString);
			DeviceLog.d(TAG, "isDebug: " + isDebug);
			DeviceLog.setLogSwitch(isDebug);
		}
	}
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	public int isCarIn() {
		return isCarIn;
	}

	public void setCarIn(int isCarIn) {
		BatteryTestApplication.isCarIn = isCarIn;
	}
	
	public BatteryTestResult getBatteryTestResult() {
		return batteryTestResult;
	}
	/**
	 * 测试结果
	 */
	public static class BatteryTestResult{
		/**
		 * Defaults are zeros and empty strings, so a reader sees these until a test stores real
		 * values.
		 */
		private byte mBatteryState=0;
		private float mBatteryVoltage=0.0f;
		private float mBatteryCCA=0.0f;
		private String mBatteryReference="";
		private String mBatteryResistance="";
		public byte getBatteryState() {
			return mBatteryState;
		}
		public float getBatteryVoltage() {
			return mBatteryVoltage;
		}
		public float getBatteryCCA() {
			return mBatteryCCA;
		}
		public void setBatteryState(byte mBatteryState) {
			this.mBatteryState = mBatteryState;
		}
		public void setBatteryVoltage(float mBatteryVoltage) {
			this.mBatteryVoltage = mBatteryVoltage;
		}
		public void setBatteryCCA(float mBatteryCCA) {
			this.mBatteryCCA = mBatteryCCA;
		}
		public String getmBatteryReference() {
			return mBatteryReference;
		}
		public void setmBatteryReference(String mBatteryReference) {
			this.mBatteryReference = mBatteryReference;
		}
		public String getmBatteryResistance() {
			return mBatteryResistance;
		}
		public void setmBatteryResistance(String mBatteryResistance) {
			this.mBatteryResistance = mBatteryResistance;
		}
		
		
	}
	
    /**
     * 通过JIS 获取CCA
     * @return
     */
    public String getCCAofTheJIS(String mJIS) {
		String result = "";
		// A linear scan returns the CCA of the first entry whose JIS equals the input exactly,
		// skipping null entries. With no match, an empty input or no table, the result stays the
		// empty string.
		if(!TextUtils.isEmpty(mJIS) && jisConvertCCAList != null && !jisConvertCCAList.isEmpty()) {
			for (JISConvertCCAInfo info : jisConvertCCAList) {
				if(info != null && mJIS.equals(info.getJIS())) {
					result = info.getCCA();
					break;
				}
			}
		}
		Log.d("batterytest", "jis=" + mJIS + ",result=" + result);
		return result;
	}

}
