/*
 * Lets the user set the capacity value for the battery standard saved in preferences, then sends
 * it to the device and moves on to the test screen. onResume reloads the standard and its last
 * value through initData. JIS shows a table of buttons; every other standard shows a seek bar
 * whose progress is an offset from the lower limit: 20 for GB and 100 for the rest. The seek bar,
 * the plus/minus buttons and the value text all update seekBarValue and each other, and
 * setButtonBySeekBarValue disables whichever step button has reached a limit. The fragment
 * registers itself as the activity's key callback in initData and removes that in onDestroyView.
 */
package com.renvenix.batterytest.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.TableLayoutView;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.common.PreferencesManager;
import com.renvenix.framework.utils.NToast;
import com.renvenix.framework.view.CustomizeToast;

public class CapacitySetFragment extends BaseFragment implements
        OnKeyDownListenter {

    private static final String TAG = CapacitySetFragment.class
            .getSimpleName();
    private SeekBar mSeekBar; // 滑动条
    private Button btn_decrease;// 减小值
    private Button btn_increase; // 增加值
    private Button btn_next, btn_prev; // 下一项，返回上一项
    private TextView standardName;// 标准名称
    private TextView standardValue;// 标准值
    private TableLayoutView standardTable;// 自定义列表
    private RelativeLayout relativeLayout; // 滑动条布局
    /**
     * Highest seek bar progress. It is the width of the range for the current standard, e.g. 1900
     * for CCA (2000 − 100), and is set in setStandardNameAndMaxValue.
     */
    private int maxValue;
    /**
     * Lowest displayed value in amps (20 for GB, 100 for the other seek bar standards), used by
     * the next button's range check.
     */
    private int minValue;
    /**
     * seekBarValue is the progress offset, not the displayed amps. currentStandard is the standard
     * id read from preferences, and currentStandardValue is the value saved or sent for it.
     */
    private int seekBarValue, currentStandard, currentStandardValue;
    private String currentStandardName;
    private TextView tv_start, tv_end;
    private BatteryTestApplication batteryTestApplication;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init only wires listeners on the view fields, so it needs the views found in
        // onCreateFragmentView.
        init();
    }

    private void init() {
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {

            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress,
                    boolean fromUser) {

                // Only user drags are handled. setProgress calls from code also fire this
                // callback, but with fromUser false, so the text watcher's setProgress does not
                // loop back into setText.
                if (fromUser) {
                    seekBarValue = progress;

                    // 6 = GB 标准，起始值 20A，其余标准起始值 100A
                    if (currentStandard == Constant.BATTERY_STANDARD_GB) {
                        // With GB, progress 35 shows 55; with CCA, progress 400 shows 500.
                        standardValue.setText(""
                                + Integer.toString((seekBarValue + 20)));
                    } else {
                        standardValue.setText(""
                                + Integer.toString((seekBarValue + 100)));
                    }
                    setButtonBySeekBarValue();
                }
            }
        });
        btn_decrease.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
			@Override
            public void onClick(View v) {

                // At the lower end nothing changes, and the button state stays as it is.
                if (seekBarValue == 0) {

                    return;
                }
                // Steps down by 5 and clamps at 0, so from 3 the value goes to -2 and then to 0.
                seekBarValue = seekBarValue - 5;
                if (seekBarValue <= 0) {
                    seekBarValue = 0;
                }

                // This setProgress reports fromUser false, so the seek bar listener skips it. The
                // setText below fires afterTextChanged, which derives the same seekBarValue back
                // from the text.
                mSeekBar.setProgress(seekBarValue);

                if (currentStandard == Constant.BATTERY_STANDARD_GB) {
                    standardValue.setText(""
                            + Integer.toString((seekBarValue + 20)));
                } else {
                    standardValue.setText(""
                            + Integer.toString((seekBarValue + 100)));
                }

                setButtonBySeekBarValue();

            }
        });
        btn_increase.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
            @Override
            public void onClick(View v) {

                // At maxValue nothing changes.
                if (seekBarValue == maxValue) {

                    return;
                }
                // Steps up by 5 and clamps at maxValue. For CCA, a step from 1898 gives 1903,
                // which is clamped to 1900 and displays as 2000.
                seekBarValue = seekBarValue + 5;

                if (seekBarValue >= maxValue) {
                    seekBarValue = maxValue;
                }

                mSeekBar.setProgress(seekBarValue);

                if (currentStandard == Constant.BATTERY_STANDARD_GB) {
                    standardValue.setText(""
                            + Integer.toString((seekBarValue + 20)));
                } else {
                    standardValue.setText(""
                            + Integer.toString((seekBarValue + 100)));
                }

                setButtonBySeekBarValue();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 判断输入值是否合法. JIS (3) takes a table button instead, checked below.
                if (currentStandard != Constant.BATTERY_STANDARD_JIS) {
                    // Empty text shows an error toast and the user stays on this screen.
                    if (standardValue.getText().toString()
                            .equalsIgnoreCase("")) {
                        NToast.showToast(mContext, getString(R.string.error), 0);
                        return;
                    }
                    int val = Integer.parseInt(standardValue.getText()
                            .toString());
                    // The displayed value must lie from minValue to maxValue + minValue, which is
                    // 100 to 2000 for CCA and 20 to 200 for GB. Integer.parseInt throws
                    // NumberFormatException if the text is not an integer.
                    if ((val < minValue) || (val > (maxValue + minValue))) {
                        NToast.showToast(mContext, getString(R.string.error), 0);
                        return;
                    }
                }
                String text = "";
                // 3 = JIS 标准
                if (currentStandard == Constant.BATTERY_STANDARD_JIS) {
                    /** check the table button */
                    currentStandardValue = standardTable.getSelectedNum();
                    // -1 means no table button is selected, so the user is asked to choose one and
                    // nothing is saved or sent.
                    if (currentStandardValue == -1) {

                        CustomizeToast.makeText(BatteryTestApplication.topActivity.get(),
                                R.string.tip_choose_standard_button,
                                Toast.LENGTH_SHORT).show();

                        return;
                    }

                    // The selected button's label is stored under the standard's name key; the
                    // later put writes currentStandardValue under that same key.
                    text = standardTable.getSelectedString();
                    PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                            .put(currentStandardName, text);
                }else if(currentStandard == Constant.BATTERY_STANDARD_GB){
                    // Converts the offset back to the displayed amps, giving the same number shown
                    // in standardValue.
                    currentStandardValue = seekBarValue + 20;
                }
                
                else {
                    currentStandardValue = seekBarValue + 100;
                }

                // The standard and its value are stored before the command is sent and before the
                // screen changes, so initData can restore them when this screen is shown again.
                CommonTools.setSelectedStandard(batteryTestActivity,
                        currentStandard);

                // initData reads this key back, with -1 as the default.
                PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                        .put(currentStandardName, currentStandardValue);

                batteryTestActivity.sendParamSettingCommand(currentStandard,
                        currentStandardValue);

                // Hides the soft keyboard before switching fragments. Any exception is only
                // printed, so navigation still happens.
                InputMethodManager inputManager = (InputMethodManager) batteryTestActivity
                        .getSystemService(batteryTestActivity.INPUT_METHOD_SERVICE);
                try {
                    inputManager.hideSoftInputFromWindow(batteryTestActivity
                            .getWindow().getDecorView().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                replaceFragment(StandardTestFragment.class.getName());
            }
        });

        btn_prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
                // Goes back to the standard choice without saving anything.
                replaceFragment(StandardChooseFragment.class.getName());
            }
        });

        standardValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text is skipped. Otherwise seekBarValue is recomputed as the text minus
                // the offset (GB text 55 gives 35, CCA text 500 gives 400) and pushed to the seek
                // bar, so every setText keeps seekBarValue in step.
                if (!s.toString().equalsIgnoreCase("")) {
                    if (currentStandard == Constant.BATTERY_STANDARD_GB){
                        seekBarValue = (Integer.parseInt(s.toString()) - 20);
                        mSeekBar.setProgress(seekBarValue);
                    }else{
                     seekBarValue = (Integer.parseInt(s.toString()) - 100);
                    mSeekBar.setProgress(seekBarValue);
                    }

                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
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
        View view = inflater.inflate(R.layout.capacity_set_view, null);

        btn_decrease = (Button) view.findViewById(R.id.button_decrease);
        btn_increase = (Button) view.findViewById(R.id.button_increase);

        btn_next = (Button) view.findViewById(R.id.button_next);
        btn_prev = (Button) view.findViewById(R.id.button_prev);

        standardName = (TextView) view
                .findViewById(R.id.textView_standar_name);
        standardValue = (TextView) view.findViewById(R.id.textView_values);
        mSeekBar = (SeekBar) view.findViewById(R.id.seekbar_values);

        standardTable = (TableLayoutView) view
                .findViewById(R.id.id_tableLayout);

        relativeLayout = (RelativeLayout) view
                .findViewById(R.id.seekBar_layout);

        tv_start = (TextView) view.findViewById(R.id.tv_start);
        tv_end = (TextView) view.findViewById(R.id.tv_end);

        return view;
    }

    /**
     * 设置按钮是否禁用，当达到边界值的时候
     */
    private void setButtonBySeekBarValue() {
        // At 0 only increase is enabled, at maxValue or above only decrease, and in between both
        // are enabled. For example, GB at 180 disables increase.
        if (seekBarValue <= 0) {
            btn_decrease.setEnabled(false);
            btn_increase.setEnabled(true);
        } else if (seekBarValue >= maxValue) {
            btn_decrease.setEnabled(true);
            btn_increase.setEnabled(false);
        } else {
            btn_decrease.setEnabled(true);
            btn_increase.setEnabled(true);
        }
    }

    /**
     * 设置不同的标准参数的名称及可输入的数值
     */
    private void setStandardNameAndMaxValue() {

        // Each case sets minValue to the lower limit and maxValue to the upper limit minus the
        // lower one, so progress runs from 0 to maxValue and the displayed value from the lower to
        // the upper limit. Any other standard, including JIS, leaves minValue, maxValue and the
        // labels as they were.
        switch (currentStandard) {
        case Constant.BATTERY_STANDARD_CCA: // CCA
            minValue = 100;
            maxValue = (2000 - minValue);
            standardName.setText(getResources().getString(
                    R.string.str_standar_CCA));
            tv_start.setText("100A");
            tv_end.setText("2000A");
            break;
        case Constant.BATTERY_STANDARD_DIN: // DIN
            minValue = 100;
            maxValue = (1400 - minValue);
            standardName.setText(getResources().getString(
                    R.string.str_standar_DIN));
            tv_start.setText("100A");
            tv_end.setText("1400A");
            break;
        case Constant.BATTERY_STANDARD_EN: // EN
            minValue = 100;
            maxValue = (2000 - minValue);
            standardName.setText(getResources().getString(
                    R.string.str_standar_EN));
            tv_start.setText("100A");
            tv_end.setText("2000A");
            break;
        case Constant.BATTERY_STANDARD_IEC: // IEC
            minValue = 100;
            maxValue = (1400 - minValue);
            standardName.setText(getResources().getString(
                    R.string.str_standar_IEC));
            tv_start.setText("100A");
            tv_end.setText("1400A");
            break;
        case Constant.BATTERY_STANDARD_GB: // GB
            minValue = 20;
            // GB is the only standard with a 20 A floor, matching the +20 offset used elsewhere in
            // this fragment.
            maxValue = (200 - minValue);
            standardName.setText(getResources().getString(
                    R.string.str_standar_GB));
            tv_start.setText("20A");
            tv_end.setText("200A");
            break;
        case Constant.BATTERY_STANDARD_SAE: // SAE
            minValue = 100;
            maxValue = (2000 - minValue);
            standardName.setText(getResources().getString(
                    R.string.str_standar_SAE));
            tv_start.setText("100A");
            tv_end.setText("2000A");
            break;

        case Constant.BATTERY_STANDARD_BCI: // BCI
            minValue = 100;
            maxValue = (2000 - minValue);
            standardName.setText(getResources().getString(
                    R.string.bci));
            tv_start.setText("100A");
            tv_end.setText("2000A");
            break;

        default:

            break;
        }
    }

    /**
     * Runs on every onResume. It registers this fragment as the activity's key callback, loads the
     * standard and its saved value from preferences, and sets up either the JIS table or the seek
     * bar.
     */
    @SuppressLint("NewApi")
	public void initData() {

    	((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
        // The standard defaults to 1, and the value defaults to -1 when nothing has been saved
        // under that standard's name.
        currentStandard = PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                .get(Constant.SELECTED_STANDARD, 1);
        currentStandardName = CommonTools.getStandardName(currentStandard);
        currentStandardValue = PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                .get(currentStandardName, -1);
        DeviceLog.d(TAG, "CapacitySetView currentStandard=" + currentStandard
                + ",currentStandardValue=" + currentStandardValue);
        if (currentStandard == Constant.BATTERY_STANDARD_JIS) {
            /** one JIS button */
            standardTable.setVisibility(View.VISIBLE);
            relativeLayout.setVisibility(View.GONE);
            // A saved JIS value is used as a table selection only when it lies from 0 to
            // JIS_STANDARD_MAX_CAPACITY; otherwise the selection is not set here.
            if ((currentStandardValue > -1)&&(currentStandardValue<=Constant.JIS_STANDARD_MAX_CAPACITY)) {

                standardTable.setSelectedButton(currentStandardValue);

            }

        } else {
            /** another button window show*/

            relativeLayout.setVisibility(View.VISIBLE);
            standardTable.setVisibility(View.GONE);
           
            // -1 means no value was saved, so the seek bar starts at 0, the lower limit. A saved
            // CCA value of 500 gives an offset of 400.
            if(currentStandard == Constant.BATTERY_STANDARD_GB){
                 seekBarValue = (currentStandardValue != -1) ? currentStandardValue - 20 : 0;
            }else{
                 seekBarValue = (currentStandardValue != -1) ? currentStandardValue - 100 : 0;
            }
          

            DeviceLog.d(TAG, " CapacitySetView currentStandard="
                    + currentStandard + ",maxValue=" + maxValue + ",seekBar="
                    + seekBarValue);

            // Must run before setButtonBySeekBarValue and setMax, because both read maxValue.
            setStandardNameAndMaxValue();
            setButtonBySeekBarValue();
            if(currentStandard == Constant.BATTERY_STANDARD_GB){
                // This setText fires afterTextChanged, which calls setProgress while the seek bar
                // still has its previous max, so that progress can be clamped. setMax and
                // setProgress below apply it again with the correct range.
                standardValue.setText("" + Integer.toString(seekBarValue + 20));
            }else{
                standardValue.setText("" + Integer.toString(seekBarValue + 100));
            }
           

            mSeekBar.setMax(maxValue);
            mSeekBar.setProgress(seekBarValue);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press shows the reset dialog, marks the protocol manager as resetting, posts
        // message 2 to handlerReset after one second and returns to the home page. Returning true
        // consumes the key.
        if ((KeyEvent.KEYCODE_BACK == keyCode)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
           
            this.batteryTestActivity.showDialogs(getString(R.string.reset));
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(
                    true);
            this.batteryTestActivity.handlerReset.sendEmptyMessageDelayed(
                    2, 1000);
            
           
            replaceFragment(HomePageFragment.class.getName());

            return true;
        }

        // Other keys and key-up events are not consumed.
        return false;
    }
    
    @Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes the key callback registration made in initData.
		batteryTestActivity.removeCallbackListener();
	};

}
