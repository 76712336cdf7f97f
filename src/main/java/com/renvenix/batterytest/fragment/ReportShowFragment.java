/*
 * Displays the battery test results held by the hosting activity as a report, and lets the user
 * save them as a local record or upload them to get a shareable QR code. onCreateFragmentView
 * binds the views and reads the plate number from the bundle. setValue then fills the battery,
 * starting and charging fields from the two result objects, using computeSoc and computeSoh for
 * the percentages. The upload button posts the displayed texts as a form. OkHttp's callback hands
 * the outcome to the handler, which builds a report address from the returned id, turns it into a
 * QR bitmap and shows it in a dialog; outside the CN locale that dialog can also collect an email
 * address for postEmail. Saving and the back key both set the protocol reset state, queue message
 * 2 on the activity's reset handler one second later and replace this screen with the home page.
 */
package com.renvenix.batterytest.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.bean.UploadResultBean;
import com.renvenix.batterytest.db.BatteryTestData;
import com.renvenix.batterytest.db.DBManager;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.net.NetApi;
import com.renvenix.batterytest.utils.CommonDialog;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.NetworkUtil;
import com.renvenix.batterytest.utils.QRCodeUtil;
import com.renvenix.batterytest.utils.RegexUtils;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.common.PreferencesManager;
import com.renvenix.framework.utils.NToast;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The fragment is also the activity's key listener: init registers it and onDestroyView removes
 * it, so onKeyDown receives back presses only while the view exists.
 */
public class ReportShowFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {

    private Button save_report, share,binary_share;
    /**
     * Both result objects are fetched from the activity in setValue; a null object means that test
     * produced no result, and both setValue and save_report test for it before reading.
     */
    private BatteryTestprotocolManage.BatteryTestResultDTO batteryTestResultDTO;
    private BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO chargeAndEngineStartTestResultDTO;
    private TextView plateno, battery_state, chargevol_state, launchvol_state, soc, battery_voltage, soh, launch_a;
    private ImageView img_left;
    private ImageView img_right;
    private ImageView image_report_type;
    private TextView tv_standard, tv_value, tv_resistance;

    /**
     * Holds the rated value that setValue reads from preferences under the selected standard's
     * name, or -1 when none is stored; computeSoh overwrites it with the table CCA whenever JIS is
     * selected, and save_report stores whatever it holds at that moment.
     */
    private int currentStandardValue;
    private String licensePlateNo;
    /**
     * Keeps the last bitmap built by generateQrcodeAndDisplay.
     */
    private Bitmap qrcode_bitmap;
    /**
     * Only the non-CN branch of showCustomizeDialog assigns this field; the CN branch uses a local
     * dialog, so only the non-CN dialog is dismissed by message 3 and onDetach.
     */
    CommonDialog commonDialog;
    /**
     * email_input and url_input carry the dialog's input to the handler: the yes handler fills
     * them just before sending message 2, and message 2 passes them to postEmail.
     */
    private String email_input;
    private String url_input;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init casts getActivity() to BatteryTestActivity, so this fragment works only inside that
        // activity.
        init();
    }

    /**
     * Registers this fragment for key callbacks; onDestroyView undoes it through
     * removeCallbackListener.
     */
    private void init() {
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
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
        // Every view reference below is taken from this inflated layout, and setValue and onClick
        // depend on all of them being set.
        View view = inflater.inflate(R.layout.report_show, null);
        plateno = (TextView) view.findViewById(R.id.plateno);
        save_report = (Button) view.findViewById(R.id.save_report);
        save_report.setOnClickListener(this);
        img_left = (ImageView) view.findViewById(R.id.img_left);
        img_right = (ImageView) view.findViewById(R.id.img_right);
        image_report_type = (ImageView) view.findViewById(R.id.image_report_type);
        battery_state = (TextView) view.findViewById(R.id.battery_state);
        chargevol_state = (TextView) view.findViewById(R.id.chargevol_state);
        launchvol_state = (TextView) view.findViewById(R.id.launchvol_state);
        soc = (TextView) view.findViewById(R.id.soc);
        battery_voltage = (TextView) view.findViewById(R.id.battery_voltage);
        soh = (TextView) view.findViewById(R.id.soh);
        launch_a = (TextView) view.findViewById(R.id.launch_a);
        tv_standard = (TextView) view.findViewById(R.id.tv_standard);
        tv_value = (TextView) view.findViewById(R.id.tv_value);
        tv_resistance = (TextView) view.findViewById(R.id.tv_resistance);
        // The plate number comes from the argument key "carcode"; it is shown here, and
        // save_report stores the same field value.
        licensePlateNo = bundle.getString("carcode");
        plateno.setText(licensePlateNo);
        share = (Button) view.findViewById(R.id.share);
        share.setOnClickListener(this);
        binary_share = (Button) view.findViewById(R.id.binary_share);
        binary_share.setOnClickListener(this);
        // setValue writes into the views bound above, so it must come after every findViewById
        // call.
        setValue();
        setLan();

        return view;
    }

    /**
     * Chooses the seal and header images from the default locale's country code: "CN" gets one
     * set, and every other country, including an empty one, gets the other.
     */
    private void setLan() {
        if (Locale.getDefault().getCountry().equals("CN")) {
            img_left.setImageDrawable(getResources().getDrawable(R.drawable.report_launch_seal));
            img_right.setImageDrawable(getResources().getDrawable(R.drawable.report_authority_seal));
            image_report_type.setImageDrawable(getResources().getDrawable(R.drawable.report_launch_x431));
        } else {
            img_left.setImageDrawable(getResources().getDrawable(R.drawable.stamp_en));
            img_right.setImageDrawable(getResources().getDrawable(R.drawable.stamps_en));
            image_report_type.setImageDrawable(getResources().getDrawable(R.drawable.report_launch_x));
        }
    }

    private void initData() {
    }

    private void setValue() {
        // The two result objects are read again from the activity each time the view is created,
        // so the report always shows the activity's latest results.
        batteryTestResultDTO = batteryTestActivity.getmBatteryTestResultDTO();

        chargeAndEngineStartTestResultDTO = batteryTestActivity.getmChargeAndEngineStartTestResultDTO();
        if (batteryTestResultDTO != null) {
            String batteryStateContent = "";
            boolean flag = false;
            byte mBatteryState = batteryTestResultDTO.getBatteryState();
            // A state byte that matches none of the cases leaves the text empty and flag false;
            // only the normal state passes true to setTextViewColor.
            switch (mBatteryState) {
                case Constant.BATTERY_STATE_NORMAL:
                    batteryStateContent = getResources().getString(R.string.str_batterystate_normal);
                    flag = true;
                    break;
                case Constant.BATTERY_STATE_REPLACE:
                    batteryStateContent = getResources().getString(R.string.str_batterystate_replace);
                    flag = false;
                    break;
                case Constant.BATTERY_STATE_RECHARGE:
                    batteryStateContent = getResources().getString(R.string.str_batterystate_recharge);
                    flag = false;
                    break;
                case Constant.BATTERY_STATE_RETEST:
                    batteryStateContent = getResources().getString(R.string.str_batterystate_retest);
                    flag = false;
                    break;
                case Constant.BATTERY_STATE_BAD:
                    batteryStateContent = getResources().getString(R.string.str_batterystate_bad);
                    flag = false;
                    break;
                case Constant.BATTERY_STATE_UNKNOWN:
                    batteryStateContent = getResources().getString(R.string.str_batterystate_unknown);
                    flag = false;
                    break;
            }
            battery_state.setText(batteryStateContent);
            CommonTools.setTextViewColor(flag, battery_state);

            // Voltage goes through setFloatDecimalNumbers with 2 decimals and gets a "V" suffix,
            // for example 12.6 shows as "12.6V".
            String mBatteryVoltage = String.valueOf(CommonTools.setFloatDecimalNumbers(batteryTestResultDTO.getBatteryVoltage(), 2));
            battery_voltage.setText(mBatteryVoltage + "V");

            String battery_name = PreferencesManager.getInstance(BatteryTestApplication.topActivity.get()).get(Constant.BATTERYNAME);

            // NOR, GEL and EFB batteries show the measured CCA, and both AGM names show it times
            // 0.826, e.g. 600 becomes 495.6; any other name leaves 0, so "0.0A" is shown.
            float resultBatteryCCA = 0;
            switch (battery_name) {
                case Constant.BATTERYNOR:
                case Constant.BATTERYGEL:
                case Constant.BATTERYEFB:
                    resultBatteryCCA = batteryTestResultDTO.getBatteryCCA();
                    break;
                case Constant.BATTERYAGM:
                case Constant.BATTERYAGMS:
                    resultBatteryCCA = batteryTestResultDTO.getBatteryCCA() * 0.826f;
                    break;
            }

            String batteryCCA = String.valueOf(CommonTools.setFloatDecimalNumbers(resultBatteryCCA, 2));
            launch_a.setText(batteryCCA + "A");

            String value = "";

            String countryName = "";
            String standardRef = "";
            // The selected standard decides both the preference key for the rating and the label;
            // the same lookups are repeated in save_report and computeSoh.
            int standard = CommonTools.getSelectedStandard(mContext);
            String standardName = CommonTools.getStandardName(standard);
            currentStandardValue = PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                    .get(standardName, -1);
            standardRef = CommonTools.getStandardReference(mContext);
            // Most standards show the stored rating plus a unit, e.g. 550 under CCA gives "550CCA"
            // and 60 under GB gives "60Ah"; JIS shows the reference string instead of a number. A
            // standard with no case leaves both label and value empty.
            switch (standard){
                case Constant.BATTERY_STANDARD_CCA:
                    countryName = getString(R.string.international_battery);
                    value = currentStandardValue+"CCA";
                    break;
                case Constant.BATTERY_STANDARD_DIN:
                    countryName = getString(R.string.germany);
                    value = currentStandardValue+"A";
                    break;
                case Constant.BATTERY_STANDARD_JIS:
                    countryName = getString(R.string.jp);
                    value = standardRef;
                    break;
                case Constant.BATTERY_STANDARD_EN:
                    countryName = getString(R.string.europe);
                    value = currentStandardValue+"A";
                    break;
                case Constant.BATTERY_STANDARD_IEC:
                    countryName = getString(R.string.international_power);
                    value = currentStandardValue+"A";
                    break;
                case Constant.BATTERY_STANDARD_GB:
                    countryName = getString(R.string.china);
                    value = currentStandardValue+"Ah";
                    break;
                case Constant.BATTERY_STANDARD_SAE:
                    countryName = getString(R.string.us);
                    value = currentStandardValue+"CCA";
                    break;
                case Constant.BATTERY_STANDARD_BCI:
                    countryName = getString(R.string.bci);
                    value = currentStandardValue+"CCA";
                    break;
            }

            tv_standard.setText(countryName);
            tv_value.setText(value);

            // An empty resistance hides the row; otherwise the text must parse as a float, and it
            // is shown with two decimals and "mΩ".
            String resistance = batteryTestResultDTO.getmBatteryResistanceValue();
            if (TextUtils.isEmpty(resistance)) {
                tv_resistance.setVisibility(View.GONE);
            } else {
                tv_resistance.setVisibility(View.VISIBLE);
                float res = CommonTools.setFloatDecimalNumbers(Float.valueOf(resistance), 2);
                tv_resistance.setText(res + "mΩ");
            }

            // soc and soh are made visible explicitly here, while the branch with no battery
            // result only sets their text.
            soc.setVisibility(View.VISIBLE);
            int socvalue = computeSoc(batteryTestResultDTO);
            soc.setText(socvalue + "%");

            soh.setVisibility(View.VISIBLE);
            // For JIS this call also replaces currentStandardValue, but tv_value was already set
            // above from the preference value.
            int sohvalue = computeSoh(batteryTestResultDTO);
            soh.setText(sohvalue + "%");
        } else {
            // With no battery result, every battery field shows the undetected text; tv_resistance
            // keeps its layout visibility here.
            tv_standard.setText(getString(R.string.undetected));
            tv_value.setText(getString(R.string.undetected));
            tv_resistance.setText(getString(R.string.undetected));
            launch_a.setText(getString(R.string.undetected));
            soh.setText(getString(R.string.undetected));
            battery_state.setText(getString(R.string.undetected));
            battery_voltage.setText(getString(R.string.undetected));
            soc.setText(getString(R.string.undetected));
        }

        // The starting state is shown only when a result exists and its engine voltage is nonzero;
        // an unknown state code falls into default and shows the same unknown text as
        // LAUNCH_STATE_UNKNOWN.
        if (chargeAndEngineStartTestResultDTO != null && chargeAndEngineStartTestResultDTO.getBatteryEngineVoltage() != 0) {
            String mBatteryEngineSystemState = "";
            boolean flag = false;
            switch (chargeAndEngineStartTestResultDTO.getBatteryEngineSystemState()) {
                case Constant.LAUNCH_STATE_NORMAL:
                    mBatteryEngineSystemState = getResources().getString(R.string.str_launchStatus_normal);
                    flag = true;
                    break;
                case Constant.LAUNCH_STATE_HIGH:
                    mBatteryEngineSystemState = getResources().getString(R.string.str_launchStatus_hight);
                    flag = false;
                    break;
                case Constant.LAUNCH_STATE_LOW:
                    mBatteryEngineSystemState = getResources().getString(R.string.str_launchStatus_low);
                    flag = false;
                    break;
                case Constant.LAUNCH_STATE_UNKNOWN:
                    mBatteryEngineSystemState = getResources().getString(R.string.str_launchStatus_unknow);
                    flag = false;
                    break;
                default:
                    mBatteryEngineSystemState = getResources().getString(R.string.str_launchStatus_unknow);
                    flag = false;
                    break;
            }
            launchvol_state.setText(mBatteryEngineSystemState);
            CommonTools.setTextViewColor(flag, launchvol_state);
        } else {
            launchvol_state.setText(getString(R.string.undetected));
        }

        // The charging line uses the same rule, keyed on charge voltage, and appends that voltage
        // in brackets, e.g. the normal text followed by "(14.2V)".
        if (chargeAndEngineStartTestResultDTO != null && chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage() != 0.0) {
            String mBatteryChargeSystemState = "";
            boolean flag = false;
            switch (chargeAndEngineStartTestResultDTO.getBatteryChargeSystemState()) {
                case Constant.CHARGE_STATE_NORMAL:
                    mBatteryChargeSystemState = getResources().getString(R.string.str_chargeStatus_normal);
                    flag = true;
                    break;
                case Constant.CHARGE_STATE_HIGH:
                    mBatteryChargeSystemState = getResources().getString(R.string.str_chargeStatus_hight);
                    flag = false;
                    break;
                case Constant.CHARGE_STATE_LOW:
                    mBatteryChargeSystemState = getResources().getString(R.string.str_chargeStatus_low);
                    flag = false;
                    break;
                case Constant.CHARGE_STATE_UNKNOWN:
                    mBatteryChargeSystemState = getResources().getString(R.string.str_chargeStatus_unknow);
                    flag = false;
                    break;
                default:
                    mBatteryChargeSystemState = getResources().getString(R.string.str_chargeStatus_unknow);
                    flag = false;
                    break;
            }

            String mBatteryChargeVoltage = String.valueOf(CommonTools.setFloatDecimalNumbers(chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage(), 2));

            chargevol_state.setText(mBatteryChargeSystemState + "(" + mBatteryChargeVoltage + "V" + ")");
            CommonTools.setTextViewColor(flag, chargevol_state);
        } else {
            chargevol_state.setText(getString(R.string.undetected));
        }
    }

    /**
     * 计算soc
     */
    private int computeSoc(BatteryTestprotocolManage.BatteryTestResultDTO socobj) {
        // Maps voltage linearly from 12.0 V (0%) to 12.6 V (100%): 12.3 V gives 0.3 / 0.6 * 100 =
        // 50. The int cast truncates toward zero before the clamp below.
        int result = 0;
        result = (int) ((socobj.getBatteryVoltage() - 12) / 0.6f * 100);
        Log.d("ReportShow", "result1=" + result);
        // The clamp keeps the result in 0..100, so 11.8 V gives 0 and 12.9 V gives 100.
        if (result <= 0) {
            result = 0;
        } else if (result >= 100) {
            result = 100;
        }
        DeviceLog.d("ReportShow", "电池电压=" + socobj.getBatteryVoltage());
        Log.d("ReportShow", "result=" + result);
        DeviceLog.d("ReportShow", "soc=" + result);
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the upload and save buttons are handled; the share button is registered in
        // onCreateFragmentView but has no case here.
        switch (v.getId()) {
            case R.id.binary_share:
                // Without a network connection nothing is sent; the user gets only the
                // network-error toast.
                if (NetworkUtil.isNetworkAvailable(batteryTestActivity)) {
                    // This loading dialog is closed by the handler's message 0, which the callback
                    // below sends on both the success and the failure path.
                    batteryTestActivity.showDialogs(getString(R.string.loading));
                    OkHttpClient mOkHttpClient = new OkHttpClient();
                    // The form carries the texts currently on screen, including units such as "V"
                    // and "%" and the undetected text, not the raw measured numbers.
                    FormBody body = new FormBody.Builder()
                            .add("plate_num", plateno.getText().toString())
                            .add("battery_status", battery_state.getText().toString())
                            .add("charging_voltage", chargevol_state.getText().toString())
                            .add("starting_voltage", launchvol_state.getText().toString())
                            .add("battery_quantity", soc.getText().toString())
                            .add("battery_voltage", battery_voltage.getText().toString())
                            .add("battery_life", soh.getText().toString())
                            .add("starting_current", launch_a.getText().toString())
                            .add("current_standard", tv_standard.getText().toString())
                            .add("current_rating", tv_value.getText().toString())
                            .add("battery_resistance", tv_resistance.getText().toString())
                            .build();

                    final Request request = new Request.Builder()
                            .url(NetApi.uploadrecord)
                            .post(body)
                            .build();
                    // enqueue returns at once and runs the call on OkHttp's thread, so the
                    // callbacks reach the UI only through the handler or runOnUiThread.
                    mOkHttpClient.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // An empty message 0 has no obj, so the handler also shows the
                            // network-error toast in addition to the exception message below.
                            handler.sendEmptyMessage(0);
                            // The toast is shown on the UI thread, so OkHttp's callback thread
                            // returns at once.
                            batteryTestActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NToast.showToast(batteryTestActivity, e.getMessage(), 1000);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, okhttp3.Response response) throws IOException {
                            Gson gson = new Gson();
                            // The body can be read only once. An empty body makes Gson return
                            // null, and the null checks in the handler cover that case, as they
                            // do for a body that is not JSON.
                            UploadResultBean uploadResultBean = null;
                            try {
                                uploadResultBean = gson.fromJson(response.body().string(), UploadResultBean.class);
                            } catch (JsonParseException e) {
                                Log.e("ReportShow", e.toString());
                            }
                            // The parsed result is always sent as message 0, and its obj may be
                            // null; the handler decides between the QR dialog and the error toast.
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = uploadResultBean;
                            handler.sendMessage(msg);
                        }
                    });
                } else {
                    NToast.showToast(batteryTestActivity, getString(R.string.net_error), 0);
                }
                break;
            case R.id.save_report:
                // The reset flag is set first, and message 2 on the activity's handlerReset is
                // delayed by 1000 ms, so the record below is written before it is handled.
                batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                // The success toast is shown before the record is built and inserted.
                Toast.makeText(mContext, R.string.save_ok, Toast.LENGTH_SHORT).show();
                // The record always gets a timestamp and plate number; each group of measured
                // fields is copied only when its result exists, and absent groups keep the
                // record's defaults.
                BatteryTestData batteryTestData = new BatteryTestData();
                batteryTestData.setReportTime(CommonTools.getDate(System.currentTimeMillis()));
                if (batteryTestResultDTO != null) {
                    batteryTestData.setMBatteryVoltage(batteryTestResultDTO.getBatteryVoltage());
                    batteryTestData.setMBatteryState(batteryTestResultDTO.getBatteryState());
                    batteryTestData.setMBatteryResistanceValue(batteryTestResultDTO.getmBatteryResistanceValue());
                    batteryTestData.setMBatteryCCA(batteryTestResultDTO.getBatteryCCA());
                    // computeSoh runs again here, and for JIS it refreshes currentStandardValue,
                    // so the value saved below is the table CCA, not the preference value shown in
                    // tv_value.
                    batteryTestData.setBatterySoh(computeSoh(batteryTestResultDTO));
                    batteryTestData.setBatterySoc(computeSoc(batteryTestResultDTO));
                    // The standard code is stored as a string, with "" appended to the int.
                    batteryTestData.setCurrentStandard(CommonTools.getSelectedStandard(batteryTestActivity)+"");
                    batteryTestData.setStandardName(CommonTools.getStandardName(
                            CommonTools.getSelectedStandard(batteryTestActivity)));
                    batteryTestData.setCurrentStandardRef(CommonTools.getStandardReference(batteryTestActivity));
                    batteryTestData.setCurrentStandardValue(currentStandardValue+"");
                    batteryTestData.setBatteryName(PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                            .get(Constant.BATTERYNAME));
                }
                // These conditions match the ones setValue uses for display, so the record holds
                // charging and starting data exactly when the report showed them.
                if (chargeAndEngineStartTestResultDTO != null && chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage() != 0.0) {
                    batteryTestData.setMBatteryDiadeState(chargeAndEngineStartTestResultDTO.getmBatteryDiadeState());
                    batteryTestData.setMBatteryChargeVoltage(chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage());
                    batteryTestData.setMBatteryChargeSystemState(chargeAndEngineStartTestResultDTO.getBatteryChargeSystemState());
                }
                if (chargeAndEngineStartTestResultDTO != null && chargeAndEngineStartTestResultDTO.getBatteryEngineVoltage() != 0) {
                    batteryTestData.setMBatteryEngineVoltage(chargeAndEngineStartTestResultDTO.getBatteryEngineVoltage());
                    batteryTestData.setMBatteryEngineSystemState(chargeAndEngineStartTestResultDTO.getBatteryEngineSystemState());
                    batteryTestData.setMBatteryEngineCurrent(chargeAndEngineStartTestResultDTO.getBatteryEngineCurrent());
                }
                batteryTestData.setLicensePlateNo(licensePlateNo);
                // After the insert the fragment goes home, so one tap saves one record.
                DBManager.getInstance(mContext).insertOrUpdateData(batteryTestData);
                replaceFragment(HomePageFragment.class.getName());
                break;
        }
    }

    private int computeSoh(BatteryTestprotocolManage.BatteryTestResultDTO sohobj) {
        // SOH is the squared ratio of corrected CCA to the rated value, times 100: CCA 450 against
        // 600 gives 0.75² = 0.5625, so 56; an AGM reading of 600 becomes 495.6, a ratio of 0.826,
        // so 68.
        int result = 0;
        // For JIS the rating comes from the application's CCA table for the chosen reference; a
        // value that does not parse as an int sets it to 0, which gives 0% below.
        if (CommonTools.getSelectedStandard(mContext) == Constant.BATTERY_STANDARD_JIS) {
            String theSelectedJPNumber = CommonTools.getStandardReference(mContext);
            String theJisCCA = ((BatteryTestApplication) batteryTestActivity.getApplication()).getCCAofTheJIS(theSelectedJPNumber);
            Log.d("ReportShow", "theJisCCA="+theJisCCA);
            try {
                currentStandardValue = Integer.valueOf(theJisCCA);
            }catch (NumberFormatException e){
                Log.e("ReportShow",e.getLocalizedMessage() );
                currentStandardValue = 0;
            }

        }
        Log.d("ReportShow", "currentStandardValue="+currentStandardValue);
        // A zero or unset (-1) rating skips the division and returns 0% SOH.
        if (currentStandardValue > 0) {
            double soh;
            String battery_name = PreferencesManager.getInstance(BatteryTestApplication.topActivity.get())
                    .get(Constant.BATTERYNAME);

            float resultCCA = 0f;
            int type = -1;
            // The battery name is first mapped to a type code; a name with no case keeps type -1,
            // which leaves resultCCA at 0 and so gives 0%.
            switch (battery_name) {
                case Constant.BATTERYNOR:
                    type = 0;
                    break;
                case Constant.BATTERYGEL:
                    type = 1;
                    break;
                case Constant.BATTERYEFB:
                    type = 2;
                    break;
                case Constant.BATTERYAGMS:
                    type = 4;
                    break;
                case Constant.BATTERYAGM:
                    type = 3;
                    break;
                default:
                    break;
            }
            switch (type){
                case 0:
                case 1:
                case 2:
                    resultCCA = sohobj.getBatteryCCA();
                    break;
                case 3:
                case 4:
                    // The AGM types use the same 0.826 factor that setValue applies to the
                    // displayed CCA, so the two screens stay consistent.
                    resultCCA = sohobj.getBatteryCCA() * 0.826f;
                    break;
                default:break;
            }
            DeviceLog.d("ReportShow", "soh中CCA" + resultCCA);
            DeviceLog.d("ReportShow", "soh中currentStandardValue" + currentStandardValue);

            // The ratio is computed in float and squared in double; currentStandardValue is above
            // zero here, so the division has a nonzero divisor.
            soh = Math.pow(resultCCA / (float) currentStandardValue, 2);
            DeviceLog.d("ReportShow", "soh" + soh);
            // The int cast truncates, so 0.5625 gives 56, and the clamp caps a ratio above 1, e.g.
            // 700 against 600, at 100.
            int anInt = (int) (soh * 100);
            if (anInt <= 0) {
                anInt = 0;
            } else if (anInt >= 100) {
                anInt = 100;
            }
            Log.d("ReportShow", "soh=" + soh + ",result=" + anInt);
            result = anInt;
            DeviceLog.d("ReportShow", "soh=返回值" + soh + ",result=" + anInt);
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Only a back key press on ACTION_DOWN is consumed; it runs the same reset and navigation
        // as save_report but stores nothing. Every other key returns false.
        if (i == KeyEvent.KEYCODE_BACK
                && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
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
        // This undoes the registration made in init, so the activity stops forwarding key events
        // to a fragment without a view.
        batteryTestActivity.removeCallbackListener();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * handleMessage runs there. Message 0 is an upload result or an email failure, 2 starts the
     * email post, and 3 reports email success.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                batteryTestActivity.cancleDialogs();
                // The lan query parameter follows the same locale country test as setLan: "zh-cn"
                // for CN and "en-us" otherwise.
                String language = "";
                if (Locale.getDefault().getCountry().equals("CN")) {
                    language = "zh-cn";
                } else {
                    language = "en-us";
                }
                UploadResultBean resultBean = (UploadResultBean) msg.obj;
                // The record id returned by the upload is used as the report's id parameter; a
                // missing bean, data object or id gives the network-error toast instead of the QR
                // code.
                if (resultBean != null && resultBean.getData() != null && resultBean.getData().getDiagnose_record_id() != null) {
                    String password = resultBean.getData().getDiagnose_record_id();
                    String fileUrl = "http://reports.example/report/battery_report/index.html?id=" + password + "&lan=" + language;
                    // The bitmap built here is passed to the dialog, and the same address is
                    // passed along so the email path can send it.
                    showCustomizeDialog(generateQrcodeAndDisplay(fileUrl), fileUrl);
                } else {
                    NToast.showToast(batteryTestActivity, getString(R.string.net_error), 0);
                }
            } else if (msg.what == 2) {
                // postEmail only enqueues its call, so this returns at once; the loading dialog
                // stays up until message 3 or message 0 arrives.
                postEmail(email_input, url_input);
            } else if (msg.what == 3) {
                // commonDialog is assigned only in the non-CN branch, which is the only branch
                // that can send message 2 and lead here.
                commonDialog.dismiss();
                batteryTestActivity.cancleDialogs();
                NToast.showToast(batteryTestActivity, "Successful !", 0);
            }
        }
    };

    /**
     * In CN, the dialog only shows the QR code and yes closes it. Elsewhere, the first yes
     * switches the dialog to email entry with initShowEmail; later yes presses, when isEmail is
     * true, check the address, store it with the address to send and trigger message 2.
     */
    private void showCustomizeDialog(Bitmap bitmap, final String fileUrl) {
        if (Locale.getDefault().getCountry().equals("CN")) {
            final CommonDialog commonDialog = new CommonDialog(batteryTestActivity);
            commonDialog.initDataShowQr(bitmap, "CN");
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
        } else {
            commonDialog = new CommonDialog(batteryTestActivity);
            commonDialog.initDataShowQr(bitmap, "EN");
            commonDialog.setYesOnclickListener(new CommonDialog.onYesOnclickListener() {
                @Override
                public void onYesClick() {
                    if (commonDialog.isEmail()) {
                        EditText editText = commonDialog.editEmail();
                        // An address that fails RegexUtils.isEmail keeps the dialog open and shows
                        // the email error toast; nothing is sent.
                        if (RegexUtils.isEmail(editText.getText().toString())) {
                            email_input = editText.getText().toString();
                            url_input = fileUrl;
                            // The network check comes before the loading dialog, so without a
                            // connection no dialog is shown and only a toast appears.
                            if (NetworkUtil.isNetworkAvailable(batteryTestActivity)) {
                                batteryTestActivity.showDialogs(getString(R.string.loading));
                                handler.sendEmptyMessage(2);
                            } else {
                                NToast.showToast(batteryTestActivity, getString(R.string.net_error), 0);
                            }
                        } else {
                            NToast.showToast(batteryTestActivity, getString(R.string.mine_bind_email_error), 0);
                        }
                    } else {
                        commonDialog.initShowEmail();
                    }
                }

                @Override
                public void onNoClick() {
                    commonDialog.dismiss();
                }
            });
            commonDialog.show();
        }
    }

    /**
     * Sends the address and report location, plus fixed type, theme, content, operator and sn
     * fields, as a form to NetApi.email_send.
     */
    private void postEmail(String emailInput, String fileUrlInput) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("emails", emailInput)
                .add("file_url", fileUrlInput)
                .add("type", "1")
                .add("theme", "report")
                .add("content", "Thanks for using.")
                .add("operator", "ACME")
                .add("sn", "B2-1 Battery Detection")
                .build();

        final Request request = new Request.Builder()
                .url(NetApi.email_send)
                .post(body)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure posts 0 with no obj, which closes the loading dialog with the
                // network-error toast. Only a successful response posts 3 and its success toast.
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // Only a 2xx status counts as success and sends 3; any other status sends 0. close
                // releases the response, since its body is never read.
                handler.sendEmptyMessage(response.isSuccessful() ? 3 : 0);
                response.close();
            }
        });
    }

    private Bitmap generateQrcodeAndDisplay(String fileUrl) {
        // Encodes the report address as a 400 by 400 pixel bitmap, black on white, and keeps it in
        // qrcode_bitmap as well as returning it.
        qrcode_bitmap = QRCodeUtil.createQRCodeBitmap(fileUrl, 400, 400, "UTF-8",
                "H", "1", Color.BLACK, Color.WHITE, null, 0.2F, null);
        return qrcode_bitmap;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the non-CN dialog is held in the field, so the CN dialog is not dismissed here.
        if (commonDialog != null) {
            commonDialog.dismiss();
        }
    }
}
