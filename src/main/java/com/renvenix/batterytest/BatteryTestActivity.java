/*
 * Runs a USB-attached battery tester from one activity that hosts the home fragment and a chain of
 * test screens. Callers queue a command id with sendCommand or the two parameter senders, and
 * CommandHandler runs the matching blocking protocol call on the "command" thread. It posts the
 * command id and return code to mUIHandler, whose processWithCommandReturnCode closes the loading
 * dialog, shows toasts, posts RxBus refresh events and often queues the next command. The static
 * currentFragment string decides which events and follow-up steps fire. The USB broadcast receiver
 * opens the device and sends the car-in or car-out command once permission is granted.
 */
package com.renvenix.batterytest;

import android.annotation.SuppressLint;
import android.app.Fragment;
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
import android.widget.Toast;

import com.renvenix.batterytest.base.BaseActivity;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.fragment.HomePageFragment;
import com.renvenix.batterytest.listener.InfoFragmentCallback;
import com.renvenix.batterytest.listener.OnActivityResultListenter;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonDialog;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.RefreshBatteryResult;
import com.renvenix.batterytest.utils.RefreshData;
import com.renvenix.batterytest.utils.RefreshEngine;
import com.renvenix.batterytest.utils.RefreshPageGen;
import com.renvenix.batterytest.utils.RefreshVoltage;
import com.renvenix.batterytest.utils.RxBus;
import com.renvenix.devicemanage.AppMlogConfig;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.utils.NToast;
import com.renvenix.framework.view.CustomizeToast;
import com.xiasuhuei321.loadingdialog.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also takes key-down callbacks from fragments through InfoFragmentCallback, so the visible screen
 * can consume key presses before the activity's own back handling.
 */
public class BatteryTestActivity extends BaseActivity implements InfoFragmentCallback {
    private static final String TAG = "BatteryTestActivity";
    /**
     * Compared against exact names such as "StandardFragment", "LaunchTestFragment" or
     * "PowerTestFragment" to pick RxBus events, while CommandHandler only checks
     * contains("PowerTest"); the empty start value matches none of these branches.
     */
    public static String currentFragment = "";
    /**
     * Static so other classes can reach the device manager without an activity reference; each
     * onCreate replaces it with a new instance.
     */
    public static BatteryTestprotocolManage mBatteryTestprotocolManage;

    int spareCounter;
    /**
     * Set through setFinished; once true, the charge-voltage polling loop stops rescheduling
     * itself.
     */
    private boolean isFinished = false;


    /**
     * Bound to a HandlerThread looper so blocking protocol calls never run on the main thread; it
     * must exist before any send method is called.
     */
    private CommandHandler mCommandHandler;
    private Context mContext;
    /**
     * Self reference assigned in onCreate and used by the handlers, the receiver and the key
     * handling.
     */
    private BatteryTestActivity batteryTestActivity;


    /**
     * Any message clears the manager's reset state first and then queues a handler reset; the
     * order matters because CommandHandler drops every result while reset state is true, so the
     * reset's own result would otherwise never reach the UI.
     */
    public Handler handlerReset = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(false);
            batteryTestActivity.sendCommand(Constant.BATTERYTEST_HANDLER_RESET);
        }


    };

    /**
     * Only what == 1 is handled; it posts the same RefreshData(true, 2) event that the standard
     * screen gets after floating-power clearing.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                RxBus.getInstance().post(new RefreshData(true, 2));
            }
        }
    };
    private BatteryTestApplication batteryTestApplication;
    private HandlerThread mCommandHandlerThread;
    private long mExitTime;
    /**
     * Created lazily by showDialogs and reused; most return-code branches, including every
     * exceptionProcess path, close it so a waiting spinner ends on success, failure or an
     * unexpected code.
     */
    LoadingDialog ld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Log switches are set before the first DeviceLog call so that even the onCreate trace
        // follows the debug configuration.
        DeviceLog.setLogSwitch(AppMlogConfig.getInstance().isDebug());
        DeviceLog.setLogWriteToFileSwitch(AppMlogConfig.getInstance().isWriteToFileDebug());

        DeviceLog.d(TAG, String.format("BatteryTestActivity %1$s getTaskId()=%2$d isTaskRoot=%3$b ", "onCreate", getTaskId(), isTaskRoot()));

        // Registered before the device is opened so the permission reply triggered by openDevice
        // is caught by mUsbReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(Constant.ACTION_USB_PERMISSION);

        this.registerReceiver(mUsbReceiver, filter);

        // Thread and handler are created here, before the first sendCommand; sending earlier would
        // find mCommandHandler unset.
        mCommandHandlerThread = new HandlerThread("command");
        mCommandHandlerThread.start();
        mCommandHandler = new CommandHandler(mCommandHandlerThread.getLooper());

        mContext = BatteryTestActivity.this;
        // The manager gets the USB service, the permission action string the receiver listens for,
        // and the serial baud rate.
        mBatteryTestprotocolManage = new BatteryTestprotocolManage(mContext, (UsbManager) getSystemService(Context.USB_SERVICE),
                Constant.ACTION_USB_PERMISSION, Constant.SERIAL_BAUDRATE);

        batteryTestApplication = (BatteryTestApplication) getApplication();
        mExitTime = 0;
        batteryTestActivity = this;
        initWakeLock();
        // Opens the device only when it is not open yet; the logged value is openDevice's result,
        // or 0 when the device was already open.
        Log.d("yhx", "openDevice=" + (!getBatteryTestprotocolManage().isOpen() ? mBatteryTestprotocolManage.openDevice() : 0));
    }

    @Override
    protected Class<? extends BaseFragment> getFragmentClass() {
        return HomePageFragment.class;
    }

    @Override
    protected Bundle getFragmentBundle() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Partial wake lock keeps the CPU running while the screen is off, so tests and polling
     * continue; it is acquired once without a timeout and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock = null;// 保持CPU运行的唤醒锁

    private void initWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "batterytest");
        wakeLock.acquire();

    }

    /**
     * Single slot: setting it again replaces the previous listener.
     */
    private OnActivityResultListenter onActivityResultListenter = null;

    public void setOnFragmentResultListenter(OnActivityResultListenter onActivityResultListenter) {
        this.onActivityResultListenter = onActivityResultListenter;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a fragment registered a listener, results go only to it and the superclass never
        // sees them.
        if (onActivityResultListenter != null) {
            onActivityResultListenter.onFragmentResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Null until a battery test result is fetched; onKeyDown uses this and the charge DTO to
     * decide whether to ask about saving before exit.
     */
    private BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO;
    /**
     * Filled on the main thread when the charge/start result fetch succeeds, whichever fragment is
     * current.
     */
    private BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO mChargeAndEngineStartTestResultDTO;
    private float currentVoltage;
    /**
     * Spread, max minus min, of the last window of ten voltage samples.
     */
    Float newvoltages;
    /**
     * Sliding window of voltage samples; restarted with one sample on each GET_CHARGE_VOLTAGE
     * success and cleared after every tenth sample.
     */
    private List<Float> currentVoltages = new ArrayList<>();
    private long times;

    /**
     * Runs on the main looper; each message carries the command id in what and the protocol return
     * code in arg1, as posted by CommandHandler.
     */
    Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            processWithCommandReturnCode(msg.what, msg.arg1);
        }
    };

    /*处理命令返回码消息*/
    public void processWithCommandReturnCode(int command, int returnCode) {
        // Runs on the main thread; each case maps its success and failure codes, and any other
        // code goes to exceptionProcess. Chains queued from here: floating check yes leads to the
        // headlight check, lamp on leads to floating clear, charge mode on the launch screen leads
        // to the engine test, engine or acceleration on leads to the result fetch, and a voltage
        // read leads to polling.
        DeviceLog.d(TAG, "processWithCommandReturnCode enter,command=" + command + ",returnCode=" + returnCode);

        switch (command) {
            // Success for these two never arrives here, because CommandHandler re-queues the next
            // step and returns without posting, so only failure codes are handled.
            case Constant.BATTERYTEST_RESET: // 复位
            case Constant.BATTERYTEST_SET_BATTERY_STANDARD: // 参数设定
                exceptionProcess(returnCode);
                break;
            case Constant.BATTERYTEST_CAR_IN: // 车辆环境选择
                if (returnCode == BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_SUCCESS) {

                    if (ld != null) {
                        ld.close();
                    }

                } else if (returnCode == BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_FAIL) {
                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_battery_test_failed), Toast.LENGTH_SHORT).show();
                } else {
                    exceptionProcess(returnCode);

                }
                break;
            // Unlike car-in, success here leaves the loading dialog open.
            case Constant.BATTERYTEST_CAR_OUT: // 车辆环境选择
                if (returnCode == BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_SUCCESS) {
                    break;
                } else if (returnCode == BatteryTestprotocolManage.VEHICLE_ENVIRONMENT_SELECT_FAIL) {
                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_battery_test_failed), Toast.LENGTH_SHORT).show();
                } else {
                    exceptionProcess(returnCode);
                }
                break;
            // No floating power tells the standard screen false and ends the spinner; floating
            // power present tells it true and moves on to the headlight check with the spinner
            // still showing.
            case Constant.BATTERYTEST_TEST_VIRTUAL_ELEC: // 浮电检测
                if (returnCode == BatteryTestprotocolManage.FLOATING_POWER_CHECK_NO) {
                    if (currentFragment.equalsIgnoreCase("StandardFragment")) {
                        RxBus.getInstance().post(new RefreshData(false));

                    }
                    if (ld != null) {
                        ld.close();
                    }
                } else if (returnCode == BatteryTestprotocolManage.FLOATING_POWER_CHECK_YES) {
                    if (currentFragment.equalsIgnoreCase("StandardFragment")) {
                        RxBus.getInstance().post(new RefreshData(true));

                    }
                    sendCommand(Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT);
                } else {
                    exceptionProcess(returnCode);

                }
                break;
            // Lamp on reports step 1 to the standard screen and queues floating-power clearing;
            // lamp off asks the user via toast and stops.
            case Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT: // 车灯状态
                if (returnCode == BatteryTestprotocolManage.LAMP_STATE_ON) {
                    DeviceLog.d("yhx", "检测到车头灯打开");
                    if (currentFragment.equalsIgnoreCase("StandardFragment")) {
                        RxBus.getInstance().post(new RefreshData(true, 1));
                    }

                    sendCommand(Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC);

                } else if (returnCode == BatteryTestprotocolManage.LAMP_STATE_OFF) {
                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_lamp_close), Toast.LENGTH_SHORT).show();
                    if (ld != null) {
                        ld.close();
                    }
                } else {
                    exceptionProcess(returnCode);

                }
                break;
            // Both outcomes post RefreshData(true, 2), so the standard screen advances either way;
            // a failed clear only adds a toast.
            case Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC: // 浮电清除
                if (returnCode == BatteryTestprotocolManage.FLOATING_POWER_CLEAR_YES) {
                    DeviceLog.d("yhx", "浮电移除成功");
                    if (ld != null) {
                        ld.close();
                    }
                    if (currentFragment.equalsIgnoreCase("StandardFragment")) {
                        RxBus.getInstance().post(new RefreshData(true, 2));
                    }


                } else if (returnCode == BatteryTestprotocolManage.FLOATING_POWER_CLEAR_NO) {
                    DeviceLog.d("yhx", "浮电移除失败");
                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_notremove_VirEl), Toast.LENGTH_SHORT).show();
                    if (ld != null) {
                        ld.close();
                    }
                    if (currentFragment.equalsIgnoreCase("StandardFragment")) {
                        RxBus.getInstance().post(new RefreshData(true, 2));
                    }
                } else {
                    exceptionProcess(returnCode);

                }
                break;
            // On success the DTO was already stored and RefreshBatteryResult posted from the
            // command thread, so nothing is left to do here.
            case Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT: // 获取电池测试结果
                if (returnCode == BatteryTestprotocolManage.GET_BATTERY_TEST_RESULT_YES) {
                    break;
                } else if (returnCode == BatteryTestprotocolManage.GET_BATTERY_TEST_RESULT_NO) {
                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_battery_test_failed), Toast.LENGTH_SHORT).show();
                } else {
                    exceptionProcess(returnCode);

                }
                break;
            // The engine test is chained only when the launch screen is current; on any other
            // screen a successful mode switch ends here.
            case Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST: // 进入充电启动模式
                if (returnCode == BatteryTestprotocolManage.CHARGE_AND_ENGINE_START) {
                    DeviceLog.d("yhx", "成功进入充电启动模式");

                    if (currentFragment.equalsIgnoreCase("LaunchTestFragment")) {
                        RxBus.getInstance().post(new RefreshEngine(true, 4));
                        batteryTestActivity.sendCommand(Constant.BATTERYTEST_ENGINE_TEST);

                    }

                } else {
                    DeviceLog.d("yhx", "进入充电启动模式异常");
                    exceptionProcess(returnCode);

                }
                break;
            // Engine-on is reported with step 1 whatever screen is current, then the combined test
            // result is fetched.
            case Constant.BATTERYTEST_ENGINE_TEST: // 引擎状态
                if (returnCode == BatteryTestprotocolManage.ENGINE_STATE_ON) {
                    DeviceLog.d("yhx", "检测到引擎启动");

                    RxBus.getInstance().post(new RefreshEngine(true, 1));

                    sendCommand(Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT);

                } else if (returnCode == BatteryTestprotocolManage.ENGINE_STATE_OFF) {

                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_start_engine_failed), Toast.LENGTH_SHORT).show();
                } else {
                    exceptionProcess(returnCode);

                }
                break;

            // The same success code yields RefreshEngine step 2 on the launch screen or
            // RefreshVoltage step 2 on the power screen, and both then fetch the result.
            case Constant.BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST: // 引擎加速状态
                if (returnCode == BatteryTestprotocolManage.ENGINE_ACCELER_STATE_ON) {

                    if (currentFragment.equalsIgnoreCase("LaunchTestFragment")) {
                        RxBus.getInstance().post(new RefreshEngine(true, 2));
                    } else if (currentFragment.equalsIgnoreCase("PowerTestFragment")) {
                        RxBus.getInstance().post(new RefreshVoltage(0, 2));
                    }
                    sendCommand(Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT);

                } else if (returnCode == BatteryTestprotocolManage.ENGINE_ACCELER_STATE_OFF) {

                    CustomizeToast.makeText(mContext, getResources().getString(R.string.str_acc_engine_failed), Toast.LENGTH_SHORT).show();
                } else {
                    exceptionProcess(returnCode);
                }
                break;

            // Every code, success included, is turned into a toast by
            // CommonTools.showToastByResult.
            case Constant.BATTERYTEST_HANDLER_RESET: // 复位
                CommonTools.showToastByResult(mContext, returnCode);
                if (ld != null) {
                    ld.close();
                }
                break;
            // The fetched DTO is stored before the screen check; "PowerTestFragmentnopower" and
            // "PowerTestFragmenthas" get different RefreshVoltage steps, 3 and 5, while
            // CommandHandler fetched them both in mode 1 because their names contain "PowerTest".
            case Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT: // 充电启动测试结果
                if (returnCode == BatteryTestprotocolManage.GET_CHARGE_AND_ENGINE_START_TEST_RESULT_YES) {
                    mChargeAndEngineStartTestResultDTO = mBatteryTestprotocolManage.getChargeAndEngineStartTestResultData();

                    if (currentFragment.equalsIgnoreCase("LaunchTestFragment")) {
                        //充电启动
                        DeviceLog.e("yhx", "启动测试结果取回成功");
                        RxBus.getInstance().post(new RefreshEngine(true, 3));

                    } else if (currentFragment.equalsIgnoreCase("PowerTestFragmentnopower")) {
                        DeviceLog.e("yhx", "充电测试结果取回成功");
                        RxBus.getInstance().post(new RefreshVoltage(0, 3));

                    } else if (currentFragment.equalsIgnoreCase("PowerTestFragmenthas")) {
                        //有载测试
                        DeviceLog.e("yhx", "有载测试");
                        RxBus.getInstance().post(new RefreshVoltage(0, 5));

                    }


                } else {
                    //充电启动测试
                    DeviceLog.e("yhx", "充电启动测试结果取回失败");
                    exceptionProcess(returnCode);
                }
                break;

            // First read of a voltage session: the value is rounded to two decimals, the window
            // restarts with this single sample, step 4 is posted, and polling starts by sending
            // UPDATE straight to the command handler.
            case Constant.BATTERYTEST_GET_CHARGE_VOLTAGE: // 获取充电电压
                if (returnCode == BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_YES) {
                    currentVoltage = mBatteryTestprotocolManage.getCurrentChargeVoltage();
                    currentVoltage = CommonTools.setFloatDecimalNumbers(currentVoltage, 2);
                    currentVoltages = new ArrayList<>();
                    currentVoltages.add(currentVoltage);
                    RxBus.getInstance().post(new RefreshVoltage(0, 4));
                    Log.d("yhx", "currentVoltage=" + currentVoltage);
                    DeviceLog.e("yhx", "currentVoltage=" + currentVoltage);
                    Log.d("yhx", "send BATTERYTEST_UPDATE_CHARGE_VOLTAGE");
                    mCommandHandler.sendEmptyMessage(Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE);

                } else if (returnCode == BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_NO) {
                    DeviceLog.e("yhx", "取回充电电压失败");
                }
                break;
            // Polling loop: while not finished and the exact "PowerTestFragment" is current, each
            // read posts the live voltage and schedules the next read 20 ms later; otherwise
            // pending reads are removed. A failed read schedules nothing, so polling stops there.
            case Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE: // 更新充电电压
                if (returnCode == BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_YES) {
                    currentVoltage = mBatteryTestprotocolManage.getCurrentChargeVoltage();
                    currentVoltage = CommonTools.setFloatDecimalNumbers(currentVoltage, 2);
                    if (!isFinished && currentFragment.equalsIgnoreCase("PowerTestFragment")) {
                        RxBus.getInstance().post(new RefreshVoltage(currentVoltage, 0));
                        Message message = new Message();
                        message.what = Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE;
                        mCommandHandler.sendMessageDelayed(message, 20);

                    } else {
                        mCommandHandler.removeMessages(Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE);
                    }
                    DeviceLog.d("yhx", "取回充电电压成功"+currentVoltage);
                    Log.d("yhx", "currentVoltage=" + currentVoltage);
                    currentVoltages.add(currentVoltage);
                    // The first window holds the initial GET sample plus nine updates, later
                    // windows ten updates; e.g. samples from 12.31 to 12.48 give a spread of about
                    // 0.17, posted as step 4 before the list is cleared.
                    if (currentVoltages.size() == 10) {
                        newvoltages = Collections.max(currentVoltages) - Collections.min(currentVoltages);
                        currentVoltages.clear();
                        RxBus.getInstance().post(new RefreshVoltage(newvoltages, 4));
                    }
                } else if (returnCode == BatteryTestprotocolManage.GET_CHARGE_VOLTAGE_NO) {
                    DeviceLog.d("yhx", "更新取回充电电压失败");
                }
                break;
            // The version string is kept for getVersion, which returns null until a read succeeds.
            case Constant.BATTERYTEST_GET_VERSION: // 获取下位机版本
                if (returnCode == BatteryTestprotocolManage.GET_VERSION_SUCCESS) {

                    version = mBatteryTestprotocolManage.getVersion();
                    DeviceLog.d("yhx", "version=" + version);
                    Toast.makeText(batteryTestActivity, "version=" + version, Toast.LENGTH_SHORT).show();
                } else {
                    exceptionProcess(returnCode);

                }
                break;
        }

    }

    /**
     * Called from the receiver after the manager has handled the detach.
     */
    public void processActionUsbDeviceDetached() {
        CustomizeToast.makeText(mContext, R.string.device_disconnected, Toast.LENGTH_SHORT).show();

    }


    /**
     * @description 处理code的方法
     */
    private void exceptionProcess(int returnCode) {
        // Shared fallback for unexpected codes: ends any spinner, then lets CommonTools pick the
        // toast for the code.
        if (ld != null) {
            ld.close();

        }
        CommonTools.showToastByResult(mContext, returnCode);

    }


    /**
     * Attach only reopens the device; the car-in or car-out command is sent on the permission
     * path, after access is granted.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            DeviceLog.d(TAG, " Broadcast Receiver intent: " + action);
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (!mBatteryTestprotocolManage.isOpen()) {
                    mBatteryTestprotocolManage.openDevice();
                }
            } else if (Constant.ACTION_USB_PERMISSION.equals(action)) {
                DeviceLog.d(TAG, "ACTION USB PERMISSION request");
                // A missing extra counts as denied, and a denial does nothing further.
                boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                if (permission) {
                    // Starting at 0 means a device that is already open is treated as a successful
                    // open, and the environment command is sent again.
                    int openResult = 0;
                    if (!mBatteryTestprotocolManage.isOpen()) {

                        openResult = mBatteryTestprotocolManage.openDevice();
                    }
                    if (openResult == 0) {


                        // isCarIn 0 sends car-in, 1 sends car-out, and any other value sends
                        // nothing.
                        if (batteryTestApplication.isCarIn() == 0) {
                            sendCommand(Constant.BATTERYTEST_CAR_IN);
                        } else if (batteryTestApplication.isCarIn() == 1) {
                            sendCommand(Constant.BATTERYTEST_CAR_OUT);

                        }

                    } else if (openResult == 1) {
                        CustomizeToast.makeText(mContext, getResources().getString(R.string.str_init_warning), Toast.LENGTH_SHORT).show();
                    }

                }


            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mBatteryTestprotocolManage.deviceDetached(intent);
                batteryTestActivity.processActionUsbDeviceDetached();

            }
        }
    };

    @Override
    protected void onDestroy() {
        // Releases the lock acquired once in onCreate.
        if (wakeLock != null) {
            wakeLock.release();// 释放唤醒锁
        }

        unregisterReceiver(mUsbReceiver);
        // Quitting drops queued messages, including pending voltage polls; a protocol call already
        // running on the thread still finishes.
        mCommandHandlerThread.quit();
        if (mBatteryTestprotocolManage.isOpen()) {
            mBatteryTestprotocolManage.closeDevice();
        }
        if (ld != null) {
            ld.close();
        }

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @description 向子线程发送某条命令
     */
    public void sendCommand(int command) {
        // Returns at once; the outcome arrives later as a main-thread call to
        // processWithCommandReturnCode with the same command id.
        DeviceLog.d(TAG, "sendCommand enter.command=" + command);
        Message msg = mCommandHandler.obtainMessage(command);
        mCommandHandler.sendMessage(msg);
    }

    /**
     * @description 发送参数设定命令
     */
    public void sendParamSettingCommand(int referenceSystem, int capacity) {
        // referenceSystem travels in arg1 and capacity in arg2; on PARAM_SETTING_OK CommandHandler
        // chains the battery result fetch.
        DeviceLog.d(TAG, "sendParamSettingCommand enter,referenceSystem=" + referenceSystem + ",capacity=" + capacity);
        Message msg = mCommandHandler.obtainMessage(Constant.BATTERYTEST_SET_BATTERY_STANDARD, referenceSystem, capacity);
        mCommandHandler.sendMessage(msg);
    }

    /**
     * @description 发送复位命令
     */
    public void sendBatteryTestReset(int referenceSystem, int capacity) {
        // Starts the chain reset, then parameter setting with the same arguments, then result
        // fetch; only the last step or the first failing step reports back to the UI.
        DeviceLog.d(TAG, "sendBatteryTestReset enter,referenceSystem=" + referenceSystem + ",capacity=" + capacity);
        Message msg = mCommandHandler.obtainMessage(Constant.BATTERYTEST_RESET, referenceSystem, capacity);
        mCommandHandler.sendMessage(msg);
    }

    /**
     * Each message id maps to one blocking manager call, and every outcome goes back to mUIHandler
     * unless the manager is in reset state.
     */
    private class CommandHandler extends Handler {

        public CommandHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            DeviceLog.d(TAG, "handleMessage enter.msg.what=" + msg.what);
            Log.d("yhx", "handleMessage enter.msg.what=" + msg.what);
            super.handleMessage(msg);
            // Ids without a case keep 0 and are still posted, then fall through
            // processWithCommandReturnCode's switch, which has no default.
            int returnCode = 0;
            switch (msg.what) {
                case Constant.BATTERYTEST_CAR_IN: // 车辆环境选择
                    returnCode = mBatteryTestprotocolManage.vehicleEnvironmentSelect(true);
                    break;
                case Constant.BATTERYTEST_CAR_OUT: // 车辆环境选择
                    returnCode = mBatteryTestprotocolManage.vehicleEnvironmentSelect(false);
                    break;
                case Constant.BATTERYTEST_RESET: // 复位成功后进行参数设定
                    returnCode = mBatteryTestprotocolManage.reset();
                    // Returning here skips the UI post, so a successful reset never reaches
                    // processWithCommandReturnCode.
                    if (returnCode == BatteryTestprotocolManage.RESET_OK) {
                        Message message = mCommandHandler.obtainMessage(Constant.BATTERYTEST_SET_BATTERY_STANDARD, msg.arg1, msg.arg2);
                        mCommandHandler.sendMessage(message);
                        return;
                    }
                    break;
                case Constant.BATTERYTEST_SET_BATTERY_STANDARD: // 参数设定成功后获取电池测试结果
                    returnCode = mBatteryTestprotocolManage.paramSetting(msg.arg1, msg.arg2);
                    if (returnCode == BatteryTestprotocolManage.PARAM_SETTING_OK) {
                        Message message = mCommandHandler.obtainMessage(Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT);
                        mCommandHandler.sendMessage(message);
                        return;
                    }
                    break;
                case Constant.BATTERYTEST_GET_BATTERY_TEST_RESULT: // 获取电池测试结果
                    returnCode = mBatteryTestprotocolManage.batteryTestResult();
                    if (returnCode == BatteryTestprotocolManage.GET_BATTERY_TEST_RESULT_YES) {
                        // The DTO is stored and the refresh event posted from the command thread;
                        // fragments then read it through getmBatteryTestResultDTO.
                        mBatteryTestResultDTO = mBatteryTestprotocolManage.getBatteryTestResultData();

                        RxBus.getInstance().post(new RefreshBatteryResult(true));

                    }
                    break;
                case Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST: // 进入充电启动模式
                    returnCode = mBatteryTestprotocolManage.chargeAndEngineStart();
                    break;

                case Constant.BATTERYTEST_ENGINE_TEST: // 引擎状态
                    returnCode = mBatteryTestprotocolManage.engineState();
                    break;
                case Constant.BATTERYTEST_ENGINE_ACCERLETE_SPEED_TEST: // 引擎加速状态

                    returnCode = mBatteryTestprotocolManage.engineAccelerState();

                    break;
                case Constant.BATTERYTEST_TEST_VIRTUAL_ELEC: // 浮电检测
                    returnCode = mBatteryTestprotocolManage.floatingPowerCheck();
                    break;
                case Constant.BATTERYTEST_TEST_TURN_ON_HEADLIGHT: // 车灯状态
                    returnCode = mBatteryTestprotocolManage.lampState();
                    break;
                case Constant.BATTERYTEST_REMOVE_VIRTUAL_ELEC: // 浮电清除
                    returnCode = mBatteryTestprotocolManage.floatingPowerClear();
                    break;
                case Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT: // 充电启动测试结果
                    // Any screen name containing "PowerTest" fetches in mode 1 and every other
                    // name in mode 0.
                    if (currentFragment.contains("PowerTest")) {
                        returnCode = mBatteryTestprotocolManage.chargeAndEngineStartTestResult(1);
                    } else {

                        returnCode = mBatteryTestprotocolManage.chargeAndEngineStartTestResult(0);
                    }
                    break;
                case Constant.BATTERYTEST_HANDLER_RESET: // 复位
                    returnCode = mBatteryTestprotocolManage.reset();
                    break;

                case Constant.BATTERYTEST_GET_CHARGE_VOLTAGE: // 获取充电电压
                    returnCode = mBatteryTestprotocolManage.getCurrentChargeVol();
                    break;
                case Constant.BATTERYTEST_UPDATE_CHARGE_VOLTAGE: // 更新充电电压
                    // Same manager call as GET_CHARGE_VOLTAGE; the two ids differ only in how the
                    // main thread handles the result.
                    returnCode = mBatteryTestprotocolManage.getCurrentChargeVol();
                    break;
                case Constant.BATTERYTEST_GET_VERSION: // 获取下位机版本

                    returnCode = mBatteryTestprotocolManage.getLowerComputerVersion();
                    DeviceLog.d("yhx", "BATTERYTEST_GET_VERSION.returnCode=" + returnCode);
                    break;
                default:
                    break;
            }
            DeviceLog.d(TAG, "msg.what=" + msg.what + ",returnCode=" + returnCode);
            // While the manager reports reset state, results are dropped; handlerReset clears the
            // flag before queueing its own reset.
            if (mBatteryTestprotocolManage.isResetState() == false) {
                Message mssg = mUIHandler.obtainMessage(msg.what, returnCode, 0);
                mUIHandler.sendMessage(mssg);
            } else {
                DeviceLog.d(TAG, "Reset State is true");
            }
        }

    }

    /**
     * Null until the command thread stores a successful battery result.
     */
    public BatteryTestprotocolManage.BatteryTestResultDTO getmBatteryTestResultDTO() {
        return mBatteryTestResultDTO;
    }

    /**
     * Null until a charge/start result fetch succeeds on the main thread.
     */
    public BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO getmChargeAndEngineStartTestResultDTO() {
        return mChargeAndEngineStartTestResultDTO;
    }

    public BatteryTestprotocolManage getBatteryTestprotocolManage() {
        return mBatteryTestprotocolManage;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public String getVersion() {
        return version;
    }

    private String version;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The registered screen callback sees the key first, and a true result consumes it.
        Log.d("yhx", "batteryTestActivity.onKeyDown enter.mDoneCallback=" + mDoneCallback);
        if (mDoneCallback != null) {
            if (mDoneCallback.onKeyDown(keyCode, event)) {
                return true;
            }
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            // mExitTime starts at 0, so the first back press always shows the tip; e.g. presses at
            // 10000 and 11500 ms differ by 1500 ≤ 2000 and take the exit path, and since mExitTime
            // is not updated there, a third press at 12500 shows the tip again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                NToast.shortToast(mContext, R.string.exit_tips);
                mExitTime = System.currentTimeMillis();
            } else {
                // With no stored result the activity simply finishes; otherwise the user is asked
                // about saving.
                if (batteryTestActivity.getmBatteryTestResultDTO() == null && batteryTestActivity.getmChargeAndEngineStartTestResultDTO() == null) {
                    finish();
                } else {
                    final CommonDialog commonDialog = new CommonDialog(batteryTestActivity);
                    commonDialog.initData(getString(R.string.exit_tips_save));
                    commonDialog.initIsCancel(true);
                    // Yes dismisses and posts RefreshPageGen, leaving the activity open; No
                    // dismisses and finishes.
                    commonDialog.setYesOnclickListener(new CommonDialog.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            commonDialog.dismiss();
                            RxBus.getInstance().post(new RefreshPageGen());
                        }

                        @Override
                        public void onNoClick() {
                            commonDialog.dismiss();
                            finish();
                        }
                    });
                    commonDialog.show();

                }

            }
            // Back presses are always consumed here, so the default back handling never runs for
            // them.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Single slot filled by setOnAcitivityCallback; a new registration replaces the old one.
     */
    private OnKeyDownListenter mDoneCallback = null;

    @Override
    public void setOnAcitivityCallback(OnKeyDownListenter listener) {
        mDoneCallback = listener;
    }

    @Override
    public void removeCallbackListener() {
        // A screen's onDestroyView runs after the next screen has resumed and registered itself,
        // so a callback that belongs to a resumed screen is kept.
        if (mDoneCallback instanceof Fragment && ((Fragment) mDoneCallback).isResumed()) {
            return;
        }
        mDoneCallback = null;
    }

    /**
     * One dialog instance is reused: text size 28, size 70, and the back key is intercepted while
     * it shows; each call only replaces the text before showing it again.
     */
    public void showDialogs(String msg){
        if (ld==null){
            ld = new LoadingDialog(batteryTestActivity);
        }
        ld.setTextSize(28);
        ld.setSize(70);
        ld.setLoadingText(msg)
                .setInterceptBack(true)
                .setLoadSpeed(LoadingDialog.Speed.SPEED_ONE)
                .show();
    }
    public void cancleDialogs(){

        // Safe to call before showDialogs ever ran, because close is skipped while ld is null.
        if (ld != null) {
            ld.close();
        }
    }
}
