/*
 * Shows the outcome of a finished battery test and records it for later use. On each onResume,
 * initData takes the result DTO held by BatteryTestActivity, and setView fills the fields: state
 * text and colour, voltage, cranking current adjusted by battery type, optional resistance, SOH
 * from computeSoh, the chosen standard's name and rating, and SOC from computeSoc. setView sets
 * currentStandardValue before calling computeSoh, which may overwrite it when the JIS standard is
 * selected. The shown values are then copied into the application's shared BatteryTestResult. The
 * home button, the retest button and the back key all start a device reset before leaving this
 * screen.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.common.PreferencesManager;

/**
 * 电池测试结果展示界面
 */
public class StandardResultFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {
    private static final String TAG = StandardResultFragment.class.getSimpleName();

    private Button bt_launch_test;
    private Button bt_home;

    private TextView tv_result;

    /**
     * Result fields bound in onCreateFragmentView; the shown code only calls setText and
     * setVisibility on them, so they serve as display fields.
     */
    private EditText tv_result_power;
    private EditText tv_result_v;
    private EditText tv_result_life;
    private EditText tv_result_ele;
    private EditText tv_result_rule;
    private EditText tv_result_rate;
    private EditText tv_result_res;
    /**
     * Rated value for the selected standard, read from preferences under the standard's name, -1
     * when unset. computeSoh replaces it for standard 3, and a value of 0 or less makes SOH 0.
     */
    private int currentStandardValue;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the activity so onKeyDown receives key events;
        // onDestroyView removes the registration.
        init();
    }

    /**
     * 设置监听回调
     */
    private void init() {
        // 设置回调
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // setView reads fields from this DTO without a null check, so a test result must already
        // be held by the activity whenever this screen resumes.
        BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO = batteryTestActivity.getmBatteryTestResultDTO();
        setView(mBatteryTestResultDTO);
    }

    /**
     * 设置显示
     *
     * @param batteryTestResultDTO
     */
    private void setView(BatteryTestprotocolManage.BatteryTestResultDTO batteryTestResultDTO) {

        int selectedStandard = CommonTools.getSelectedStandard(mContext);
        String standardName = CommonTools.getStandardName(selectedStandard);
        currentStandardValue = PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).get(standardName, -1);
        // For JIS this stored reference text is shown unchanged; every other known standard
        // replaces it below with the rating plus a unit.
        String standardReference = CommonTools.getStandardReference(mContext);
        boolean isPass = false;
        String result = "";
        byte battery_temp_state = batteryTestResultDTO.getBatteryState();
        // Only the normal state sets isPass, which picks the colour at setTextViewColor; a state
        // byte matching no case leaves the text empty and isPass false.
        switch (battery_temp_state) {
            case Constant.BATTERY_STATE_NORMAL:// 正常
                result = getResources().getString(R.string.str_batterystate_normal);
                isPass = true;
                break;
            case Constant.BATTERY_STATE_REPLACE:// 需要重换电池
                result = getResources().getString(R.string.str_batterystate_replace);
                break;
            case Constant.BATTERY_STATE_RECHARGE:// 需要充电
                result = getResources().getString(R.string.str_batterystate_recharge);
                break;
            case Constant.BATTERY_STATE_RETEST:// 电池需要重新检测
                result = getResources().getString(R.string.str_batterystate_retest);
                break;
            case Constant.BATTERY_STATE_BAD:// 坏电池
                result = getResources().getString(R.string.str_batterystate_bad);
                break;
            case Constant.BATTERY_STATE_UNKNOWN:// 未知
                result = getResources().getString(R.string.str_batterystate_unknown);
                break;
        }
        tv_result.setText(result);
        CommonTools.setTextViewColor(isPass, tv_result);
        // Rounded to two decimals, and the same rounded value is later stored in the shared
        // result.
        float voltage = CommonTools.setFloatDecimalNumbers(batteryTestResultDTO.getBatteryVoltage(), 2);
        String value = String.valueOf(voltage);
        tv_result_v.setText(value + "V");

        float cca = 0;

        // cca first holds a battery-type code (0 to 4, or -1 for any other stored type name) and
        // the second switch replaces it with the current. NOR, GEL and EFB show the raw reading,
        // AGM and AGMS scale it, e.g. 600 becomes 600 × 0.826 = 495.6 A, and any other type shows
        // 0.
        switch (PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).get(Constant.BATTERYNAME)) {
            case Constant.BATTERYNOR:
                cca = 0;
                break;
            case Constant.BATTERYGEL:
                cca = 1;
                break;
            case Constant.BATTERYEFB:
                cca = 2;
                break;
            case Constant.BATTERYAGM:
                cca = 3;
                break;
            case Constant.BATTERYAGMS:
                cca = 4;
                break;
            default:
                cca = -1;
                break;
        }
        switch ((int) cca) {
            case 0:
            case 1:
            case 2:
                cca = batteryTestResultDTO.getBatteryCCA();
                break;
            case 3:
            case 4:
                cca = batteryTestResultDTO.getBatteryCCA() * 0.826f;
                break;
            default:
                cca = 0;
                break;
        }
        // The value shown here is also the one stored in the shared result; computeSoh repeats the
        // type adjustment on its own and uses the unrounded figure.
        cca = CommonTools.setFloatDecimalNumbers(cca, 2);
        value = String.valueOf(cca);
        tv_result_ele.setText(value + "A");

        String batteryResistanceValue = batteryTestResultDTO.getmBatteryResistanceValue();

        // TextUtils.isEmpty is true for null as well as for an empty string, so a missing
        // resistance hides the field; a non-empty value must parse as a float for Float.valueOf.
        if (TextUtils.isEmpty(batteryResistanceValue)) {
            tv_result_res.setVisibility(View.GONE);
        } else {
            tv_result_res.setVisibility(View.VISIBLE);
            float artificialResistance = CommonTools.setFloatDecimalNumbers(Float.valueOf(batteryResistanceValue), 2);
            tv_result_res.setText(artificialResistance + "mΩ");
        }

        tv_result_life.setVisibility(View.VISIBLE);
        // Called before the standard switch below, so for JIS currentStandardValue already holds
        // the rating looked up in computeSoh.
        tv_result_life.setText(computeSoh(batteryTestResultDTO) + "%");


        String rule = "";
        // Each known standard gets a localized name, and all but JIS turn the rating into
        // reference text with its unit, e.g. a rating of 600 under SAE gives "600CCA" and 60 under
        // GB gives "60Ah". An unknown standard shows an empty name and empty reference.
        switch (selectedStandard) {
            case Constant.BATTERY_STANDARD_CCA:
                rule = getString(R.string.international_battery);
                standardReference = currentStandardValue + "CCA";
                break;
            case Constant.BATTERY_STANDARD_DIN:
                rule = getString(R.string.germany);
                standardReference = currentStandardValue + "A";
                break;
            case Constant.BATTERY_STANDARD_JIS:
                rule = getString(R.string.jp);
                break;
            case Constant.BATTERY_STANDARD_EN:
                rule = getString(R.string.europe);
                standardReference = currentStandardValue + "A";
                break;
            case Constant.BATTERY_STANDARD_IEC:
                rule = getString(R.string.international_power);
                standardReference = currentStandardValue + "A";
                break;
            case Constant.BATTERY_STANDARD_GB:
                rule = getString(R.string.china);
                standardReference = currentStandardValue + "Ah";
                break;
            case Constant.BATTERY_STANDARD_SAE:
                rule = getString(R.string.us);
                standardReference = currentStandardValue + "CCA";
                break;
            case Constant.BATTERY_STANDARD_BCI:
                rule = getString(R.string.bci);
                standardReference = currentStandardValue + "CCA";
                break;
            default:
                standardReference = "";
                break;
        }
        tv_result_rule.setText(rule);
        tv_result_rate.setText(standardReference);

        // INVISIBLE rather than GONE keeps the field's space in the layout when no DTO is held.
        if (batteryTestActivity.getmBatteryTestResultDTO() != null) {
            tv_result_power.setVisibility(View.VISIBLE);
            tv_result_power.setText(computeSoc() + "%");
        } else {
            tv_result_power.setVisibility(View.INVISIBLE);
        }

        // Copies the displayed values into the application object: the type-adjusted, rounded
        // current, the rounded voltage, the reference text exactly as shown, and the resistance as
        // the raw string rather than the rounded number.
        BatteryTestApplication.BatteryTestResult batteryResult = ((BatteryTestApplication) batteryTestActivity.getApplication()).getBatteryTestResult();
        batteryResult.setBatteryCCA(cca);
        batteryResult.setBatteryState(battery_temp_state);
        batteryResult.setBatteryVoltage(voltage);
        batteryResult.setmBatteryReference(standardReference);
        batteryResult.setmBatteryResistance(batteryResistanceValue);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here rather than once at creation redraws the result each time the screen
        // returns to the foreground, after the views have been bound.
        initData();
    }

    /**
     * SOC
     */
    private int computeSoc() {
        // The formula maps 12.0 V to 0% and 12.6 V to 100%; the int cast truncates, so 12.3 V
        // gives about 50, 11.9 V gives a negative value clamped to 0, and anything above 12.6 V is
        // clamped to 100.
        BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO = batteryTestActivity.getmBatteryTestResultDTO();
        //SOC=（实测电压-12.0）/0.6*100％
        int result = (int) ((mBatteryTestResultDTO.getBatteryVoltage() - 12f) / 0.6f * 100);
        Log.d("yhx", "result1=" + result);
        if (result <= 0) {// 小于0，显示0
            result = 0;
        } else if (result >= 100) {// 大于100，显示100
            result = 100;
        }
        Log.d("yhx", "result=" + result);
        return result;
    }

    /**
     * SOH
     */
    private int computeSoh(BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO) {
        // SOH = (CCA / rated CCA)² × 100, clamped to 0–100. Example: 480 A against a rating of 600
        // gives 0.8² = 0.64, about 64%. A rated value of 0 or less skips the calculation and
        // returns 0.
        float cca = 0;
        int result = 0;
        int selectedStandard = CommonTools.getSelectedStandard(mContext);
        // For JIS the rating comes from the application's lookup of a CCA string for the stored
        // reference; text that does not parse as an int, including null, throws
        // NumberFormatException and sets the rating to 0, which makes SOH 0.
        if (selectedStandard == Constant.BATTERY_STANDARD_JIS) {
            String standardReference = CommonTools.getStandardReference(mContext);//获取标准
            BatteryTestApplication application = (BatteryTestApplication) batteryTestActivity.getApplication();
            String theJisCCA = application.getCCAofTheJIS(standardReference);//通过标准获取ccmin
            Log.d("yhx", "theJisCCA=" + theJisCCA);
            try {
                // The local shadows the field, so the next line is what makes the JIS rating
                // visible to setView and to later calls.
                int currentStandardValue = Integer.valueOf(theJisCCA);//重新赋值
                this.currentStandardValue = currentStandardValue;
            } catch (NumberFormatException e) {
                Log.e("yhx", e.getLocalizedMessage());
                this.currentStandardValue = 0;
            }
        }
        Log.d("yhx", "currentStandardValue=" + currentStandardValue);
        if (currentStandardValue > 0) {
            // Repeats setView's battery-type mapping so SOH uses the same adjusted current that is
            // displayed, before its rounding; an unknown type gives a current of 0 and SOH 0.
            switch (PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).get(Constant.BATTERYNAME)) {
                case Constant.BATTERYNOR:
                    cca = 0;
                    break;
                case Constant.BATTERYGEL:
                    cca = 1;
                    break;
                case Constant.BATTERYEFB:
                    cca = 2;
                    break;
                case Constant.BATTERYAGM:
                    cca = 3;
                    break;
                case Constant.BATTERYAGMS:
                    cca = 4;
                    break;
                default:
                    cca = -1;
                    break;
            }
            switch ((int) cca) {
                case 0:
                case 1:
                case 2:
                    cca = mBatteryTestResultDTO.getBatteryCCA();
                    break;
                case 3:
                case 4:
                    cca = mBatteryTestResultDTO.getBatteryCCA() * 0.826f;
                    break;
                default:
                    cca = 0;
                    break;

            }
            //公式：SOH=(CCA/CCAmin)2*100%
            double soh = Math.pow(cca / currentStandardValue, 2);
            // The cast truncates toward zero, so a squared ratio of 0.649 gives 64.
            result = (int) (100.0 * soh);
            if (result <= 0) {// 小于0，显示0
                result = 0;
            } else if (result >= 100) {// 大于100，显示100
                result = 100;
            }
            Log.d("yhx", "soh=" + soh + ",result=" + result);
            // Logs the same line to Android's log and through DeviceLog.
            DeviceLog.d("yhx", "soh=" + soh + ",result=" + result);

        }
        return result;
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
    public View onCreateFragmentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // Views bound here are read by setView from onResume, so they must all be found in this
        // layout.
        View parentView = inflater.inflate(R.layout.battery_testing_result, null);

        bt_home = (Button) parentView.findViewById(R.id.bt_home);
        bt_home.setOnClickListener(this);

        bt_launch_test = (Button) parentView.findViewById(R.id.bt_launch_test);
        bt_launch_test.setOnClickListener(this);

        tv_result = (TextView) parentView.findViewById(R.id.tv_result);
        tv_result_power = (EditText) parentView.findViewById(R.id.tv_result_power);
        tv_result_v = (EditText) parentView.findViewById(R.id.tv_result_v);
        tv_result_life = (EditText) parentView.findViewById(R.id.tv_result_life);
        tv_result_ele = (EditText) parentView.findViewById(R.id.tv_result_ele);
        tv_result_rule = (EditText) parentView.findViewById(R.id.tv_result_rule);
        tv_result_rate = (EditText) parentView.findViewById(R.id.tv_result_rate);
        tv_result_res = (EditText) parentView.findViewById(R.id.tv_result_res);

        return parentView;
    }

    @Override
    public void onClick(View view) {
        // Both buttons show the reset dialog, mark the protocol manager for reset and send message
        // 2 to handlerReset after 1000 ms; home switches screens at once.
        switch (view.getId()) {
            case R.id.bt_home:
                batteryTestActivity.showDialogs(getString(R.string.reset));
                batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                replaceFragment(HomePageFragment.class.getName());
                break;
            case R.id.bt_launch_test:
                batteryTestActivity.showDialogs(getString(R.string.reset));
                batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                // Posting through bt_home runs the Runnable on the main thread 3000 ms later,
                // after the 1000 ms reset message is due, before opening the launch-test screen.
                bt_home.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        replaceFragment(LaunchTestFragment.class.getName());
                    }
                }, 3000);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back key-down shows the reset dialog, resets, returns home and consumes the event
        // with true. Other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            batteryTestActivity.showDialogs(getString(R.string.reset));
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the activity callback set in init so key events stop reaching this fragment once
        // its view is gone.
        batteryTestActivity.removeCallbackListener();
    }

}
