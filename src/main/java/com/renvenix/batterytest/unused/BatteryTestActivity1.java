/*
 * Drives a USB battery tester through chains of device commands and shows the outcome. USB
 * broadcasts open the device and, once permission is granted, start the vehicle-in or vehicle-out
 * sequence. sendCommand and its variants post command codes to CommandHandler, which makes the
 * blocking protocol call on a background thread, stores any returned data in fields, and posts the
 * command and return code to mUIHandler. processWithCommandReturnCode then runs on the main thread
 * and either queues the next command or shows a toast, so the steps of one chain run strictly one
 * after another.
 */
package com.renvenix.batterytest.unused;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.ProgressBarView;
import com.renvenix.devicemanage.AppMlogConfig;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.devicemanage.MockBatteryTestDeviceManage;
import com.renvenix.framework.activity.BaseActivity;
import com.renvenix.framework.view.CustomizeToast;

public class BatteryTestActivity1 extends BaseActivity{
	private static final String TAG = "BatteryTestActivity1";
	/**
	 * Bound to mCommandHandlerThread's looper, so every blocking device call runs off the main
	 * thread, one message at a time, in the order posted.
	 */
	private CommandHandler mCommandHandler;
	private HandlerThread mCommandHandlerThread;
	/**
	 * Acquired in onCreate and released in onDestroy; a partial lock keeps the CPU running during
	 * a test while the screen may turn off.
	 */
	private PowerManager.WakeLock wakeLock;

	private Context mContext;
	/**
	 * Time of the last Back press that showed the exit hint; starting at zero means the first
	 * press always shows the hint.
	 */
	private long mExitTime;
	/**
	 * Static, so one protocol object is shared by every instance; the receiver, both handlers, the
	 * getter and onDestroy all call into it.
	 */
	public static BatteryTestprotocolManage mBatteryTestprotocolManage;
	/**
	 * Self reference set in onCreate, used by the inner handlers and the receiver to call back
	 * into this activity.
	 */
	private BatteryTestActivity1 batteryTestActivity1;

	private ProgressBarView progressBarView;
	private BatteryTestResultView batteryTestResultView;
	private ChargeAndLaunchTestResultView chargeAndLaunchTestResultView;
	private ChargeVoltageGraph chargeVoltageGraph;
	/**
	 * Written by CommandHandler on the command thread after a successful voltage read, then read
	 * on the main thread to draw the graph.
	 */
	private float currentVoltage;
	/**
	 * Both result objects are stored by the command thread only when the device reports success,
	 * and other code reads them through the getters below.
	 */
	private BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO;
	private BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO mChargeAndEngineStartTestResultDTO;

	private long times;
	private BatteryTestApplication batteryTestApplication;
	private String version;

	/**
	 * Starts false, so voltage polling keeps going after the first read until setFinished(true) is
	 * called.
	 */
	private boolean isFinished = false;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					break;

				default:
					break;
			}
		}

	};
	/**
	 * Runs on the main thread: CommandHandler posts each finished command with what set to the
	 * command code and arg1 set to the device's return code, and this forwards both to
	 * processWithCommandReturnCode.
	 */
	Handler mUIHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			batteryTestActivity1.processWithCommandReturnCode(msg.what,msg.arg1);
		}
	};

	/**
	 * Handles USB attach, detach and permission broadcasts; only the permission path starts a test
	 * sequence.
	 */
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			DeviceLog.d(TAG, " Broadcast Receiver intent: " + action);
			// Stays 0 when the device is already open, so the sequence still starts in that case.
			int returnCode = 0;
			// On attach the device is only opened; no command is sent from this branch.
			if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				if (!mBatteryTestprotocolManage.isOpen()) {
					mBatteryTestprotocolManage.openDevice();
				}
			} else if (Constant.ACTION_USB_PERMISSION.equals(action)) {
				DeviceLog.d(TAG, "ACTION USB PERMISSION request");
				boolean permission = intent.getBooleanExtra(
						UsbManager.EXTRA_PERMISSION_GRANTED, false);
				if (permission) {
					if (!mBatteryTestprotocolManage.isOpen()) {
						returnCode = mBatteryTestprotocolManage.openDevice();
					}
					// 0 means the open succeeded or was skipped; 1 shows an init warning; any
					// other code is ignored.
					if ((returnCode == 0)) {
						// isCarIn 0 starts the vehicle-in sequence and 1 sends the vehicle-out
						// command; any other value sends nothing.
						if(batteryTestApplication.isCarIn()==0) {
							sendCommand(Constant.BATTERYTEST_CAR_IN);
						}else if(batteryTestApplication.isCarIn()==1){
							sendCommand(Constant.BATTERYTEST_CAR_OUT);
						}
					} else if (returnCode == 1) {
						CustomizeToast.makeText(mContext,
								getResources().getString(R.string.str_init_warning),
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				// The protocol object handles the detach first, then the activity shows the
				// disconnect toast.
				mBatteryTestprotocolManage.deviceDetached(intent);
				batteryTestActivity1.processActionUsbDeviceDetached();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The switches are set before the first DeviceLog call so that call already obeys them.
		DeviceLog.setLogSwitch(AppMlogConfig.getInstance().isDebug());
		DeviceLog.setLogWriteToFileSwitch(
				AppMlogConfig.getInstance().isWriteToFileDebug());

		DeviceLog.d(TAG, String.format("BatteryTestActivity1 %1$s getTaskId()=%2$d isTaskRoot=%3$b ",
				"onCreate",this.getTaskId(),this.isTaskRoot()));

		setContentView(R.layout.battery_test_activity);
		progressBarView = (ProgressBarView) findViewById(R.id.progressBarView);
		batteryTestResultView = (BatteryTestResultView) findViewById(R.id.batteryTestResultView);
		chargeAndLaunchTestResultView = (ChargeAndLaunchTestResultView) findViewById(R.id.chargeAndLaunchTestResultView);
		chargeVoltageGraph = (ChargeVoltageGraph) findViewById(R.id.chargeVoltageGraph);
		// Listens for attach, detach and the app's permission action; the receiver is unregistered
		// in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(Constant.ACTION_USB_PERMISSION);
		registerReceiver(mUsbReceiver, filter);
		// The thread must be started before getLooper, which returns null for a thread that is not
		// alive, because CommandHandler is bound to that looper.
		mCommandHandlerThread = new HandlerThread("command");
		mCommandHandlerThread.start();
		mCommandHandler = new CommandHandler(mCommandHandlerThread.getLooper());

		mContext = this;
        new MockBatteryTestDeviceManage((UsbManager)getSystemService(Context.USB_SERVICE), Constant.SERIAL_BAUDRATE);
		batteryTestApplication = (BatteryTestApplication) getApplication();
		mExitTime = 0;
		batteryTestActivity1 = this;
		PowerManager pm = (PowerManager)getSystemService(
				Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "batterytest");
		wakeLock.acquire();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Tears down what onCreate set up; quitting the thread drops any queued commands that have
		// not started yet.
		if(wakeLock!=null){
			wakeLock.release();
		}
		unregisterReceiver(mUsbReceiver);
		mCommandHandlerThread.quit();
		if (mBatteryTestprotocolManage.isOpen()) {
			mBatteryTestprotocolManage.closeDevice();
		}
		super.onDestroy();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Exit needs two Back presses: a press more than 2000 ms after the last hint shows the
		// hint again and restarts the window, while one within 2000 ms finishes. E.g. presses at t
		// and t+1500 ms exit, but at t and t+2500 ms the second only shows the hint.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				CustomizeToast.makeText(BatteryTestActivity1.this,
						getResources().getString(R.string.exit_tips),
						Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// Back is always consumed here, so the superclass never sees it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posts the command code as msg.what; CommandHandler runs it on the command thread and the
	 * result comes back through mUIHandler.
	 */
	public void sendCommand(int command) {
		DeviceLog.d(TAG, "sendCommand enter.command=" + command);
		Message msg = mCommandHandler.obtainMessage(command);
		mCommandHandler.sendMessage(msg);
	}

	/**
	 * referenceSystem and capacity travel in arg1 and arg2, which CommandHandler passes to
	 * paramSetting.
	 */
	public void sendParamSettingCommand(int referenceSystem, int capacity) {
		DeviceLog.d(TAG, "sendParamSettingCommand enter,referenceSystem="+referenceSystem+",capacity="+capacity);
		Message msg = mCommandHandler.obtainMessage(Constant.BATTERYTEST_SET_BATTERY_STANDARD, referenceSystem,capacity);
		mCommandHandler.sendMessage(msg);
	}

	/**
	 * On RESET_OK, CommandHandler chains straight to parameter setting with the same arg1 and
	 * arg2, and a successful setting chains on to fetching the battery result, with no UI round
	 * trip in between.
	 */
	public void sendBatteryTestReset(int referenceSystem, int capacity) {
		DeviceLog.d(TAG, "sendBatteryTestReset enter,referenceSystem="+referenceSystem+",capacity="+capacity);
		Message msg = mCommandHandler.obtainMessage(Constant.BATTERYTEST_RESET, referenceSystem,capacity);
		mCommandHandler.sendMessage(msg);
	}


	/**
	 * Runs on the main thread with each reported return code and picks the next command; known
	 * failure codes show a specific toast and unexpected codes go to exceptionProcess.
	 */
	public void processWithCommandReturnCode(int command,int returnCode) {
		DeviceLog.d(TAG, "processWithCommandReturnCode enter,command="+command+",returnCode="+returnCode);
		switch (command) {
			// On success, queues the floating power check and then the version read; both run in
			// that order on the command thread.
			case Constant.BATTERYTEST_CAR_IN:
				if(returnCode==BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_SUCCESS) {
					sendCommand(Constant.BATTERYTEST_TEST_VIRTUAL_ELEC);
					sendCommand(Constant.BATTERYTEST_GET_VERSION);
				}else if(returnCode==BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_FAIL){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_battery_test_failed),
							Toast.LENGTH_SHORT).show();
				}else{
					exceptionProcess(returnCode);
				}
				break;
			case Constant.BATTERYTEST_CAR_OUT:
				if(returnCode==BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_SUCCESS) {

				}else if(returnCode==BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_FAIL){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_battery_test_failed),
							Toast.LENGTH_SHORT).show();
				}else{
					exceptionProcess(returnCode);
				}
				break;
			// Floating power present leads to the headlight check, and headlight on leads to
			// removing floating power; each step starts only after the previous result arrives
			// here.
			case Constant.BATTERYTEST_TEST_VIRTUAL_ELEC:
				if(returnCode==BatteryTestprotocolManage.FLOATING_POWER_CHECK_YES){
					sendCommand(Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT);
				} else if (returnCode == BatteryTestprotocolManage.FLOATING_POWER_CHECK_NO) {

				} else {
					exceptionProcess(returnCode);
				}
				break;
			case Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT:
				if(returnCode==BatteryTestprotocolManage.LAMP_STATE_ON){
					sendCommand(Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC);
				}else if(returnCode==BatteryTestprotocolManage.LAMP_STATE_OFF){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_lamp_close),
							Toast.LENGTH_SHORT).show();
				} else {
					exceptionProcess(returnCode);
				}
				break;
			case Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC:
				if(returnCode==BatteryTestprotocolManage.FLOATING_POWER_CLEAR_YES){
					handler.sendEmptyMessageDelayed(1, 1000);
				}else if(returnCode==BatteryTestprotocolManage.FLOATING_POWER_CLEAR_NO){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_notremove_VirEl),
							Toast.LENGTH_SHORT).show();
				} else {
					exceptionProcess(returnCode);
				}
				break;
			// Reached only on failure, because a successful setting chains on the command thread
			// and returns before reporting.
			case Constant.BATTERYTEST_SET_BATTERY_STANDARD:
				exceptionProcess(returnCode);
				break;
			case Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT:
				if(returnCode==BatteryTestprotocolManage.GET_BATTERY_TEST_RESULT_YES){

				}else if(returnCode==BatteryTestprotocolManage.GET_BATTERY_TEST_RESULT_NO){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_battery_test_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					exceptionProcess(returnCode);
				}
				break;
			// Charge and engine-start chain: the start test, then engine state, then acceleration,
			// then fetching the combined result.
			case Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST:
				if(returnCode==BatteryTestprotocolManage.CHARGE_AND_ENGINE_START){
					sendCommand(Constant.BATTERYTEST_ENGINE_TEST);
				} else {
					exceptionProcess(returnCode);
				}
				break;
			case Constant.BATTERYTEST_ENGINE_TEST:
				if(returnCode==BatteryTestprotocolManage.ENGINE_STATE_ON){
					sendCommand(Constant.BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST);
				}else if(returnCode==BatteryTestprotocolManage.ENGINE_STATE_OFF){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_start_engine_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					exceptionProcess(returnCode);
				}
				break;
			case Constant.BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST:
				if(returnCode==BatteryTestprotocolManage.ENGINE_ACCELER_STATE_ON){
					sendCommand(Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT);
				}else if(returnCode==BatteryTestprotocolManage.ENGINE_ACCELER_STATE_OFF){
					CustomizeToast.makeText(mContext, getResources().getString(R.string.str_acc_engine_failed),
							Toast.LENGTH_SHORT).show();
				} else {
					exceptionProcess(returnCode);
				}
				break;
			case Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT:
				// Only a non-success code shows anything; the stored result object is read through
				// its getter.
				if(returnCode!=BatteryTestprotocolManage.GET_CHARGE_AND_ENGINE_START_TEST_RESULT_YES){
					exceptionProcess(returnCode);
				}
				break;
			// The first read queues one polling read here, and the next case queues another, so
			// two reads stay outstanding and each one re-queues itself.
			case Constant.BATTERYTEST_GET_CHARGE_VOLTAGE:
				Log.d("yhx","send BATTERYTEST_UPDATE_CHARGE_VOLTAGE");
				mCommandHandler.sendEmptyMessage(Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE);
				// falls through to refresh the graph right away
			case Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE:
				chargeVoltageGraph.updateVoltage(currentVoltage);
				Log.d("yhx","send BATTERYTEST_UPDATE_CHARGE_VOLTAGE, isFinished="+isFinished);
				if(!isFinished){
					mCommandHandler.sendEmptyMessage(Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE);
				}
				break;
			default:
				break;
		}
	}

	public void processActionUsbDeviceDetached(){
		CustomizeToast.makeText(mContext, R.string.device_disconnected,
				Toast.LENGTH_SHORT).show();
		if(batteryTestResultView.getVisibility()==View.VISIBLE||chargeAndLaunchTestResultView.getVisibility()==View.VISIBLE){
			handler.sendEmptyMessageDelayed(5, 5000);
		}else{
			handler.sendEmptyMessageDelayed(5, 1000);
		}
	}

	/**
	 * Maps any unexpected return code to a toast through CommonTools.
	 */
	private void exceptionProcess(int returnCode) {
		CommonTools.showToastByResult(mContext, returnCode);
	}


	/**
	 * Runs one device command per message on the command thread; each case stores any data the
	 * device returned, then the code is posted to mUIHandler unless the protocol object is in
	 * reset state.
	 */
	private class CommandHandler extends Handler {
		public CommandHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			DeviceLog.d(TAG,"handleMessage enter.msg.what="+msg.what);
			Log.d("yhx","handleMessage enter.msg.what="+msg.what);
			super.handleMessage(msg);
			// A command with no case here still reports 0 to the UI.
			int returnCode=0;
			switch (msg.what) {
			case Constant.BATTERYTEST_CAR_IN:
				returnCode = mBatteryTestprotocolManage.vehicleEnvironmentSelect(true);//发送确认车辆进入测试环境
				break;
			case Constant.BATTERYTEST_CAR_OUT:
				returnCode = mBatteryTestprotocolManage.vehicleEnvironmentSelect(false);//发送确认车辆离开测试环境
				break;
			// arg1 and arg2 are kept so they can be forwarded to parameter setting.
			case Constant.BATTERYTEST_RESET:
				returnCode = mBatteryTestprotocolManage.reset();//发送复位信息
				// The early return skips the UI post, so only a failed reset is reported.
				if(returnCode==BatteryTestprotocolManage.RESET_OK){
					Message message = mCommandHandler.obtainMessage(Constant.BATTERYTEST_SET_BATTERY_STANDARD, msg.arg1,msg.arg2);
					mCommandHandler.sendMessage(message);
					return;//若reset成功，直接开始发送参数设置，无需出现Toast提示
				}

				break;
			case Constant.BATTERYTEST_TEST_VIRTUAL_ELEC:
				returnCode = mBatteryTestprotocolManage.floatingPowerCheck();//进行悬浮供电判定
				break;
			case Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT:
				returnCode = mBatteryTestprotocolManage.lampState();
				break;
			case Constant.BATTERYTEST_ENGINE_TEST:
				returnCode = mBatteryTestprotocolManage.engineState();
				break;
			case Constant.BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST:
				returnCode = mBatteryTestprotocolManage.engineAccelerState();
				break;
			case Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST:
				returnCode = mBatteryTestprotocolManage.chargeAndEngineStart();
				break;
			case Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC:
				returnCode = mBatteryTestprotocolManage.floatingPowerClear();
				break;
			// Unlike BATTERYTEST_RESET, this reset reports its code to the UI and chains nothing.
			case Constant.BATTERYTEST_HANDLER_RESET:
				returnCode = mBatteryTestprotocolManage.reset();
				break;
			// Both voltage commands read the device the same way; they differ only on the UI side,
			// where the first read also starts polling.
			case Constant.BATTERYTEST_GET_CHARGE_VOLTAGE:
				returnCode = mBatteryTestprotocolManage.getCurrentChargeVol();
				if(returnCode==BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_YES){
					currentVoltage = mBatteryTestprotocolManage.getCurrentChargeVoltage();
					currentVoltage = CommonTools.setFloatDecimalNumbers(currentVoltage, 2);
					Log.d("yhx","currentVoltage="+currentVoltage);
				}
				break;
			case Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE:
				returnCode = mBatteryTestprotocolManage.getCurrentChargeVol();
				if(returnCode==BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_YES){
					currentVoltage = mBatteryTestprotocolManage.getCurrentChargeVoltage();
					currentVoltage = CommonTools.setFloatDecimalNumbers(currentVoltage, 2);
					Log.d("yhx","currentVoltage="+currentVoltage);
				}
				break;
			// On PARAM_SETTING_OK the result request is queued behind any messages already
			// waiting, and the setting itself is never reported.
			case Constant.BATTERYTEST_SET_BATTERY_STANDARD:
				returnCode = mBatteryTestprotocolManage.paramSetting(msg.arg1,msg.arg2);
				if(returnCode==BatteryTestprotocolManage.PARAM_SETTING_OK) {
					Message message = mCommandHandler.obtainMessage(Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT);
					mCommandHandler.sendMessage(message);
					return;//若参数设置成功，直接请求发送测试结果，无需出现Toast提示
				}
				break;
			case Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT:
				returnCode = mBatteryTestprotocolManage.batteryTestResult();
				if(returnCode==BatteryTestprotocolManage.GET_BATTERY_TEST_RESULT_YES){
					mBatteryTestResultDTO = mBatteryTestprotocolManage.getBatteryTestResultData();
				}
				break;
			case Constant.BATTERYTEST_GET_VERSION:
				returnCode = mBatteryTestprotocolManage.getLowerComputerVersion();
				Log.d("yhx","BATTERYTEST_GET_VERSION.returnCode="+returnCode);
				if(returnCode == BatteryTestprotocolManage.GET_VERSION_SUCCESS){
					version = mBatteryTestprotocolManage.getVersion();
					Log.d("yhx","version="+version);
				}

				break;
			case Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT:
				returnCode = mBatteryTestprotocolManage.chargeAndEngineStartTestResult(1);
							if(returnCode==BatteryTestprotocolManage.GET_CHARGE_AND_ENGINE_START_TEST_RESULT_YES){
								mChargeAndEngineStartTestResultDTO = mBatteryTestprotocolManage.getChargeAndEngineStartTestResultData();
							}

				break;
				default:
					break;
			}
			DeviceLog.d(TAG,"msg.what="+msg.what+",returnCode="+returnCode);
			// While the protocol object is in reset state, every result is dropped here, so the UI
			// starts no follow-up command.
			if(mBatteryTestprotocolManage.isResetState()){
				DeviceLog.d(TAG, "Reset State is true");
			}else{
				// arg1 carries the return code; arg2 is set to 0 and not read by
				// processWithCommandReturnCode.
				Message message = mUIHandler.obtainMessage(msg.what,returnCode,0);
				mUIHandler.sendMessage(message);
			}

		}

	}

	/**
	 * These accessors give other code the views and the results the command thread stored; the
	 * result getters return null until their command has succeeded.
	 */
	public ProgressBarView getProgressBarView(){
		return progressBarView;
	}

	public BatteryTestResultView getBatteryTestResultView(){
		return batteryTestResultView;
	}

	public ChargeAndLaunchTestResultView getChargeAndLaunchTestResultView(){
		return chargeAndLaunchTestResultView;
	}

	public BatteryTestprotocolManage.BatteryTestResultDTO getmBatteryTestResultDTO(){
		return mBatteryTestResultDTO;
	}

	public BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO getmChargeAndEngineStartTestResultDTO(){
		return mChargeAndEngineStartTestResultDTO;
	}

	public BatteryTestprotocolManage getBatteryTestprotocolManage(){
		return mBatteryTestprotocolManage;
	}

	public ChargeVoltageGraph getChargeVoltageGraph(){
		return chargeVoltageGraph;
	}

	public boolean isFinished() {
		return isFinished;
	}

	/**
	 * Setting true stops the polling chain; reads already queued still run and redraw once more.
	 */
	public void setFinished(boolean finished) {
		isFinished = finished;
	}

	/**
	 * Null until a BATTERYTEST_GET_VERSION read succeeds.
	 */
	public String getVersion(){
		return version;
	}
}
