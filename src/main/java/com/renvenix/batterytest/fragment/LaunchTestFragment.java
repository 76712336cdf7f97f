/*
 * Runs the engine-start check and shows its result. Each onResume shows a confirmation dialog,
 * whose yes button opens the device if needed and sends
 * Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST through the hosting BatteryTestActivity. Progress
 * and the outcome come back as RefreshEngine events on RxBus: types 1, 2 and 4 swap the prompt
 * text, and type 3 reads the result DTO held by the activity and shows voltage, a time field and a
 * coloured state. The subscription and the activity's key callback are set up in init() and
 * dropped in onDestroyView. The home button and the back key flag a reset and return to
 * HomePageFragment, while the power test button flags a reset and moves to PowerTestFragment after
 * 3000 ms.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonDialog;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.RefreshEngine;
import com.renvenix.batterytest.utils.RxBus;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 启动系统检测的描述页面
 */
public class LaunchTestFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {
    private final static String TAG = "LaunchTestFragment";
    private Subscription rxbusLaunch;
    private Button btn_main = null;//跳转按钮
    private Button btn_power_test = null;//跳转按钮
    /**
     * Opened in init() and released in onDestroyView, so results are handled for as long as the
     * view exists, including while the fragment is paused.
     */
    private Subscription rxbus;
    private TextView tv_three = null;
    private TextView tv_v = null;
    private EditText edit_v = null;//电压
    private EditText edit_time = null;//启动时间
    private long time;//当前时间
    private FrameLayout framelayout_testing;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Registers this fragment with the activity as its key listener, so onKeyDown below receives
     * the back key. It then subscribes to RefreshEngine events.
     */
    private void init() {
        ((BatteryTestActivity)getActivity()).setOnAcitivityCallback(this);
        // 接收启动测试的进度与结果
        rxbus = RxBus.getInstance().toObserverable(RefreshEngine.class).subscribe(
                new Action1<RefreshEngine>() {
                    @Override
                    public void call(RefreshEngine engine) {
                        // Types 1, 2 and 4 only change the prompt. They pass a resource id to the
                        // TextView, so they make no getResources call on the fragment.
                        if (engine.getType() == 1) {
                            tv_three.setText(R.string.plz_launch_tips_speed_ok_later);
                        } else if (engine.getType() == 2) {
                            tv_three.setText(R.string.plz_launch_tips_speed_ok);
                        } else if (engine.getType() == 4) {
                            tv_three.setText(R.string.plz_launch_tips);
                        } else if (engine.getType() == 3 && isAdded()) {
                            boolean isNormal = false;
                            // Swaps the testing overlay for the result label.
                            tv_v.setVisibility(View.VISIBLE);
                            framelayout_testing.setVisibility(View.GONE);
                            // The DTO may be null. In that case both fields keep their text and
                            // the state falls through to the unknown text.
                            BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO dto = batteryTestActivity.getmChargeAndEngineStartTestResultDTO();
                            if (dto != null) {
                                float voltage = CommonTools.setFloatDecimalNumbers(dto.getBatteryEngineVoltage(), 2);
                                // Fills the time field only while it is empty, so an earlier value
                                // stands. The buttons and the back key clear it, which lets the
                                // next result fill it again.
                                if (edit_time.getText().toString().equalsIgnoreCase("")) {
                                    // The int cast drops any fraction, e.g. 153.8 gives "153ms".
                                    edit_time.setText((int) dto.getBatteryEngineCurrent() + "ms");
                                }
                                edit_v.setText(voltage + "V");
                            }
                            String status;
                            // With no DTO the switch gets -1. Any value that matches no case shows
                            // the same unknown text as LAUNCH_STATE_UNKNOWN.
                            switch (dto != null ? dto.getBatteryEngineSystemState() : -1) {
                                case Constant.LAUNCH_STATE_NORMAL:
                                    status = getResources().getString(R.string.str_launchStatus_normal);
                                    isNormal = true;
                                    break;
                                case Constant.LAUNCH_STATE_HIGH:
                                    status = getResources().getString(R.string.str_launchStatus_hight);
                                    break;
                                case Constant.LAUNCH_STATE_LOW:
                                    status = getResources().getString(R.string.str_launchStatus_low);
                                    break;
                                case Constant.LAUNCH_STATE_UNKNOWN:
                                    status = getResources().getString(R.string.str_launchStatus_unknow);
                                    break;
                                default:
                                    status = getResources().getString(R.string.str_launchStatus_unknow);
                                    break;
                            }
                            tv_three.setText(status);
                            // isNormal is true only for LAUNCH_STATE_NORMAL, so the colour marks
                            // the normal state against every other state.
                            CommonTools.setTextViewColor(isNormal, tv_three);
                            tv_v.setText(R.string.plz_launch_tips_speed_ok_over);
                        }
                    }
                });
    }

    boolean isgoto=false;
    private void initData() {
        // Opens the device only when it is not already open. The log shows 0 in that case and
        // otherwise the value returned by openDevice.
        DeviceLog.d("devtag", "openDevice=" + (batteryTestActivity.getBatteryTestprotocolManage().isOpen()?0:batteryTestActivity.getBatteryTestprotocolManage().
                openDevice()));
        // Publishes this page's tag through a static field of the activity.
        BatteryTestActivity.currentFragment = TAG;
        time = System.currentTimeMillis();
        tv_three.setText(getString(R.string.launch_power));
        // Starts the test. Its progress and result come back later as the RefreshEngine events
        // handled in init().
        batteryTestActivity.sendCommand(Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog appears on every resume, so returning to this page asks again, and a yes
        // sends the test command again.
        showInfoDialog();
    }

    private void showInfoDialog() {
        final CommonDialog dialog = new CommonDialog(batteryTestActivity);
        dialog.initData(getString(R.string.battery_launch_tips));
        dialog.setYesOnclickListener(new CommonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                // The test starts only after the yes button has dismissed the dialog.
                dialog.dismiss();
                //启动系统
                initData();
            }

            @Override
            public void onNoClick() {
            }
        });
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.battery_launch_layout, null);
        btn_main = (Button) mainView.findViewById(R.id.btn_main);
        btn_power_test = (Button) mainView.findViewById(R.id.btn_power_test);
        tv_three = (TextView) mainView.findViewById(R.id.tv_three);
        tv_v = (TextView) mainView.findViewById(R.id.tv_v);
        // The result label starts hidden and the testing overlay starts visible. A type 3 event
        // reverses both.
        tv_v.setVisibility(View.GONE);
        edit_v = (EditText) mainView.findViewById(R.id.edit_v);
        edit_time = (EditText) mainView.findViewById(R.id.edit_time);
        framelayout_testing = (FrameLayout) mainView.findViewById(R.id.framelayout_testing);
        framelayout_testing.setVisibility(View.VISIBLE);
        btn_main.setOnClickListener(this);
        btn_power_test.setOnClickListener(this);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_main) {
            // Same reset sequence as the back key: show the reset dialog text, clear both fields,
            // flag the protocol manager, queue message 2 on handlerReset for 1000 ms later, then
            // go home.
            batteryTestActivity.showDialogs(getString(R.string.reset));
            edit_time.setText("");
            edit_v.setText("");
            // Set before the delayed message is queued, so the flag is already in place when
            // message 2 is handled.
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
        } else if (id == R.id.btn_power_test) {
            batteryTestActivity.showDialogs(getString(R.string.reset));
            edit_time.setText("");
            edit_v.setText("");
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
            // The switch to the power test waits 3000 ms, so the reset message queued for 1000 ms
            // goes out before the page changes. It is skipped once the user has left this page.
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            //电源
            btn_main.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isAdded())
                        replaceFragment(PowerTestFragment.class.getName());
                }
            }, 3000);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Acts on ACTION_DOWN only and consumes it. An ACTION_UP falls through to return
                // false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    batteryTestActivity.showDialogs(getString(R.string.reset));
                    edit_time.setText("");
                    edit_v.setText("");
                    batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                    batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                    replaceFragment(HomePageFragment.class.getName());
                    return true;
                }
                break;
        }
        // Returning false reports any other key as not handled here.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the key callback and the subscription made in init(), so keys and events stop
        // reaching this fragment once its views are gone.
        batteryTestActivity.removeCallbackListener();
        rxbus.unsubscribe();
    }
}
