/*
 * Runs battery tester commands one at a time on a background looper and reports each result to a
 * UI handler. Callers post command codes, optionally with a reference system and capacity in arg1
 * and arg2, and CommandHandler maps each code to a BatteryTestprotocolManage call on the "command"
 * thread. After the call it sends the UI handler a message with the same what and the return code
 * in arg1, unless the manager reports reset state. A successful reset chains into parameter
 * setting, and a successful parameter setting chains into a further step, so the UI hears only
 * from the last step of a chain or from the step that failed.
 */
package com.renvenix.batterytest.utils;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;

public class BatteryCommandFunction {

	private static final String TAG = BatteryCommandFunction.class
			.getSimpleName();

	private static BatteryCommandFunction instance = null;

	private Context mContext;

	/**
	 * Volatile because getInstance replaces it on the caller's thread while the command thread
	 * reads it to post results.
	 */
	private volatile Handler mUIHandler;

	private BatteryTestprotocolManage mBatteryTestprotocolManage;

	private HandlerThread mCommandHandlerThread;

	private CommandHandler mCommandHandler;

	private String version;

	private float currentVoltage;

	private long times;

	private boolean isFinished = false;

	/**
	 * Starts the command thread and binds the handler to its looper, so every message sent to
	 * mCommandHandler runs on that thread in arrival order.
	 */
	private BatteryCommandFunction(Context context, Handler handler) {
		mContext = context;
		mUIHandler = handler;

		mBatteryTestprotocolManage = new BatteryTestprotocolManage(mContext,
				(UsbManager) mContext.getSystemService(Context.USB_SERVICE),
				Constant.ACTION_USB_PERMISSION, Constant.SERIAL_BAUDRATE);
		mCommandHandlerThread = new HandlerThread("command");
		mCommandHandlerThread.start();
		mCommandHandler = new CommandHandler(mCommandHandlerThread.getLooper());
	}

	/**
	 * Only the first caller's context is kept. Results go to the handler of the latest caller.
	 */
	public static BatteryCommandFunction getInstance(Context context,
			Handler handler) {
		synchronized (BatteryCommandFunction.class) {
			if (instance == null) {
				instance = new BatteryCommandFunction(context, handler);
			}
			instance.mUIHandler = handler;
		}
		return instance;
	}

	public void sendCommand(int command) {
		DeviceLog.d(TAG, "sendCommand enter.command=" + command);
		Message message = mCommandHandler.obtainMessage(command);
		mCommandHandler.sendMessage(message);
	}

	public void sendParamSettingCommand(int rstd, int ratedCapacity) {
		DeviceLog.d(TAG, "sendParamSettingCommand enter,referenceSystem="
				+ rstd + ",capacity=" + ratedCapacity);
		// Uses code 6, the same code the reset chain queues after a successful reset, with the
		// reference system in arg1 and the capacity in arg2.
		Message message = mCommandHandler.obtainMessage(
				6, rstd, ratedCapacity);
		mCommandHandler.sendMessage(message);
	}

	public void sendBatteryTestReset(int rstd, int ratedCapacity) {
		DeviceLog.d(TAG, "sendBatteryTestReset enter,referenceSystem="
				+ rstd + ",capacity=" + ratedCapacity);
		// Queues a reset; on RESET_OK the handler continues with parameter setting, carrying these
		// two values in arg1 and arg2.
		Message message = mCommandHandler.obtainMessage(Constant.BATTERYTEST_RESET,
				rstd, ratedCapacity);
		mCommandHandler.sendMessage(message);
	}

	public boolean isOpenDevice() {
		return mBatteryTestprotocolManage.isOpen();
	}

	public void closeDevice() {
		mBatteryTestprotocolManage.closeDevice();
	}

	public int openDevice() {
		return mBatteryTestprotocolManage.openDevice();
	}

	public void exitBatteryTest() {
		if (mBatteryTestprotocolManage.isOpen()) {
			mBatteryTestprotocolManage.closeDevice();
		}
		// quit discards queued commands, so the next getInstance builds a new instance.
		mCommandHandlerThread.quit();
		synchronized (BatteryCommandFunction.class) {
			// Clears the singleton only if it still points at this object, so a newer instance
			// from a later getInstance is not dropped.
			if (instance == this) {
				instance = null;
			}
		}
	}

	private class CommandHandler extends Handler {

		public CommandHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// Stays 0 for unknown codes; the default branch does nothing, but that 0 is still
			// reported to the UI.
			int returnCode = 0;
			DeviceLog.d(TAG, "handleMessage enter.msg.what=" + msg.what);
			Log.d("yhx", "handleMessage enter.msg.what=" + msg.what);
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.BATTERYTEST_CAR_IN:
				returnCode = mBatteryTestprotocolManage
						.vehicleEnvironmentSelect(true);
				break;

			case Constant.BATTERYTEST_CAR_OUT:
				returnCode = mBatteryTestprotocolManage
						.vehicleEnvironmentSelect(false);
				break;

			case Constant.BATTERYTEST_RESET:
				returnCode = mBatteryTestprotocolManage.reset();

				// reset succeeded: continue with parameter setting
				if (returnCode == BatteryTestprotocolManage.RESET_OK) {
					// Passes the caller's reference system and capacity on to the
					// parameter-setting message.
					Message mMsg = mCommandHandler.obtainMessage(
							6, msg.arg1, msg.arg2);
					mCommandHandler.sendMessage(mMsg);
					return;
				}
				break;

			case Constant.BATTERYTEST_TEST_VIRTUAL_ELEC:
				returnCode = mBatteryTestprotocolManage.floatingPowerCheck();
				break;

			case Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC:
				returnCode = mBatteryTestprotocolManage.floatingPowerClear();
				break;

			case Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT:
				returnCode = mBatteryTestprotocolManage.lampState();
				break;

			case Constant.BATTERYTEST_SET_BATTERY_STANDARD:
				returnCode = mBatteryTestprotocolManage.paramSetting(msg.arg1,
						msg.arg2);
				// parameters set: continue with the battery test
				if (returnCode == BatteryTestprotocolManage.PARAM_SETTING_OK) {
					// Queues code 7 with no arguments; any other return code falls through and is
					// reported for this step.
					Message mMsg = mCommandHandler
							.obtainMessage(7);
					mCommandHandler.sendMessage(mMsg);
					return;
				}
				break;

			case Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT:
				returnCode = mBatteryTestprotocolManage.batteryTestResult();
				break;

			case Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST:
				returnCode = mBatteryTestprotocolManage.chargeAndEngineStart();
				break;

			case Constant.BATTERYTEST_ENGINE_TEST:
				returnCode = mBatteryTestprotocolManage.engineState();
				break;

			case Constant.BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST:
				returnCode = mBatteryTestprotocolManage.engineAccelerState();
				break;

			case Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT:
				returnCode = mBatteryTestprotocolManage
						.chargeAndEngineStartTestResult(1);
				break;

			case Constant.BATTERYTEST_HANDLER_RESET:
				returnCode = mBatteryTestprotocolManage.reset();
				break;

			case Constant.BATTERYTEST_GET_CHARGE_VOLTAGE:
				returnCode = mBatteryTestprotocolManage.getCurrentChargeVol();
				// The voltage is read and stored only when the manager confirms a reading; on any
				// other code currentVoltage keeps its earlier value and the code is still
				// reported.
				if (returnCode == BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_YES) {
					currentVoltage = mBatteryTestprotocolManage
							.getCurrentChargeVoltage();
					currentVoltage = CommonTools.setFloatDecimalNumbers(
							currentVoltage, 2);
					Log.d("yhx", "currentVoltage=" + currentVoltage);

				}
				break;

			case Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE:
				// Same device call as BATTERYTEST_GET_CHARGE_VOLTAGE; the two cases differ only in
				// the what code the UI receives.
				returnCode = mBatteryTestprotocolManage.getCurrentChargeVol();
				if (returnCode == BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_YES) {
					currentVoltage = mBatteryTestprotocolManage
							.getCurrentChargeVoltage();
					currentVoltage = CommonTools.setFloatDecimalNumbers(
							currentVoltage, 2);
					Log.d("yhx", "currentVoltage=" + currentVoltage);

				}
				break;

			case Constant.BATTERYTEST_GET_VERSION:
				returnCode = mBatteryTestprotocolManage.getLowerComputerVersion();
				Log.d("yhx", "BATTERYTEST_GET_VERSION.returnCode="
						+ returnCode);
				// version keeps its earlier value when the read does not succeed.
				if (returnCode == BatteryTestprotocolManage.GET_VERSION_SUCCESS) {
					version = mBatteryTestprotocolManage.getVersion();
					Log.d("yhx", "version="
							+ version);
				}
				break;

			default:
				break;
			}
			DeviceLog.d(TAG, "msg.what=" + msg.what + ",returnCode="
					+ returnCode);

			// While the manager is in reset state no result is posted, so a UI waiting on this
			// code gets no reply.
			if (!mBatteryTestprotocolManage.isResetState()) {
				Message message = mUIHandler.obtainMessage(msg.what, returnCode,
						0);
				mUIHandler.sendMessage(message);
			} else {
				DeviceLog.d(TAG, "Reset State is true");
			}

		}
	}
}
