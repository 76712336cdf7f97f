/*
 * Shows one saved battery test report read from the local database and lets the user save it again
 * or leave for the home page. onCreateFragmentView inflates the report layout and picks the seal
 * images. Each onResume then runs setValue, which reads the record id from the fragment bundle,
 * loads the record through DBManager, rebuilds the battery and charge/engine DTOs from it and
 * fills every view. computeSoc and computeSoh turn the DTO values into percentages for display and
 * for the save in onClick. The fragment registers itself for key events in onActivityCreated and
 * unregisters in onDestroyView, so onKeyDown can reset the device protocol state on back.
 */
package com.renvenix.batterytest.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.bean.GetDataResultBean;
import com.renvenix.batterytest.db.BatteryTestData;
import com.renvenix.batterytest.db.DBManager;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.net.NetApi;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * Implements OnClickListener for the report buttons and OnKeyDownListenter so the host activity
 * can forward key presses to it once init has registered it.
 */
public class HistoryReportDetailFragment extends BaseFragment implements View.OnClickListener, OnKeyDownListenter {
    private static final String TAG = "yhx";
    /**
     * 车牌号
     */
    private TextView plateno;
    /**
     * 保存按钮
     */
    private Button save_report;
    /**
     * 分享按钮
     */
    private Button share;

    /**
     * Copied from the loaded record in setValue and written into the new record when the report is
     * saved.
     */
    private String licensePlateNo;
    private TextView battery_state;

    private TextView chargevol_state;

    private TextView launchvol_state;

    private TextView battery_voltage;
    private TextView tv_standard;
    private TextView tv_value;
    private TextView tv_resistance;
    private TextView launch_a;

    private TextView soc;
    private TextView soh;
    private Button binary_share;

    private ImageView img_left;
    private ImageView img_right;
    private ImageView image_report_type;

    private LinearLayout linear_buttom;
    /**
     * Null when the loaded record has no resistance value; that null makes setValue show the
     * undetected texts and makes onClick skip the battery fields.
     */
    private BatteryTestprotocolManage.BatteryTestResultDTO batteryTestResultDTO;
    /**
     * Replaced by a fresh DTO in every setValue call, and set to null there when both the charge
     * and the engine voltages of the record are zero.
     */
    private BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO chargeAndEngineStartTestResultDTO = new BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO();
    /**
     * Record loaded by setValue; computeSoh reads its battery name and standard values, so
     * computeSoh only works after setValue has loaded it. In onClick a local variable of the same
     * name is used for the new record, while computeSoh still reads this field.
     */
    private BatteryTestData data;
    /**
     * Rated value of the record's current standard, parsed in setValue and used by computeSoh as
     * the denominator of the SOH ratio.
     */
    private int currentStandardValue;
    /**
     * Record id passed in the fragment bundle under the key "id".
     */
    private long id;
    private GetDataResultBean getDataResultBean;
    private static int REFRESHUI = 1001;
    Handler mUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == REFRESHUI) {
                plateno.setText(getDataResultBean.getData().getPlate_num());

                battery_state.setText(getDataResultBean.getData().getBattery_status());

                chargevol_state.setText(getDataResultBean.getData().getCharging_voltage());

                launchvol_state.setText(getDataResultBean.getData().getStarting_voltage());

                soc.setText(getDataResultBean.getData().getBattery_quantity());

                launchvol_state.setText(getDataResultBean.getData().getBattery_voltage());

                soh.setText(getDataResultBean.getData().getBattery_life());

                launch_a.setText(getDataResultBean.getData().getStarting_current());

                tv_standard.setText(getDataResultBean.getData().getCurrent_standard());

                tv_value.setText(getDataResultBean.getData().getCurrent_rating());

                tv_resistance.setText(getDataResultBean.getData().getBattery_resistance());

            }
        }
    };

    /**
     * Registration happens here and is undone in onDestroyView, so key events reach onKeyDown only
     * while the view exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    private void init() {
        batteryTestActivity.setOnAcitivityCallback(this);
    }

    /**
     * The record is loaded again on every resume, so the views always show what the database holds
     * at that moment; the views already exist because onCreateFragmentView ran earlier in the
     * lifecycle.
     */
    @Override
    public void onResume() {
        super.onResume();
        setValue();
    }

    private void getData() {
        OkHttpClient mOkHttpClent = new OkHttpClient();
        RequestBody body = new FormBody.Builder()
                .add("diagnose_record_id", "1")
                .build();
        Request request = new Request.Builder()
                .url(NetApi.getrecord)
                .post(body)
                .build();
        mOkHttpClent.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                Charset UTF8 = Charset.forName("UTF-8");
                Charset charset = UTF8;
                if (responseBody.contentType() != null) {
                    charset = Charset.forName("UTF-8");
                }
                String resultStr = buffer.clone().readString(charset);
                Log.e("1123", resultStr);
                Gson gson = new Gson();
                getDataResultBean = gson.fromJson(resultStr, GetDataResultBean.class);
                mUIHandler.sendEmptyMessage(REFRESHUI);

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks up every view that setValue and setLan write to; these fields stay null until this
     * method has run.
     */
    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters declared on the layout's root
        // element are not applied from a container here.
        View rootView = inflater.inflate(R.layout.report_show, null);
        plateno = (TextView) rootView.findViewById(R.id.plateno);
        save_report = (Button) rootView.findViewById(R.id.save_report);
        save_report.setOnClickListener(this);

        img_left = (ImageView) rootView.findViewById(R.id.img_left);
        img_right = (ImageView) rootView.findViewById(R.id.img_right);
        image_report_type = (ImageView) rootView.findViewById(R.id.image_report_type);

        battery_state = (TextView) rootView.findViewById(R.id.battery_state);
        chargevol_state = (TextView) rootView.findViewById(R.id.chargevol_state);
        launchvol_state = (TextView) rootView.findViewById(R.id.launchvol_state);
        soc = (TextView) rootView.findViewById(R.id.soc);

        battery_voltage = (TextView) rootView.findViewById(R.id.battery_voltage);
        soh = (TextView) rootView.findViewById(R.id.soh);

        launch_a = (TextView) rootView.findViewById(R.id.launch_a);

        tv_standard = (TextView) rootView.findViewById(R.id.tv_standard);
        tv_value = (TextView) rootView.findViewById(R.id.tv_value);
        tv_resistance = (TextView) rootView.findViewById(R.id.tv_resistance);

        share = (Button) rootView.findViewById(R.id.share);
        share.setOnClickListener(this);

        binary_share = (Button) rootView.findViewById(R.id.binary_share);
        binary_share.setOnClickListener(this);

        linear_buttom = (LinearLayout) rootView.findViewById(R.id.linear_buttom);
        // The bottom bar is hidden in this history view.
        linear_buttom.setVisibility(View.GONE);

        // Seal images are chosen here, once per view creation, not on every resume.
        setLan();
        return rootView;
    }

    /**
     * Chooses images by the default locale's country code, not its language: only "CN" gets the
     * Chinese seal set, any other country gets the English stamps.
     */
    private void setLan() {
        String language = Locale.getDefault().getCountry();
        if (language.equals("CN")) {
            img_left.setImageDrawable(getResources().getDrawable(R.drawable.report_launch_seal));
            img_right.setImageDrawable(getResources().getDrawable(R.drawable.report_authority_seal));
            image_report_type.setImageDrawable(getResources().getDrawable(R.drawable.report_launch_x431));
        } else {
            img_left.setImageDrawable(getResources().getDrawable(R.drawable.stamp_en));
            img_right.setImageDrawable(getResources().getDrawable(R.drawable.stamps_en));
            image_report_type.setImageDrawable(getResources().getDrawable(R.drawable.report_launch_x));
        }
    }

    /**
     * Fills the report from the database: record fields go into the DTOs first, and the views are
     * then filled only from the DTOs and the record's standard data.
     */
    private void setValue() {
        // Bundle.getLong returns 0 when the key is missing, so the query then runs with id 0.
        id = getBundle().getLong("id");
        data = DBManager.getInstance(mContext).queryBatteryData(id);
        licensePlateNo = data.getLicensePlateNo();
        plateno.setText(licensePlateNo);
        // A null or empty resistance value marks a record without a battery test; for example a
        // record saved from a charge test only has no resistance and shows all battery fields as
        // undetected.
        if (data.getMBatteryResistanceValue() == null || data.getMBatteryResistanceValue().equalsIgnoreCase("")) {
            batteryTestResultDTO = null;
        } else {
            batteryTestResultDTO = new BatteryTestprotocolManage.BatteryTestResultDTO();
            batteryTestResultDTO.setBatteryCCA(data.getMBatteryCCA());
            batteryTestResultDTO.setBatteryState(data.getMBatteryState());
            batteryTestResultDTO.setBatteryVoltage(data.getMBatteryVoltage());
            batteryTestResultDTO.setmBatteryResistanceValue(data.getMBatteryResistanceValue());
        }

        // Each record starts from an empty DTO, so nothing of a report shown before is kept.
        chargeAndEngineStartTestResultDTO = new BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO();
        // The charge fields and the engine-start fields are each copied when their voltage is
        // non-zero, as the report's save writes them.
        if (data.getMBatteryChargeVoltage() != (float) 0.0) {
            chargeAndEngineStartTestResultDTO.setBatteryChargeSystemState(data.getMBatteryChargeSystemState());
            chargeAndEngineStartTestResultDTO.setBatteryChargeVoltage(data.getMBatteryChargeVoltage());
            chargeAndEngineStartTestResultDTO.setmBatteryDiadeState(data.getMBatteryDiadeState());
        }
        // Engine fields are copied only when the engine voltage is non-zero. When it is zero and
        // the charge voltage is zero too, the whole DTO becomes null; with a charge voltage of
        // 13.8 and engine voltage 0 the DTO keeps only the charge fields.
        if (data.getMBatteryEngineVoltage() != (float) 0.0) {
            chargeAndEngineStartTestResultDTO.setBatteryEngineSystemState(data.getMBatteryEngineSystemState());
            chargeAndEngineStartTestResultDTO.setBatteryEngineVoltage(data.getMBatteryEngineVoltage());
        } else if (data.getMBatteryChargeVoltage() == (float) 0.0) {
            chargeAndEngineStartTestResultDTO = null;
        }
        // A battery DTO fills the full battery section; without it every battery field shows the
        // undetected text, with visibility left as it is.
        if (null != batteryTestResultDTO) {
            String resultText = "";
            boolean color = false;
            // Only the normal state turns the colour flag on, which setTextViewColor uses for the
            // state text; a state value not listed here leaves the text empty.
            switch (batteryTestResultDTO.getBatteryState()) {
                case Constant.BATTERY_STATE_NORMAL:
                    color = true;
                    resultText = getResources().getString(R.string.str_batterystate_normal);
                    break;
                case Constant.BATTERY_STATE_REPLACE:
                    resultText = getResources().getString(R.string.str_batterystate_replace);
                    break;
                case Constant.BATTERY_STATE_RECHARGE:
                    resultText = getResources().getString(R.string.str_batterystate_recharge);
                    break;
                case Constant.BATTERY_STATE_RETEST:
                    resultText = getResources().getString(R.string.str_batterystate_retest);
                    break;
                case Constant.BATTERY_STATE_BAD:
                    resultText = getResources().getString(R.string.str_batterystate_bad);
                    break;
                case Constant.BATTERY_STATE_UNKNOWN:
                    resultText = getResources().getString(R.string.str_batterystate_unknown);
                    break;
            }
            battery_state.setText(resultText);
            CommonTools.setTextViewColor(color, battery_state);
            // Voltage is shown with two decimals as produced by
            // CommonTools.setFloatDecimalNumbers, followed by "V".
            float fls_voltage = CommonTools.setFloatDecimalNumbers(batteryTestResultDTO
                    .getBatteryVoltage(), 2);
            battery_voltage.setText(fls_voltage + "V");

            soh.setVisibility(View.VISIBLE);
            // SOH uses the battery type and rated value from the loaded record; the soh view is
            // made visible here because the undetected branch does not change visibility.
            soh.setText(computeSoh(batteryTestResultDTO) + "%");
            float cca = 0;
            // The displayed launch current uses the battery type stored in the record, as
            // computeSoh does. An unlisted value leaves cca at 0.
            switch (data.getBatteryName()) {
                case Constant.BATTERYNOR:
                case Constant.BATTERYEFB:
                case Constant.BATTERYGEL:
                    cca = batteryTestResultDTO.getBatteryCCA();
                    break;
                case Constant.BATTERYAGM:
                case Constant.BATTERYAGMS:
                    // AGM types are scaled down before display, e.g. a measured CCA of 600 is
                    // shown as 495.6A.
                    cca = batteryTestResultDTO.getBatteryCCA() * 0.826f;
                    break;
            }
            float fls_cca = CommonTools.setFloatDecimalNumbers(cca, 2);
            launch_a.setText(fls_cca + "A");
            String standardName = "";
            String scoreText = "";
            // Integer.parseInt throws NumberFormatException for a non-numeric standard or rated
            // value in the record, and nothing here catches it.
            int type = Integer.parseInt(data.getCurrentStandard());
            data.getStandardName();
            currentStandardValue = Integer.parseInt(data.getCurrentStandardValue());
            String standardRef = data.getCurrentStandardRef();
            // The unit depends on the standard: CCA, SAE and BCI append "CCA", DIN, EN and IEC
            // append "A", GB appends "Ah", and JIS shows the stored reference string instead of
            // the number. For example DIN with value 540 shows "540A"; an unlisted type leaves
            // both texts empty.
            switch (type) {
                case Constant.BATTERY_STANDARD_CCA:
                    scoreText = currentStandardValue + "CCA";

                    standardName = getString(R.string.international_battery);
                    break;
                case Constant.BATTERY_STANDARD_DIN:
                    scoreText = currentStandardValue + "A";
                    standardName = getString(R.string.germany);
                    break;
                case Constant.BATTERY_STANDARD_JIS:
                    standardName = getString(R.string.jp);
                    scoreText = standardRef;
                    break;
                case Constant.BATTERY_STANDARD_EN:
                    scoreText = currentStandardValue + "A";
                    standardName = getString(R.string.europe);
                    break;
                case Constant.BATTERY_STANDARD_IEC:
                    scoreText = currentStandardValue + "A";
                    standardName = getString(R.string.international_power);
                    break;
                case Constant.BATTERY_STANDARD_GB:
                    scoreText = (currentStandardValue + "Ah");
                    standardName = getString(R.string.china);
                    break;
                case Constant.BATTERY_STANDARD_SAE:
                    scoreText = currentStandardValue + "CCA";
                    standardName = getString(R.string.us);
                    break;
                case Constant.BATTERY_STANDARD_BCI:
                    scoreText = currentStandardValue + "CCA";
                    standardName = getString(R.string.bci);
                    break;
            }
            tv_standard.setText(standardName);
            tv_value.setText(scoreText);
            // Resistance is shown in milliohms with two decimals; Float.valueOf throws
            // NumberFormatException if the stored text is not a number.
            String value = batteryTestResultDTO.getmBatteryResistanceValue();
            if (TextUtils.isEmpty(value)) {
                tv_resistance.setVisibility(View.GONE);
            } else {
                tv_resistance.setVisibility(View.VISIBLE);
                float number = CommonTools.setFloatDecimalNumbers(Float.valueOf(value), 2);
                tv_resistance.setText(number + "m\u03a9");
            }

            soc.setVisibility(View.VISIBLE);
            // SOC comes from the battery voltage alone, see computeSoc.
            soc.setText(computeSoc(batteryTestResultDTO) + "%");

        } else {
            tv_standard.setText(getString(R.string.undetected));
            tv_value.setText(getString(R.string.undetected));
            tv_resistance.setText(getString(R.string.undetected));
            launch_a.setText(getString(R.string.undetected));
            soh.setText(getString(R.string.undetected));
            battery_state.setText(getString(R.string.undetected));
            battery_voltage.setText(getString(R.string.undetected));
            soc.setText(getString(R.string.undetected));
        }
        // The engine section is filled only when the DTO exists and its engine voltage is
        // non-zero; the unknown state and any unlisted state give the same unknown text, and only
        // the normal state sets the colour flag.
        if (null != chargeAndEngineStartTestResultDTO
                && chargeAndEngineStartTestResultDTO.getBatteryEngineVoltage() != (float) 0.0) {
            String result = "";
            boolean color = false;
            switch (chargeAndEngineStartTestResultDTO.getBatteryEngineSystemState()) {
                case Constant.LAUNCH_STATE_NORMAL:
                    result = getResources().getString(R.string.str_launchStatus_normal);
                    color = true;
                    break;
                case Constant.LAUNCH_STATE_HIGH:
                    result = getResources().getString(R.string.str_launchStatus_hight);
                    break;
                case Constant.LAUNCH_STATE_LOW:
                    result = getResources().getString(R.string.str_launchStatus_low);
                    break;
                case Constant.LAUNCH_STATE_UNKNOWN:
                    result = getResources().getString(R.string.str_launchStatus_unknow);
                    break;
                default:
                    result = getResources().getString(R.string.str_launchStatus_unknow);
                    break;
            }
            launchvol_state.setText(result);
            CommonTools.setTextViewColor(color, launchvol_state);
        } else {
            launchvol_state.setText(getString(R.string.undetected));
        }
        // Same rules as the engine section, but the charge text also carries the voltage with two
        // decimals, e.g. the state text followed by "(13.8V)".
        if (null != chargeAndEngineStartTestResultDTO
                && chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage() != (float) 0.0) {
            String result = "";
            boolean color = false;
            switch (chargeAndEngineStartTestResultDTO.getBatteryChargeSystemState()) {
                case Constant.CHARGE_STATE_NORMAL:
                    color = true;
                    result = getResources().getString(R.string.str_chargeStatus_normal);
                    break;
                case Constant.CHARGE_STATE_HIGH:
                    result = getResources().getString(R.string.str_chargeStatus_hight);
                    break;
                case Constant.CHARGE_STATE_LOW:
                    result = getResources().getString(R.string.str_chargeStatus_low);
                    break;
                case Constant.CHARGE_STATE_UNKNOWN:
                    result = getResources().getString(R.string.str_chargeStatus_unknow);
                    break;
                default:
                    result = getResources().getString(R.string.str_chargeStatus_unknow);
                    break;
            }
            chargevol_state.setText(result + "("+CommonTools.setFloatDecimalNumbers(
                    chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage(), 2) + "V" + ")");
            CommonTools.setTextViewColor(color, chargevol_state);
        } else {
            chargevol_state.setText(getString(R.string.undetected));
        }

    }

    /**
     * Maps battery voltage linearly from 12.0 V for 0 % to 12.6 V for 100 %, truncates to int and
     * clamps to 0..100. For example 12.3 V gives (0.3 / 0.6) * 100 = 50; 11.8 V gives a negative
     * value clamped to 0; 12.9 V gives 150 clamped to 100.
     */
    private int computeSoc(BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO) {
        int result = (int) (((mBatteryTestResultDTO.getBatteryVoltage() - 12.0f) / 0.6f) * 100);
        Log.d(TAG, "result1=" + result);
        if (result <= 0) {
            result = 0;
        } else if (result >= 100) {
            result = 100;
        }
        DeviceLog.d(TAG, "电池电压=" + mBatteryTestResultDTO.getBatteryVoltage());
        Log.d(TAG, "result=" + result);
        DeviceLog.d(TAG, "soc=" + result);
        return result;
    }

    /**
     * Only the save button is handled here. Saving sets the protocol reset state, schedules
     * message 2 on the activity's reset handler after 1000 ms, shows the toast and then writes a
     * new record before returning to the home page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_report:
                batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
                batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
                Toast.makeText(mContext, R.string.save_ok, Toast.LENGTH_SHORT).show();
                // The new record gets the current time as report time; its other fields come from
                // the DTOs rebuilt by setValue, not from the loaded record directly.
                BatteryTestData data = new BatteryTestData();
                data.setReportTime(CommonTools.getDate(System.currentTimeMillis()));
                // Battery fields, the plate number, SOH and SOC are copied only when a battery DTO
                // exists; the percentages are computed again with the same rules as the display.
                if (batteryTestResultDTO != null) {
                    data.setMBatteryVoltage(batteryTestResultDTO.getBatteryVoltage());
                    data.setMBatteryState(batteryTestResultDTO.getBatteryState());
                    data.setMBatteryResistanceValue(batteryTestResultDTO.getmBatteryResistanceValue());
                    data.setMBatteryCCA(batteryTestResultDTO.getBatteryCCA());
                    data.setLicensePlateNo(licensePlateNo);
                    data.setBatterySoh(computeSoh(batteryTestResultDTO));
                    data.setBatterySoc(computeSoc(batteryTestResultDTO));
                }
                // Engine and charge fields are copied whenever the DTO exists, even if one of the
                // two voltages is zero.
                if (chargeAndEngineStartTestResultDTO != null) {
                    data.setMBatteryEngineVoltage(chargeAndEngineStartTestResultDTO.getBatteryEngineVoltage());
                    data.setMBatteryEngineSystemState(chargeAndEngineStartTestResultDTO.getBatteryEngineSystemState());
                    data.setMBatteryEngineCurrent(chargeAndEngineStartTestResultDTO.getBatteryEngineCurrent());
                    data.setMBatteryDiadeState(chargeAndEngineStartTestResultDTO.getmBatteryDiadeState());
                    data.setMBatteryChargeVoltage(chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage());
                    data.setMBatteryChargeSystemState(chargeAndEngineStartTestResultDTO.getBatteryChargeSystemState());
                }
                // The record is written before the fragment is replaced, so the home page sees the
                // saved data.
                DBManager.getInstance(mContext).insertOrUpdateData(data);
                replaceFragment(HomePageFragment.class.getName());
                break;
        }
    }

    /**
     * 计算SOH
     */
    private int computeSoh(BatteryTestprotocolManage.BatteryTestResultDTO mBatteryTestResultDTO) {
        // Computes SOH as the square of the effective CCA over the rated value, times 100,
        // truncated to int and clamped to 0..100. For example a normal battery with CCA 300 and
        // rated 600 gives 0.5 squared = 0.25, so 25; CCA 700 against 600 gives about 136, clamped
        // to 100.
        int result = 0;
        if (Integer.parseInt(data.getCurrentStandard()) == 3) {
            String regionID = CommonTools.getStandardReference(mContext);
            String JisCCA = ((BatteryTestApplication) batteryTestActivity.getApplication()).getCCAofTheJIS(regionID);
            Log.d(TAG, "theJisCCA=" + JisCCA);
            try {
                currentStandardValue = Integer.valueOf(JisCCA);
            } catch (NumberFormatException e) {
                Log.e(TAG, e.getLocalizedMessage());
                currentStandardValue = 0;
            }
        }
        Log.d(TAG, "currentStandardValue=" + currentStandardValue);
        // The ratio below is taken against the rated value stored in the record.
        currentStandardValue = Integer.parseInt(data.getCurrentStandardValue());
        // A rated value of 0 or less skips the division and leaves SOH at 0.
        if (currentStandardValue > 0) {
            float cca = 0;
            // Switching on a String throws NullPointerException when the battery name is null; a
            // name not listed leaves cca at 0, which yields an SOH of 0.
            String batteryName = data.getBatteryName();
            switch (batteryName) {
                case Constant.BATTERYNOR:
                    cca = mBatteryTestResultDTO.getBatteryCCA();
                    break;
                case Constant.BATTERYAGM:
                case Constant.BATTERYAGMS:
                    // AGM and AGMS scale the measured CCA by 0.826 before the ratio, as the
                    // displayed launch current does in setValue.
                    cca = mBatteryTestResultDTO.getBatteryCCA() * 0.826f;
                    break;
                case Constant.BATTERYEFB:
                case Constant.BATTERYGEL:
                    cca = mBatteryTestResultDTO.getBatteryCCA();
                    break;
            }
            double soh = Math.pow((cca / currentStandardValue), 2);
            result = (int) (soh * 100);
            if (result <= 0) {
                result = 0;
            } else if (result >= 100) {
                result = 100;
            }
            Log.d(TAG, "soh=" + soh + ",result=" + result);
        }
        return result;
    }

    /**
     * Back on the down action does the same protocol reset and home navigation as saving, but
     * writes nothing, and returns true so the activity treats the key as consumed; any other key
     * returns false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.KEYCODE_BACK == keyCode && event.getAction() == event.ACTION_DOWN) {
            batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
            batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
            replaceFragment(HomePageFragment.class.getName());
            return true;
        }
        return false;
    }

    /**
     * Removes the activity callback registered in init, so key events are no longer forwarded
     * after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        batteryTestActivity.removeCallbackListener();
    }
}
