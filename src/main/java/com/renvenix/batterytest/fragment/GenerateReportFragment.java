/*
 * Builds the report screen from the test results the activity holds. The rows are battery health,
 * engine start and charging, and each row is checked when its result exists. Saving needs a
 * licence number and at least one checked row. It then hides the keyboard and opens
 * `ReportShowFragment` with the number under "carcode". On the CN locale, a button starts a plate
 * scanner, and the scanned plate comes back through `onFragmentResult` into the licence field.
 * BACK starts a reset and returns to `HomePageFragment`.
 */
package com.renvenix.batterytest.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.adapter.SelectListGenerateAdapter;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnActivityResultListenter;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.SelectedListItem;
import com.renvenix.framework.utils.NLog;
import com.renvenix.framework.utils.NToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GenerateReportFragment extends BaseFragment implements OnActivityResultListenter, OnKeyDownListenter {

    private EditText licenseNo;
    private Button btn_intelligent;
    private ListView report_list;
    private Button save_report;
    private SelectListGenerateAdapter listAdapter;
    /**
     * Rebuilt by `initData()` with exactly three items, in order: battery, engine start, charge.
     * Row positions in the click handler rely on this order.
     */
    private List<SelectedListItem> list;
    /**
     * 0x12 (18) is passed to the scanner launch and matched again in `onFragmentResult` to pick
     * out the plate result.
     */
    private final int REQUESTCODE_SCAN_LICENSE_PLATE = 0x12;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }
    private void init() {
        //监听Activity 接口
        ((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);

        btn_intelligent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When the scan call returns false, a short toast is built from
                // `soft_not_download_tip`, with the scanner's name string as its argument.
                if (!CommonTools.scanVinOrPlateNumber(getActivity(), REQUESTCODE_SCAN_LICENSE_PLATE, 1)) {
                    String tip = getString(R.string.soft_not_download_tip, getString(R.string.license_plate_scanapk));
                    NToast.shortToast(mContext, tip);
                }
            }
        });

        save_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a truly empty field is rejected. A value of spaces passes and is sent on as
                // typed.
                if (licenseNo.getText().toString().equalsIgnoreCase("")){
                    Toast.makeText(batteryTestActivity,R.string.no_card_num,Toast.LENGTH_SHORT).show();
                    return ;
                }
                boolean hasSelected =false;
                // Any single checked row is enough. The loop has no early exit, so it always walks
                // all three items.
                for (int i = 0; i < list.size(); i++) {
                    if ((list.get(i)).isChecked()){
                        hasSelected = true;
                    }
                }
                if (!hasSelected){
                    Toast.makeText(batteryTestActivity,R.string.no_car_kind,Toast.LENGTH_SHORT).show();
                    return;
                }
                InputMethodManager inputMm = (InputMethodManager) batteryTestActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A failure while hiding the keyboard is only printed, and the save still goes on
                // to the report screen.
                try {
                    inputMm.hideSoftInputFromWindow(batteryTestActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle b = new Bundle();
                // The raw field text is passed on. `ReportShowFragment` reads it under the key
                // "carcode".
                b.putString("carcode",licenseNo.getText().toString());
                replaceFragment(ReportShowFragment.class.getName(), b);
                NLog.d("yhx", "save_report onclick");
            }
        });

        ((BatteryTestActivity) getActivity()).setOnFragmentResultListenter(this);
        // The adapter must exist before `initData()` runs at the end of `init()`, because
        // `initData()` hands the list to `listAdapter.setList`.
        listAdapter = new SelectListGenerateAdapter(mContext);
        report_list.setAdapter(listAdapter);
        // Clicking a row only explains why a result is missing. Rows whose result exists do
        // nothing. The null and zero-voltage tests repeat those in `initData()`, so the toast
        // appears exactly for unchecked rows.
        report_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {//未测出的项点击提示

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              SelectedListItem selectedListItem = list.get(position);
              if(position ==0){
                      if(batteryTestActivity.getmBatteryTestResultDTO()==null){
                          Toast.makeText(mContext,R.string.no_battery,Toast.LENGTH_SHORT).show();
                      }
              }else if(position == 1){
                  // Example: a charge and engine-start result with engine voltage 0 leaves row 1
                  // unchecked, and clicking it shows `no_start`. A null result gives the same
                  // toast.
                  if(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()==null||(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()!=null&&batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryEngineVoltage()==0)){
                      Toast.makeText(mContext,R.string.no_start,Toast.LENGTH_SHORT).show();
                  }
              }else if(position==2){
                  if(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()==null||(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()!=null&&batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage()==0)){
                      Toast.makeText(mContext,R.string.no_charge,Toast.LENGTH_SHORT).show();
                  }
              }
            }
        });

        initData();
    }

    /**
     * Checked state comes only from the activity's stored results at build time. A result that
     * arrives later does not change the rows until `init()` runs again.
     */
    private void initData() {
        boolean ifChoose=false;
        list = new ArrayList<SelectedListItem>();

        SelectedListItem selectedListItem = new SelectedListItem();
        if(batteryTestActivity.getmBatteryTestResultDTO()!=null){
            ifChoose =true;
            selectedListItem.setChecked(ifChoose);
        }else{
            ifChoose =false;
            selectedListItem.setChecked(ifChoose);
        }
        selectedListItem.setTitle(getString(R.string.home_battery_health_test_new));
        list.add(selectedListItem);

        selectedListItem = new SelectedListItem();
        // A voltage of 0 counts as "not tested". Example: one result with engine voltage 12.1 and
        // charge voltage 0 checks row 1 and leaves row 2 unchecked.
        if(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()!=null&&batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryEngineVoltage()!=0){
            ifChoose =true;
            selectedListItem.setChecked(ifChoose);
        }else{
            ifChoose =false;
            selectedListItem.setChecked(ifChoose);
        }
        selectedListItem.setTitle(getString(R.string.home_launch_system_test_new));
        list.add(selectedListItem);

        selectedListItem = new SelectedListItem();
        if(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()!=null&&batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage()!=0){
            ifChoose =true;
            selectedListItem.setChecked(ifChoose);
        }else{
            ifChoose =false;
            selectedListItem.setChecked(ifChoose);
        }
        selectedListItem.setTitle(getString(R.string.home_charge_system_test_new));
        list.add(selectedListItem);

        listAdapter.setList(list);
    }

    @Override
    public void onResume() {
        // The country code must equal "CN" exactly, so the scan button is shown only there. The
        // check runs on each resume, so a locale change takes effect on return.
        String country = Locale.getDefault().getCountry();
        if (!country.equals("CN")) {
            btn_intelligent.setVisibility(View.GONE);
        } else{
            btn_intelligent.setVisibility(View.VISIBLE);
        }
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
        View view = inflater.inflate(R.layout.generate_report, null);
        licenseNo = (EditText) view.findViewById(R.id.license_no);
        btn_intelligent = (Button) view.findViewById(R.id.btn_intelligent);
        report_list = (ListView) view.findViewById(R.id.report_list);
        save_report = (Button) view.findViewById(R.id.save_report);
        return view;
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        NLog.d("yhx","onFragmentResult enter,requestCode="+requestCode+",resultCode="+resultCode);
        // A cancelled scan or any other request code leaves the licence field unchanged.
        if (requestCode == REQUESTCODE_SCAN_LICENSE_PLATE && resultCode == -1) {//Activity.RESULT_OK == -1
            String num;
            Bundle bundle = data.getExtras();

            // A result with no extras leaves the field as it was.
            if (bundle != null) {
                num = bundle.getString("result");
                NLog.d("yhx","m_Plate="+num+",path="+bundle.getString("resultPath"));
                licenseNo.setText(num);
                // Puts the cursor after the last character of the scanned plate, so further typing
                // appends.
                licenseNo.setSelection(num.length());
            }
        }
    }

    /**
     * @Description:监听Activity 键盘接口实现
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike saving, BACK starts the reset straight away without a dialog. Message what=2 is
        // delivered 1000 ms later, after this screen has been replaced.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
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
        // Drops the key-event registration made in `init()`.
        batteryTestActivity.removeCallbackListener();
    }
}
