/*
 * Presents eight battery-test standards as exclusive, checkbox-marked rows, remembers the chosen
 * one and routes the user onward. When the view is built, the saved standard is read back and its
 * row is checked and highlighted. Each row's click handler clears every row, marks its own, and
 * writes a numeric code to both PreferencesManager and CommonTools. Two flags set by these paths
 * decide what the Next button does. The host activity is given this fragment as its key callback,
 * so the hardware back key, like the first-page button, starts a reset and returns to
 * HomePageFragment.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.DialogBatteryStandard;
import com.renvenix.framework.common.PreferencesManager;

/**
 * Serves as the click listener for the Next, first-page and more buttons, and as the key listener
 * that the host activity calls, while each row gets its own anonymous click listener.
 */
public class StandardChooseFragment extends BaseFragment implements
        OnClickListener, OnKeyDownListenter {
    private static final String TAG = "StandardChooseFragment";
    /**
     * Row containers, numbered like the checkboxes cb_1 to cb_8; each row's background shows the
     * pressed drawable when that row is the current choice.
     */
    private LinearLayout click_linear1;
    private LinearLayout click_linear2;
    private LinearLayout click_linear3;
    private LinearLayout click_linear4;
    private LinearLayout click_linear5;
    private LinearLayout click_linear6;
    private LinearLayout click_linear7;
    private LinearLayout click_linear8;
    private TextView tv_more;
    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_3;
    private CheckBox cb_4;
    private CheckBox cb_5;
    private CheckBox cb_6;
    private CheckBox cb_7;
    private CheckBox cb_8;
    private Button bt_next;
    private Button bt_first;
    /**
     * False only when the JIS row (row 5) is chosen, which sends Next to
     * StandardChooseItemFragment instead of CapacitySetFragment.
     */
    private boolean chooseVoltage = true;
    /**
     * Stays false until a saved standard is restored or a row is tapped; while it is false, Next
     * does nothing.
     */
    private boolean ischooseItem = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration happens here rather than at construction because getActivity must return
        // the host before the cast in init can succeed.
        init();
    }

    /**
     * The cast throws ClassCastException if the fragment is hosted by any activity other than
     * BatteryTestActivity; after this call the activity forwards key presses to onKeyDown.
     */
    private void init() {
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData has an empty body, so resuming changes no state and the selection shown is
        // whatever onCreateFragmentView and the row handlers last set.
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        Log.d("dbg", "StandardChooseFragment.onDestroyView enter.");
        super.onDestroyView();
        // Unregisters the key callback once the view is gone, so the back key no longer triggers
        // this fragment's reset path; onDestroy makes the same call.
        batteryTestActivity.removeCallbackListener();
    }

    @Override
    public void onDestroy() {
        Log.d("dbg", "StandardChooseFragment.onDestroy enter.");
        super.onDestroy();
        batteryTestActivity.removeCallbackListener();
    }

    /**
     * Empty body; called from onResume.
     */
    private void initData() {

    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout file's own root layout parameters are not
        // applied from a parent here.
        View view = inflater.inflate(R.layout.battery_choose_layout, null);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        bt_next = (Button) view.findViewById(R.id.bt_next);
        bt_first = (Button) view.findViewById(R.id.bt_first);
        cb_1 = (CheckBox) view.findViewById(R.id.cb_1);
        cb_2 = (CheckBox) view.findViewById(R.id.cb_2);
        cb_3 = (CheckBox) view.findViewById(R.id.cb_3);
        cb_4 = (CheckBox) view.findViewById(R.id.cb_4);
        cb_5 = (CheckBox) view.findViewById(R.id.cb_5);
        cb_6 = (CheckBox) view.findViewById(R.id.cb_6);
        cb_7 = (CheckBox) view.findViewById(R.id.cb_7);
        cb_8 = (CheckBox) view.findViewById(R.id.cb_8);

        click_linear1 = (LinearLayout) view.findViewById(R.id.click_linear1);
        click_linear2 = (LinearLayout) view.findViewById(R.id.click_linear2);
        click_linear3 = (LinearLayout) view.findViewById(R.id.click_linear3);
        click_linear4 = (LinearLayout) view.findViewById(R.id.click_linear4);
        click_linear5 = (LinearLayout) view.findViewById(R.id.click_linear5);
        click_linear6 = (LinearLayout) view.findViewById(R.id.click_linear6);
        click_linear7 = (LinearLayout) view.findViewById(R.id.click_linear7);
        click_linear8 = (LinearLayout) view.findViewById(R.id.click_linear8);
        // Row handlers are plain click listeners, so the setChecked calls in the restore switch
        // below do not fire them and restoring a choice does not write it back to storage.
        setChangeListener();
        bt_next.setOnClickListener(this);
        tv_more.setOnClickListener(this);
        bt_first.setOnClickListener(this);

        // Restores the saved standard: for example, a stored value equal to BATTERY_STANDARD_DIN
        // checks cb_3, highlights row 3 and leaves chooseVoltage true. A value that matches no
        // case checks nothing and leaves ischooseItem false, so Next stays inert until a row is
        // tapped.
        switch (CommonTools.getSelectedStandard(mContext)) {
        case Constant.BATTERY_STANDARD_CCA:
            ischooseItem = true;
            cb_1.setChecked(true);
            chooseVoltage = true;
            click_linear1.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_DIN:
            ischooseItem = true;
            chooseVoltage = true;
            cb_3.setChecked(true);
            click_linear3.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_JIS:
            ischooseItem = true;
            cb_5.setChecked(true);
            // JIS is the only standard that clears chooseVoltage, matching the row 5 handler.
            chooseVoltage = false;
            click_linear5.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_EN:
            ischooseItem = true;
            chooseVoltage = true;
            cb_7.setChecked(true);
            click_linear7.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_IEC:
            ischooseItem = true;
            chooseVoltage = true;
            cb_2.setChecked(true);
            click_linear2.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_GB:
            ischooseItem = true;
            chooseVoltage = true;
            cb_4.setChecked(true);
            click_linear4.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_SAE:
            ischooseItem = true;
            chooseVoltage = true;
            cb_6.setChecked(true);
            click_linear6.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        case Constant.BATTERY_STANDARD_BCI:
            ischooseItem = true;
            chooseVoltage = true;
            cb_8.setChecked(true);
            click_linear8.setBackgroundResource(R.drawable.list_item_bg_pressed);
            break;
        }
        return view;
    }

    // Each row selects one standard exclusively and stores its code.
    private void setChangeListener() {
        // Row 2 stores code 5. The codes do not follow row order: rows 1 to 8 store 1, 5, 2, 6, 3,
        // 7, 4, 8 respectively, and the restore switch above maps row 2 to BATTERY_STANDARD_IEC.
        click_linear2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(false);
                cb_2.setChecked(true);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                cb_6.setChecked(false);
                cb_7.setChecked(false);
                cb_8.setChecked(false);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                // The same code is written twice, once to PreferencesManager under
                // SELECTED_STANDARD and once through CommonTools; onCreateFragmentView reads the
                // choice back through CommonTools.getSelectedStandard.
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        5);
                CommonTools.setSelectedStandard(mContext, 5);
            }
        });

        // Row 3 stores code 2 and is the row checked on restore for BATTERY_STANDARD_DIN.
        click_linear3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(true);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                cb_6.setChecked(false);
                cb_7.setChecked(false);
                cb_8.setChecked(false);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        2);
                CommonTools.setSelectedStandard(mContext, 2);
            }
        });

        // Row 4 stores code 6 and corresponds to BATTERY_STANDARD_GB in the restore switch.
        click_linear4.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(true);
                cb_5.setChecked(false);
                cb_6.setChecked(false);
                cb_7.setChecked(false);
                cb_8.setChecked(false);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        6);
                CommonTools.setSelectedStandard(mContext, 6);
            }
        });

        // Row 5 (JIS) stores code 3 and is the only handler that sets chooseVoltage to false.
        click_linear5.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(true);
                cb_6.setChecked(false);
                cb_7.setChecked(false);
                cb_8.setChecked(false);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                // These flag writes sit between background updates, but every row is still set
                // exactly once, so their position in the handler does not change the result.
                chooseVoltage = false;
                ischooseItem = true;
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        3);
                CommonTools.setSelectedStandard(mContext, 3);
            }
        });

        // Row 6 stores code 7 and corresponds to BATTERY_STANDARD_SAE in the restore switch.
        click_linear6.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                cb_6.setChecked(true);
                cb_7.setChecked(false);
                cb_8.setChecked(false);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        7);
                CommonTools.setSelectedStandard(mContext, 7);
            }
        });
        // Row 7 stores code 4 and corresponds to BATTERY_STANDARD_EN in the restore switch.
        click_linear7.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                cb_6.setChecked(false);
                cb_7.setChecked(true);
                cb_8.setChecked(false);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                // Row 8 is reset before row 7 is highlighted; since each row's background is set
                // exactly once, the order does not affect what is shown.
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        4);
                CommonTools.setSelectedStandard(mContext, 4);
            }
        });

        // Row 1 stores code 1 and corresponds to BATTERY_STANDARD_CCA in the restore switch.
        click_linear1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(true);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                cb_6.setChecked(false);
                cb_7.setChecked(false);
                cb_8.setChecked(false);
                click_linear1
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8.setBackgroundResource(R.drawable.list_item_bg);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        1);
                CommonTools.setSelectedStandard(mContext, 1);
            }
        });
        // Row 8 stores code 8 and corresponds to BATTERY_STANDARD_BCI in the restore switch.
        click_linear8.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseVoltage = true;
                ischooseItem = true;
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                cb_6.setChecked(false);
                cb_7.setChecked(false);
                cb_8.setChecked(true);
                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                click_linear6.setBackgroundResource(R.drawable.list_item_bg);
                click_linear7.setBackgroundResource(R.drawable.list_item_bg);
                click_linear8
                        .setBackgroundResource(R.drawable.list_item_bg_pressed);
                PreferencesManager.getInstance(mContext).put(Constant.SELECTED_STANDARD,
                        8);
                CommonTools.setSelectedStandard(mContext, 8);
            }
        });
    }

    /**
     * Dispatches only the three buttons wired in onCreateFragmentView; row taps never reach here
     * because each row has its own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_more:
            // A new dialog is built on every tap of the more text; it is created with the activity
            // rather than mContext.
            final DialogBatteryStandard commonDialog = new DialogBatteryStandard(
                    batteryTestActivity);
            // The window is sized to fill the screen before show is called, so the dialog opens
            // full-size.
            commonDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            commonDialog
                    .setYesOnclickListener(new DialogBatteryStandard.onYesOnclickListener() {
                        @Override
                        public void onYesClick() {
                            // The yes button only dismisses the dialog; nothing about the chosen
                            // standard changes.
                            commonDialog.dismiss();
                        }
                    });
            commonDialog.show();
            break;
        case R.id.bt_first:
            // Shows the reset text in a dialog, marks the protocol manager as resetting, queues
            // message 2 on handlerReset to arrive after 1000 ms, then swaps to HomePageFragment;
            // onKeyDown runs the same four steps.
            batteryTestActivity.showDialogs(getString(R.string.reset));
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(
                    true);
            // The delayed message is posted before the fragment is replaced, so it is still
            // delivered to the activity's handler after this fragment leaves.
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
            break;
        case R.id.bt_next:
            // Example: after a tap on row 5, ischooseItem is true and chooseVoltage false, so Next
            // opens StandardChooseItemFragment; after any other row it opens CapacitySetFragment.
            if (ischooseItem) {
                if (!chooseVoltage) {
                    replaceFragment(StandardChooseItemFragment.class.getName());
                } else {
                    replaceFragment(CapacitySetFragment.class.getName());
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the press of the back key is acted on, not its release, so one back press triggers
        // a single reset.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            batteryTestActivity.showDialogs(getString(R.string.reset));
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(
                    true);
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
            // Returning true tells the activity the back key was handled here; any other key or
            // action returns false and is left to the caller.
            return true;
        } else {
            return false;
        }
    }
}
