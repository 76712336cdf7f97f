/*
 * Lets the user choose one of five battery kinds and stores the choice in preferences under
 * Constant.BATTERYNAME before moving on to the floating test screen. Each kind has a text button,
 * a checkbox and a row layout; clicking a button checks its box, highlights its row, clears the
 * other four and writes the matching Constant value. The view starts with the first kind selected
 * and stored, and onResume applies that default again, so each return to this screen resets the
 * choice; onResume also opens the device if it is closed and shows a tips dialog. The fragment
 * registers for key events in onActivityCreated and unregisters in onDestroyView, and back returns
 * home with a reset.
 */
package com.renvenix.batterytest.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonDialog;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.DialogBatteryKinds;
import com.renvenix.framework.common.PreferencesManager;

public class StandardFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {

    private static final String TAG = "StandardFragment";
    private Button bt_next;
    /**
     * btn_before and btn_later only swap which of the two shows bg_buttom; neither choice is
     * stored anywhere in this class.
     */
    private TextView btn_before;
    private TextView btn_later;
    private TextView btn_batterynor;
    private TextView btn_batteryagm;
    private TextView btn_batteryagms;
    private TextView btn_batteryefb;
    private TextView btn_batterygel;

    /**
     * cb_1 to cb_5 pair by number with click_linear1 to click_linear5; together they form the five
     * selectable rows, one per battery kind.
     */
    private CheckBox cb_1;
    private CheckBox cb_2;
    private CheckBox cb_3;
    private CheckBox cb_4;
    private CheckBox cb_5;

    private LinearLayout click_linear1;
    private LinearLayout click_linear2;
    private LinearLayout click_linear3;
    private LinearLayout click_linear4;
    private LinearLayout click_linear5;
    private TextView tv_more;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        setListener();
    }

    /**
     * Registers this fragment with the hosting activity so back-key presses reach onKeyDown;
     * onDestroyView removes it again.
     */
    private void init() {
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
    }

    private void initData() {
        // Opens the device only when the protocol manager reports it closed; the log shows
        // openDevice's return code, or 0 when the device was already open.
        if (!batteryTestActivity.getBatteryTestprotocolManage().isOpen()) {
            int nRet = batteryTestActivity.getBatteryTestprotocolManage().openDevice();
            Log.d("yhx", "openDevice=" + nRet);
        } else {
            Log.d("yhx", "openDevice=" + 0);
        }
        // Runs on every resume, so the activity's static record of the current screen points here
        // whenever this fragment is visible.
        BatteryTestActivity.currentFragment = "StandardFragment";
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();


        // Rewrites the stored kind as BATTERYNOR and moves the highlight back to the first row,
        // dropping any kind picked before the fragment was paused.
        PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYNOR);
        cb_1.setChecked(true);
        cb_2.setChecked(false);
        cb_3.setChecked(false);
        cb_4.setChecked(false);
        cb_5.setChecked(false);

        click_linear1.setBackgroundResource(R.drawable.list_item_bg_pressed);
        click_linear2.setBackgroundResource(R.drawable.list_item_bg);
        click_linear3.setBackgroundResource(R.drawable.list_item_bg);
        click_linear4.setBackgroundResource(R.drawable.list_item_bg);
        click_linear5.setBackgroundResource(R.drawable.list_item_bg);
        // Built fresh and shown on every resume, after the defaults above have been applied.
        showInfoDialog();
    }

    private void showInfoDialog() {
        // The yes button only dismisses the dialog; onNoClick is left empty.
        final CommonDialog commonDialog = new CommonDialog(batteryTestActivity);
        commonDialog.initData(getString(R.string.battery_heal_tips));
        commonDialog.setYesOnclickListener(new CommonDialog.onYesOnclickListener() {
            @Override
            public void onYesClick() {
                commonDialog.dismiss();
            }

            @Override
            public void onNoClick() {

            }
        });
        commonDialog.show();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with init: the activity callback registered there is removed once this view goes
        // away.
        batteryTestActivity.removeCallbackListener();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        View view = inflater.inflate(R.layout.battery_info_layout, null);
        bt_next = (Button) view.findViewById(R.id.bt_next);
        btn_before = (TextView) view.findViewById(R.id.btn_before);
        btn_later = (TextView) view.findViewById(R.id.btn_later);
        btn_batterynor = (TextView) view.findViewById(R.id.btn_batterynor);
        btn_batteryagm = (TextView) view.findViewById(R.id.btn_batteryagm);
        btn_batteryagms = (TextView) view.findViewById(R.id.btn_batteryagms);
        btn_batterygel = (TextView) view.findViewById(R.id.btn_batterygel);
        btn_batteryefb = (TextView) view.findViewById(R.id.btn_batteryefb);

        cb_1 = (CheckBox) view.findViewById(R.id.cb_1);
        cb_2 = (CheckBox) view.findViewById(R.id.cb_2);
        cb_3 = (CheckBox) view.findViewById(R.id.cb_3);
        cb_4 = (CheckBox) view.findViewById(R.id.cb_4);
        cb_5 = (CheckBox) view.findViewById(R.id.cb_5);

        click_linear1 = (LinearLayout) view.findViewById(R.id.click_linear1);
        click_linear2 = (LinearLayout) view.findViewById(R.id.click_linear2);
        click_linear3 = (LinearLayout) view.findViewById(R.id.click_linear3);
        click_linear4 = (LinearLayout) view.findViewById(R.id.click_linear4);
        click_linear5 = (LinearLayout) view.findViewById(R.id.click_linear5);
        tv_more = (TextView) view.findViewById(R.id.tv_more);
        // The underline flag is added to the paint's flags, so anti-aliasing stays.
        tv_more.getPaint().setFlags(tv_more.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv_more.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        btn_before.setOnClickListener(this);
        btn_later.setOnClickListener(this);
        btn_batterynor.setOnClickListener(this);
        btn_batteryagm.setOnClickListener(this);
        btn_batteryagms.setOnClickListener(this);
        btn_batterygel.setOnClickListener(this);
        btn_batteryefb.setOnClickListener(this);

        // Same default as onResume, applied here so the freshly built view already shows the first
        // kind selected and stored.
        PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYNOR);
        cb_1.setChecked(true);
        cb_2.setChecked(false);
        cb_3.setChecked(false);
        cb_4.setChecked(false);
        cb_5.setChecked(false);

        click_linear1.setBackgroundResource(R.drawable.list_item_bg_pressed);
        click_linear2.setBackgroundResource(R.drawable.list_item_bg);
        click_linear3.setBackgroundResource(R.drawable.list_item_bg);
        click_linear4.setBackgroundResource(R.drawable.list_item_bg);
        click_linear5.setBackgroundResource(R.drawable.list_item_bg);
        return view;
    }

    private void setListener() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Only the two backgrounds change; nothing is written to preferences or sent to the
            // device.
            case R.id.btn_before:
                btn_before.setBackgroundResource(R.drawable.bg_buttom);
                btn_later.setBackgroundResource(R.drawable.bg_buttom_un);
                break;
            case R.id.btn_later:
                btn_before.setBackgroundResource(R.drawable.bg_buttom_un);
                btn_later.setBackgroundResource(R.drawable.bg_buttom);
                break;
            // Each battery-kind case follows one pattern: exactly one checkbox is true, the
            // same-numbered row gets list_item_bg_pressed and the preference gets the matching
            // Constant, so adding a kind means editing every case. Example: btn_batteryagm checks
            // cb_2, highlights click_linear2 and stores BATTERYAGM.
            case R.id.btn_batterynor:
                cb_1.setChecked(true);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);

                PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYNOR);

                click_linear1.setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);

                break;
            case R.id.btn_batteryagm:
                cb_1.setChecked(false);
                cb_2.setChecked(true);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYAGM);

                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);

                break;
            case R.id.btn_batteryagms:
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(true);
                cb_4.setChecked(false);
                cb_5.setChecked(false);
                PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYAGMS);

                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);
                break;
            // Gel uses slot 4 and EFB slot 5, the reverse of the order the two buttons are looked
            // up in onCreateFragmentView.
            case R.id.btn_batterygel:
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(true);
                cb_5.setChecked(false);
                PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYGEL);

                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg_pressed);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg);

                break;
            case R.id.btn_batteryefb:
                cb_1.setChecked(false);
                cb_2.setChecked(false);
                cb_3.setChecked(false);
                cb_4.setChecked(false);
                cb_5.setChecked(true);
                PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).put(Constant.BATTERYNAME, Constant.BATTERYEFB);

                click_linear1.setBackgroundResource(R.drawable.list_item_bg);
                click_linear2.setBackgroundResource(R.drawable.list_item_bg);
                click_linear3.setBackgroundResource(R.drawable.list_item_bg);
                click_linear4.setBackgroundResource(R.drawable.list_item_bg);
                click_linear5.setBackgroundResource(R.drawable.list_item_bg_pressed);

                break;
            case R.id.bt_next:
                // Moves on without any check, because a kind is always stored, either the default
                // or the last one clicked.
                replaceFragment(FloatingTestFragment.class.getName());
                break;
            case R.id.tv_more:
                final DialogBatteryKinds commonDialog = new DialogBatteryKinds(batteryTestActivity);
                // -1 for width and height is the framework's MATCH_PARENT value, so the dialog
                // fills the screen; its yes button only closes it.
                commonDialog.getWindow().setLayout(-1, -1);
                commonDialog.setYesOnclickListener(new DialogBatteryKinds.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        commonDialog.dismiss();
                    }
                });
                commonDialog.show();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the down action is handled: it shows the reset dialog, marks the protocol
                // manager as resetting, posts message 2 to handlerReset one second later and
                // returns to the home page; true consumes the key, while the up event and other
                // keys return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    batteryTestActivity.showDialogs(getString(R.string.reset));
                    batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                    batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                    replaceFragment(HomePageFragment.class.getName());
                    return true;
                }
                break;
        }
        return false;
    }


}
