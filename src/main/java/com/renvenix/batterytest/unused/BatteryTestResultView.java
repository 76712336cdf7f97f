/*
 * Shows one battery test result. init takes the result DTO from the hosting BatteryTestActivity1.
 * setBatteryTestResult then fills the state, voltage, CCA, resistance, SOH and rated-reference
 * rows from that DTO and from the standard and capacity read through CommonTools. After displaying
 * them, it copies the state, CCA, voltage, reference text and raw resistance string into the
 * application's shared BatteryTestResult, where ChargeAndLaunchTestResultView reads them back. The
 * three buttons hand work back to the activity: start the launch-and-charge test, send a reset
 * with the current standard, or set the protocol manager's reset flag.
 */
package com.renvenix.batterytest.unused;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.view.LongPressTipsImageView;

import java.util.Locale;

public class BatteryTestResultView extends LinearLayout {

	private static final String TAG = "BatteryTestResultView";
	/**
	 * Row views; each stays null until onFinishInflate looks it up by id.
	 */
	private TextView batteryStatus, batteryVolgate, batteryAmpere,
			batteryReference, batteryResistanceValue,txtSoh;
	private BatteryTestApplication batteryTestApplication;
	private LongPressTipsImageView imbtn_testagain, imbtn_next,
			imbtn_back;
	private Context mContext;
	/**
	 * Set only in init; setBatteryTestResult and computeSoh both read it, so neither may run
	 * before init has assigned it.
	 */
	private BatteryTestprotocolManage.BatteryTestResultDTO batteryTestResultDTO;
	private BatteryTestActivity1 batteryTestActivity1;
	/**
	 * Rated capacity for the selected standard, written by setBatteryTestResult and, under JIS,
	 * overwritten by computeSoh with the CCA converted from the JIS reference.
	 */
	private int currentStandardValue;
	public BatteryTestResultView(Context context) {
		this(context, null);
	}

	public BatteryTestResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast means the context must be a BatteryTestActivity1; any other context throws
		// ClassCastException here.
		batteryTestActivity1 = (BatteryTestActivity1) context;
		mContext = context;
		batteryTestApplication = (BatteryTestApplication) batteryTestActivity1
				.getApplication();
		// Inflates with this view as parent, so the result rows and buttons become children of
		// this LinearLayout.
		LayoutInflater.from(mContext).inflate(R.layout.battery_test_result_view,
				this);
	}

	@Override
	protected void onFinishInflate() {
		// Binds rows and buttons by id; the listeners, init and setBatteryTestResult all
		// dereference these fields, so the layout must define every id used here.
		batteryVolgate = (TextView) findViewById(R.id.textView_baterryVoltate);
		batteryAmpere = (TextView) findViewById(R.id.textView_batteryCCA);
		batteryReference = (TextView) findViewById(R.id.textView_batteryRated);
		batteryResistanceValue = (TextView) findViewById(R.id.textView_resistance);
		batteryStatus = (TextView) findViewById(R.id.textView_batterystate);
		txtSoh= (TextView) findViewById(R.id.textView_soh);
		imbtn_next = (LongPressTipsImageView) findViewById(R.id.imageButton_launchTest);
		imbtn_testagain = (LongPressTipsImageView) findViewById(R.id.imageButton_testagain);
		imbtn_back = (LongPressTipsImageView) findViewById(R.id.imageButton_result_back);
		imbtn_next.setTipsText(getResources().getString(R.string.next));
		imbtn_back.setTipsText(getResources().getString(R.string.reset));
		imbtn_testagain.setTipsText(getResources().getString(R.string.retry));
		imbtn_next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The launch-and-charge command is sent only when isCarIn() returns 0, the same
				// condition under which init shows this button.
				if (batteryTestApplication.isCarIn() == 0) {
					batteryTestActivity1
							.sendCommand(Constant.BATTERYTEST_LAUNCH_AND_CHARGE_TEST);
				}

			}
		});

		imbtn_testagain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Standard, name and capacity are read again at click time rather than taken from
				// currentStandardValue, so the reset carries whatever standard is selected now.
				int currentStandard=CommonTools.getSelectedStandard(mContext);
				String currentStandard_name=CommonTools.getStandardName(currentStandard);
				int currentStandard_value=CommonTools.getStandardCapacity(mContext, currentStandard_name);
				batteryTestActivity1.sendBatteryTestReset(currentStandard,currentStandard_value);
			}
		});

		imbtn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					// Only raises the protocol manager's reset flag; this view changes nothing
					// itself.
					batteryTestActivity1.getBatteryTestprotocolManage().setResetState(true);
			}
		});

	}

	// 检测结果
	public void setBatteryTestResult() {
		// Stores the capacity in the field so the reference text below and computeSoh share one
		// value.
		int currentStandard=CommonTools.getSelectedStandard(mContext);
		String currentStandard_name=CommonTools.getStandardName(currentStandard);
		currentStandardValue=CommonTools.getStandardCapacity(mContext, currentStandard_name);
		DeviceLog.d(TAG,"setBatteryTestResult enter, currentStandard="+currentStandard+",currentStandardValue="+currentStandardValue);
		String varStart = CommonTools.getStandardReference(mContext);

		// Maps the protocol state byte to a label; only NORMAL sets the colour flag true, and a
		// byte matching no case leaves an empty label with the flag false.
		byte thisbatteryState = batteryTestActivity1.getmBatteryTestResultDTO()
				.getBatteryState();
		String state_Str = "";
		boolean status_Color_flag = false;
		switch (thisbatteryState) {
			case Constant.BATTERY_STATE_NORMAL:{
				state_Str = getResources().getString(R.string.str_batterystate_normal);
				status_Color_flag = true;
				break;
			}
			case Constant.BATTERY_STATE_REPLACE:{
				state_Str = getResources().getString(R.string.str_batterystate_replace);
				status_Color_flag = false;
				break;
			}
			case Constant.BATTERY_STATE_RECHARGE:{
				state_Str = getResources().getString(R.string.str_batterystate_recharge);
				status_Color_flag = false;
				break;
			}
			case Constant.BATTERY_STATE_RETEST:{
				state_Str = getResources().getString(R.string.str_batterystate_retest);
				status_Color_flag = false;
				break;
			}
			case Constant.BATTERY_STATE_BAD:{
				state_Str = getResources().getString(R.string.str_batterystate_bad);
				status_Color_flag = false;
				break;
			}
			case Constant.BATTERY_STATE_UNKNOWN:{
				state_Str = getResources().getString(R.string.str_batterystate_unknown);
				status_Color_flag = false;
				break;
			}

		}
		batteryStatus.setText(state_Str);

		CommonTools.setTextViewColor(status_Color_flag, batteryStatus);

		// 电压
		float value_BatteryVolgate = CommonTools
				.setFloatDecimalNumbers(batteryTestActivity1
						.getmBatteryTestResultDTO().getBatteryVoltage(), 2);
		// Concatenating the float gives its Java decimal form, to which the unit V is appended.
		String str_BatteryVolgate = value_BatteryVolgate + "";
		batteryVolgate.setText(mContext
				.getString(R.string.str_values_baterryVoltate)
				+ str_BatteryVolgate + "V");

		float value_BatteryCCA = CommonTools.setFloatDecimalNumbers(
				batteryTestActivity1.getmBatteryTestResultDTO()
						.getBatteryCCA(), 2);

		String str_BatteryCCA = value_BatteryCCA + "";
		batteryAmpere.setText(mContext.getString(R.string.str_values_batteryCCA)
				+ str_BatteryCCA + "A");

		// An empty or null resistance string hides the row; otherwise Float.valueOf parses it, so
		// it must hold a number, and it is shown followed by m and the ohm sign.
		String strbatteryResistanceValue=batteryTestResultDTO.getmBatteryResistanceValue();
		if(TextUtils.isEmpty(strbatteryResistanceValue)){
			batteryResistanceValue.setVisibility(View.GONE);
		}else{
			batteryResistanceValue.setVisibility(View.VISIBLE);
			
			float value_strbatteryResistanceValue = CommonTools.setFloatDecimalNumbers(Float.valueOf(strbatteryResistanceValue), 2);

			batteryResistanceValue.setText(mContext.getString(R.string.str_battery_resistance)
					+value_strbatteryResistanceValue+"m"+"\u03A9");		
		}
		 // The SOH row is hidden when the default locale's country is CN, and shows the computed
		 // SOH otherwise.
		 if( Locale.getDefault().getCountry().equals("CN")){
			 txtSoh.setVisibility(View.GONE);
		 }else{
			 txtSoh.setVisibility(View.VISIBLE);
			 txtSoh.setText(mContext.getString(R.string.soh)+": "+computeSoh()+"%");
		 }

		// JIS appends its tag to the stored reference string, while every other listed standard
		// uses the numeric capacity plus A and the standard name, e.g. capacity 500 under CCA
		// gives 500A(CCA); an unlisted standard leaves the text empty.
		String str_batteryReference = varStart;
		String temp_str_batteryReference = "";
		switch (currentStandard) {
			case Constant.BATTERY_STANDARD_CCA:
				temp_str_batteryReference=currentStandardValue
						+ "A(CCA)";
				break;
			case Constant.BATTERY_STANDARD_DIN:
				temp_str_batteryReference=currentStandardValue
						+ "A(DIN)";
				break;
			case Constant.BATTERY_STANDARD_JIS:
				temp_str_batteryReference=str_batteryReference
						+ "(JIS)";
				break;
			case Constant.BATTERY_STANDARD_EN:
				temp_str_batteryReference=currentStandardValue
						+ "A(EN)";
				break;
			case Constant.BATTERY_STANDARD_IEC:
				temp_str_batteryReference=currentStandardValue
						+ "A(IEC)";
				break;
			case Constant.BATTERY_STANDARD_GB:
				temp_str_batteryReference=currentStandardValue
						+ "A(GB)";
				break;
			case Constant.BATTERY_STANDARD_SAE:
				temp_str_batteryReference=currentStandardValue
						+ "A(SAE)";
				break;
			default:
				break;
		}
		// The built reference text, not the raw varStart, is what gets stored in the shared
		// result.
		str_batteryReference=temp_str_batteryReference;


		batteryReference.setText(mContext.getString(R.string.str_values_batteryRated)
				+ temp_str_batteryReference);
		
		// CCA and voltage are stored after formatting, but the resistance is stored as the raw
		// string, so readers must parse and format it themselves.
		batteryTestApplication.getBatteryTestResult().setBatteryCCA(
				value_BatteryCCA);
		batteryTestApplication.getBatteryTestResult().setBatteryState(
				thisbatteryState);
		batteryTestApplication.getBatteryTestResult().setBatteryVoltage(
				value_BatteryVolgate);
		batteryTestApplication.getBatteryTestResult().setmBatteryReference(str_batteryReference);
		batteryTestApplication.getBatteryTestResult().setmBatteryResistance(strbatteryResistanceValue);

	}
	
	/**计算电池SOH值*/
	private int computeSoh(){
		// Reads the selected standard again instead of receiving it from the caller.
		int currentStandard=CommonTools.getSelectedStandard(mContext);
		
		int resultSoh = 0;
		double soh=0.0d;
		
		// A JIS reference is not an amperage, so the application converts it to a CCA string
		// first; a string that does not parse as an integer sets the capacity to 0, which makes
		// the SOH 0.
		if(currentStandard == Constant.BATTERY_STANDARD_JIS){
			String varStart = CommonTools.getStandardReference(mContext);
			String theJisCCA = batteryTestApplication.getCCAofTheJIS(varStart);
			Log.d("yhx","theJisCCA="+theJisCCA);
			try {
				currentStandardValue=  Integer.valueOf(theJisCCA);
			} catch (NumberFormatException e) {
				Log.e("yhx",e.getLocalizedMessage());
				currentStandardValue=0;
			}
		}
	
		Log.d("yhx","currentStandardValue="+currentStandardValue);
		// A capacity of 0 or less skips the division and returns 0. Any other result is clamped
		// to 0 to 100.
		if(currentStandardValue>0){
			// SOH is the square of measured CCA over rated capacity, times 100, truncated by the
			// int cast; a reading of 600 against 500 squares to at least 1 and ends as 100.
			soh=Math.pow(batteryTestResultDTO.getBatteryCCA()/currentStandardValue,2);
			resultSoh=(int)(soh*100);
			float tempSoh=resultSoh;
			//电池的SOH一般在0-100之间，如果值大于0小于1，则该值为0
			if(tempSoh <= 0){
				resultSoh=0;
			}
			else if(tempSoh >= 100){
				resultSoh=100;
			}
			Log.d("yhx","soh="+soh+",result="+resultSoh);
		}
		return resultSoh;
	}

		
	public void init() {
		// The next button is shown and clickable only when isCarIn() returns 0, and hidden
		// otherwise.
		if (batteryTestApplication.isCarIn() == 0) {
			imbtn_next.setClickable(true);
			imbtn_next.setVisibility(View.VISIBLE);
		} else {
			imbtn_next.setClickable(false);
			imbtn_next.setVisibility(View.GONE);
		}
		
		// Each display starts with the resistance row visible; setBatteryTestResult hides it again
		// when the resistance string is empty.
		batteryResistanceValue.setVisibility(View.VISIBLE);
		// Must come before setBatteryTestResult, which reads this field for the resistance and,
		// through computeSoh, the CCA.
		batteryTestResultDTO = batteryTestActivity1.getmBatteryTestResultDTO();
		
		setBatteryTestResult();

	}

}
