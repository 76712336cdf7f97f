/*
 * Shows the combined charging-and-starting result. The battery rows come from the application's
 * shared BatteryTestResult, which BatteryTestResultView fills. The charge, diode, starting-voltage
 * and SOC rows come from the activity's ChargeAndEngineStartTestResultDTO. init runs both fill
 * methods in that order and then uses the activity's version string to decide whether the voltage
 * wave button appears. The back button asks the protocol manager to reset, and the wave button
 * clears the activity's finished flag and requests charge voltage data.
 */
package com.renvenix.batterytest.unused;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.DeviceLog;
import com.renvenix.framework.view.CustomizeToast;
import com.renvenix.framework.view.LongPressTipsImageView;

import java.util.Locale;

public class ChargeAndLaunchTestResultView extends LinearLayout{
	private TextView chargingVoltage,startingVoltage,batteryStatus,title;
	private TextView batteryVolgate,batteryAmpere,batteryReference,batteryResistance,batteryDiadeStatus;
	private TextView txtSoc;
	private LongPressTipsImageView imbtn_testagain,imbtn_next,imbtn_back,imbtn_voltagewave;
	private Context mContext;
	private TextView chargingVoltageTestResult,startingVoltageTestResult;
	private BatteryTestActivity1 batteryTestActivity1;
	private BatteryTestApplication batteryTestApplication;

	private static final  String  TAG="ChargeAndLaunchTestResultView";
	public ChargeAndLaunchTestResultView(Context context) {
		this(context,null);
	}
	
	public ChargeAndLaunchTestResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The cast requires the context to be a BatteryTestActivity1, otherwise ClassCastException
		// is thrown here.
		batteryTestActivity1=(BatteryTestActivity1) context;
		batteryTestApplication=(BatteryTestApplication) batteryTestActivity1.getApplication();
		LayoutInflater.from(mContext).inflate(R.layout.charge_and_launch_test_result_view, this);
	}
	@Override
	protected void onFinishInflate() {
		title=(TextView) findViewById(R.id.id_results_title);
		title.setText(R.string.title_charge_and_start_test);
		batteryVolgate=(TextView) findViewById(R.id.textView_baterryVoltate);	
		batteryAmpere=(TextView) findViewById(R.id.textView_batteryCCA);		
		batteryReference=(TextView) findViewById(R.id.textView_batteryRated);
		batteryResistance=(TextView) findViewById(R.id.textView_resistance);
		chargingVoltage=(TextView) findViewById(R.id.textView_chargeVoltage);
		startingVoltage=(TextView) findViewById(R.id.textView_startvoltage);	
		batteryStatus=(TextView) findViewById(R.id.textView_batterystate);	
		batteryDiadeStatus=(TextView) findViewById(R.id.textView_diode_state);
		txtSoc= (TextView) findViewById(R.id.textView_soc);
		
		chargingVoltageTestResult=(TextView) findViewById(R.id.textView_chargestate);
		startingVoltageTestResult=(TextView) findViewById(R.id.textView_startstate);
		// Both result labels start red until setChargeAndLaunchTestResult passes each to
		// CommonTools.setTextViewColor with its own state flag.
		chargingVoltageTestResult.setTextColor(Color.RED);
		startingVoltageTestResult.setTextColor(Color.RED);
		
		imbtn_next=(LongPressTipsImageView) findViewById(R.id.imageButton_launchTest);
		imbtn_testagain=(LongPressTipsImageView) findViewById(R.id.imageButton_testagain);
		imbtn_back=(LongPressTipsImageView) findViewById(R.id.imageButton_result_back);
		imbtn_voltagewave=(LongPressTipsImageView) findViewById(R.id.imageButton_voltage_wave);
		// This view offers no next or retry action, so both buttons are hidden once at inflation
		// and nothing here shows them again.
		imbtn_next.setVisibility(View.GONE);
		imbtn_testagain.setVisibility(View.GONE);

		imbtn_back.setTipsText(getResources().getString(R.string.reset));
		 imbtn_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				batteryTestActivity1.getBatteryTestprotocolManage().setResetState(true);		
			}
		});
		 
		 
		 imbtn_voltagewave.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the activity's finished flag before asking the device for charge
					// voltage data.
					batteryTestActivity1.setFinished(false);
					batteryTestActivity1.sendCommand(Constant.BATTERYTEST_GET_CHARGE_VOLTAGE);
				}
			});
		 
	}
	
	public void setBatteryTestResult(){
		 // Battery values come from the shared result rather than a DTO, so this shows what
		 // BatteryTestResultView last stored; a null result only shows a toast and leaves the rows
		 // as they were.
		 BatteryTestApplication.BatteryTestResult bResult = batteryTestApplication.getBatteryTestResult();		
		 if(null == bResult){
			 CustomizeToast.makeText(mContext, R.string.str_get_battery_test_result_failed, Toast.LENGTH_SHORT).show();
			 return;
		 }
		 byte thisbatteryState =bResult.getBatteryState();
		 String state_Str="";
		 boolean status_Color_flag=false;
		 // Same mapping as the single battery view: only NORMAL sets the colour flag, and an
		 // unmatched byte leaves an empty label.
		 switch (thisbatteryState) {
		 case Constant.BATTERY_STATE_NORMAL:
			 state_Str= getResources().getString(R.string.str_batterystate_normal);
			 status_Color_flag=true;
			 break;
		 case Constant.BATTERY_STATE_REPLACE:
			 state_Str= getResources().getString(R.string.str_batterystate_replace);
			 status_Color_flag=false;
			 break;
		 case Constant.BATTERY_STATE_RECHARGE:
			 state_Str= getResources().getString(R.string.str_batterystate_recharge);
			 status_Color_flag=false;
			 break;
		 case Constant.BATTERY_STATE_RETEST:
			 state_Str= getResources().getString(R.string.str_batterystate_retest);
			 status_Color_flag=false;
			 break;
		 case Constant.BATTERY_STATE_BAD:
			 state_Str= getResources().getString(R.string.str_batterystate_bad);
			 status_Color_flag=false;
			 break;
		 case Constant.BATTERY_STATE_UNKNOWN:
			 state_Str= getResources().getString(R.string.str_batterystate_unknown);
			 status_Color_flag=false;
			 break;
		 
		 }
		 batteryStatus.setText(state_Str);
		 CommonTools.setTextViewColor(status_Color_flag, batteryStatus);

		 // 电压
		 float value_BatteryVolgate= CommonTools.setFloatDecimalNumbers(bResult.getBatteryVoltage(), 2);
		 String str_BatteryVolgate=value_BatteryVolgate+"";
		 batteryVolgate.setText(mContext.getString(R.string.str_values_baterryVoltate)+str_BatteryVolgate+"V");
		 
		
		 
		 float value_BatteryCCA= CommonTools.setFloatDecimalNumbers(bResult.getBatteryCCA(), 2);
		 
		 String str_BatteryCCA=value_BatteryCCA+"";
		 batteryAmpere.setText(mContext.getString(R.string.str_values_batteryCCA)+str_BatteryCCA+"A");
		 
		 // The stored reference is already built, e.g. 500A(CCA), so it is appended unchanged.
		 String str_batteryReference=bResult.getmBatteryReference();
		 batteryReference.setText(mContext.getString(R.string.str_values_batteryRated)+str_batteryReference);

		// The resistance was stored as the raw string, so it is hidden when empty and otherwise
		// parsed with Float.valueOf and shown with the ohm unit.
		String strbatteryResistanceValue=bResult.getmBatteryResistance();
		if(TextUtils.isEmpty(strbatteryResistanceValue)){

			batteryResistance.setVisibility(View.GONE);
		}else{
			batteryResistance.setVisibility(View.VISIBLE);
			
			float value_strbatteryResistanceValue = CommonTools.setFloatDecimalNumbers(Float.valueOf(strbatteryResistanceValue), 2);

			batteryResistance.setText(mContext.getString(R.string.str_battery_resistance)
					+value_strbatteryResistanceValue+"m"+"\u03A9");		
		}
		

	}
	
	
	public void setChargeAndLaunchTestResult(){
		
		// Reads the charge-and-start DTO from the activity; every row below dereferences it.
		BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO chargeAndEngineStartTestResultDTO=batteryTestActivity1.getmChargeAndEngineStartTestResultDTO();

		Log.d("yhx","chargeAndEngineStartTestResultDTO="+chargeAndEngineStartTestResultDTO);

		byte thisbatteryChargeSystemState= chargeAndEngineStartTestResultDTO.getBatteryChargeSystemState();
		String state_Str="";
		boolean status_Color_flag=false;
		// Unlike the battery state, every byte gets a label here, because unknown values fall to
		// the default unknown text.
		switch (thisbatteryChargeSystemState) {
		case Constant.CHARGE_STATE_NORMAL:
			state_Str= getResources().getString(R.string.str_chargeStatus_normal);
			status_Color_flag=true;
			break;
		case Constant.CHARGE_STATE_HIGH:
			state_Str= getResources().getString(R.string.str_chargeStatus_hight);
			status_Color_flag=false;
			break;
		case Constant.CHARGE_STATE_LOW:
			state_Str= getResources().getString(R.string.str_chargeStatus_low);
			status_Color_flag=false;
			break;
		case Constant.CHARGE_STATE_UNKNOWN:
			state_Str= getResources().getString(R.string.str_chargeStatus_unknow);
			status_Color_flag=false;
			break;
		default:
			state_Str= getResources().getString(R.string.str_chargeStatus_unknow);
			status_Color_flag=false;
			break;
		}
		chargingVoltageTestResult.setText(state_Str);
		CommonTools.setTextViewColor(status_Color_flag, chargingVoltageTestResult);
		
		String mBatteryDiadeState=chargeAndEngineStartTestResultDTO.getmBatteryDiadeState();
		// The diode state arrives as a string: empty hides the row, otherwise Integer.valueOf
		// parses it, so it must be a decimal integer; 0, 1 and 2 pick the normal, high and low
		// strings, and 3 or any other number picks unknown.
		if(TextUtils.isEmpty(mBatteryDiadeState)){
			batteryDiadeStatus.setVisibility(View.GONE);
		}else{
			batteryDiadeStatus.setVisibility(View.VISIBLE);
			
			switch (Integer.valueOf(mBatteryDiadeState)) {
			case 0:
				state_Str= getResources().getString(R.string.str_diodeStatus_normal);
				status_Color_flag=true;
				break;
			case 1:
				state_Str= getResources().getString(R.string.str_diodeStatus_hight);
				status_Color_flag=false;
				break;
			case 2:
				state_Str= getResources().getString(R.string.str_diodeStatus_low);
				status_Color_flag=false;
				break;
			case 3:
				state_Str= getResources().getString(R.string.str_diodeStatus_unknow);
				status_Color_flag=false;
				break;
			default:
				state_Str= getResources().getString(R.string.str_diodeStatus_unknow);
				status_Color_flag=false;
				break;
			}
			
			batteryDiadeStatus.setText(state_Str);
			CommonTools.setTextViewColor(status_Color_flag, batteryDiadeStatus);
		}
		
		
		
		// state_Str and status_Color_flag are reused from the blocks above; every branch of this
		// switch assigns both, so no earlier value carries over.
		byte thisbatteryAmperage =chargeAndEngineStartTestResultDTO.getBatteryEngineSystemState();
		switch (thisbatteryAmperage) {
		case Constant.LAUNCH_STATE_NORMAL:
			state_Str= getResources().getString(R.string.str_launchStatus_normal);
			status_Color_flag=true;
			break;
		case Constant.LAUNCH_STATE_HIGH:
			state_Str= getResources().getString(R.string.str_launchStatus_hight);
			status_Color_flag=false;
			break;
		case Constant.LAUNCH_STATE_LOW:
			state_Str= getResources().getString(R.string.str_launchStatus_low);
			status_Color_flag=false;
			break;
		case Constant.LAUNCH_STATE_UNKNOWN:
			state_Str= getResources().getString(R.string.str_launchStatus_unknow);
			status_Color_flag=false;
			break;
		default:
			state_Str= getResources().getString(R.string.str_launchStatus_unknow);
			status_Color_flag=false;
			break;
		}
		startingVoltageTestResult.setText(state_Str);
		CommonTools.setTextViewColor(status_Color_flag, startingVoltageTestResult);
		
		// Each voltage goes through CommonTools.setFloatDecimalNumbers with 2 before being shown
		// with V, and the log records the values as displayed.
		float chargeVoltage= chargeAndEngineStartTestResultDTO.getBatteryChargeVoltage();
		chargeVoltage= CommonTools.setFloatDecimalNumbers(chargeVoltage, 2);
		String str_chargeVoltage=chargeVoltage+"";
		chargingVoltage.setText(mContext.getString(R.string.str_values_chargevoltage)+str_chargeVoltage+"V");
		float startingVoltage_f= chargeAndEngineStartTestResultDTO.getBatteryEngineVoltage();
		startingVoltage_f=CommonTools.setFloatDecimalNumbers(startingVoltage_f, 2);
		String str_startvoltage=startingVoltage_f+"";
		startingVoltage.setText(mContext.getString(R.string.str_values_startvoltage)+str_startvoltage+"V");

		DeviceLog.d(TAG,"chargeVoltage="+chargeVoltage+",startingVol="+startingVoltage_f);
		
		 // As with SOH in the battery view, the SOC row is hidden when the default locale's
		 // country is CN.
		 if( Locale.getDefault().getCountry().equals("CN")){
			 txtSoc.setVisibility(View.GONE);
		 }else{
			 txtSoc.setVisibility(View.VISIBLE);
			 txtSoc.setText(mContext.getString(R.string.soc)+": "+computeSoc()+"%");
		 }
		
	}
	
	/**计算SOC值*/
	private int computeSoc(){
		
		// SOC maps charge voltage linearly from 12.00 V as 0 to 12.60 V as 100: 12.3 V gives 0.3 /
		// 0.6 * 100 = 50. The int cast truncates before the clamp, so 11.8 V gives 0 and 12.9 V
		// gives 150, clamped to 100.
		int result=(int) ((batteryTestActivity1.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage()-12.00f)/0.6f*100);
		
		Log.d("yhx","result1="+result);
		
		if(result <=0){
			result=0;
		}else if(result >= 100){
			result=100;
		}
		
		Log.d("yhx","result="+result);
		
		return result;		
	}
	
	
		public void init(){
			// Both fill methods run on every init, with the battery rows filled before the charge
			// rows.
			setBatteryTestResult();
			setChargeAndLaunchTestResult();

			String version=batteryTestActivity1.getVersion();
			Log.d("yhx","Charg.version="+version);
			// The wave button appears only for a version that, uppercased, starts with LAUNCH and
			// compares lexicographically at or above LAUNCH201801, e.g. LAUNCH201905; an empty
			// version hides it, and any other non-empty version keeps its current visibility.
			if(!TextUtils.isEmpty(version)){
				version=version.toUpperCase();
				if(version.startsWith("LAUNCH")){
					if(version.compareTo("LAUNCH201801") >=0){
						imbtn_voltagewave.setVisibility(View.VISIBLE);
					}
				}
			}else{
				imbtn_voltagewave.setVisibility(View.GONE);
			}

		}

}
