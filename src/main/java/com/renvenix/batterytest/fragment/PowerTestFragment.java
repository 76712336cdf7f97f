/*
 * Runs the charging-system and diode test screen, driven by RefreshVoltage events from RxBus that
 * init() subscribes to once the activity exists. Each event type picks an action: 0 shows the live
 * voltage, 4 shows the millivolt drop and can request the final result, 2 shows the testing state,
 * 5 caches the charge voltage in haspower, and 3 renders the result from the activity's result
 * DTO. Every onResume shows a tips dialog, and confirming it opens the device if needed and sends
 * the charge-voltage command. The fragment shares the activity's finished flag and the static
 * currentFragment tag, and onDestroyView undoes what init() registered.
 */
package com.renvenix.batterytest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.base.BaseFragment;
import com.renvenix.batterytest.listener.OnKeyDownListenter;
import com.renvenix.batterytest.utils.CommonDialog;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.Constant;
import com.renvenix.batterytest.utils.RefreshVoltage;
import com.renvenix.batterytest.utils.RxBus;

import rx.Subscription;
import rx.functions.Action1;

public class PowerTestFragment extends BaseFragment implements
		View.OnClickListener, OnKeyDownListenter {
	private static final String TAG = "PowerTestFragment";
	/**
	 * rxbus holds the only subscription that is made; it stays active until onDestroyView, so
	 * handlers may run while the fragment is detached.
	 */
	private Subscription rxbus, rxbusPowerTest;
	private Button btn_main, btn_next, btn_sure;
	private ImageView chart;
	private TextView tv_v, tv_yz, tv_three, tv_three_mv, tv_four, tv_more;
	private FrameLayout frl_rotation;
	private LinearLayout linear_conetnt, linear_result;
	/**
	 * haspower is the charge voltage cached on a type 5 event and compared later on type 3; mV is
	 * the last millivolt reading from a type 4 event, reused on type 3.
	 */
	private float haspower, mV;
	private float currentVoltage;

	private long mTimes = 0;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	/**
	 * Registers this fragment as the activity's key callback, then subscribes to RefreshVoltage
	 * events and dispatches on their type.
	 */
	private void init() {
		((BatteryTestActivity) getActivity()).setOnAcitivityCallback(this);
		rxbus = RxBus.getInstance().toObserverable(RefreshVoltage.class)
				.subscribe(new Action1<RefreshVoltage>() {

					@Override
					public void call(RefreshVoltage refreshVoltage) {
						if (refreshVoltage.getType() == 0) {
							// The voltage is stored even when the fragment is not added; only the
							// view update is skipped.
							currentVoltage = refreshVoltage.getCurrentVoltage();
							if (isAdded()) {
								updateVoltage(refreshVoltage.getCurrentVoltage());
							}
						} else if (refreshVoltage.getType() == 1) {
							// nothing to show for type 1
						} else if (refreshVoltage.getType() == 2) {
							// Views are touched only while the fragment is added, because the
							// subscription outlives the visible screen until onDestroyView.
							if (isAdded()) {
								linear_conetnt.setVisibility(View.GONE);
								tv_three.setVisibility(View.VISIBLE);
								frl_rotation.setVisibility(View.VISIBLE);
								tv_three.setText(R.string.test_ing);
								chart.setVisibility(View.GONE);
								tv_three_mv.setVisibility(View.GONE);
							}
						} else if (refreshVoltage.getType() == 3) {
							if (isAdded()) {
								tv_more.setVisibility(View.VISIBLE);
								linear_result.setVisibility(View.VISIBLE);
								linear_conetnt.setVisibility(View.GONE);
								tv_three_mv.setVisibility(View.GONE);
								chart.setVisibility(View.GONE);
								tv_three.setVisibility(View.VISIBLE);
								frl_rotation.setVisibility(View.GONE);
								tv_three.setText(R.string.charge_v_nomal);
								String chargeStatus = null;
								boolean isOK = true;
								// Only CHARGE_STATE_NORMAL counts as OK; high, low, unknown and
								// any other value all make the voltage text show as not OK.
								switch (batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeSystemState()) {
									case Constant.CHARGE_STATE_NORMAL:
										chargeStatus = getResources().getString(R.string.str_chargeStatus_normal);
										isOK = true;
										break;
									case Constant.CHARGE_STATE_HIGH:
										chargeStatus = getResources().getString(R.string.str_chargeStatus_hight);
										isOK = false;
										break;
									case Constant.CHARGE_STATE_LOW:
										chargeStatus = getResources().getString(R.string.str_chargeStatus_low);
										isOK = false;
										break;
									case Constant.CHARGE_STATE_UNKNOWN:
										chargeStatus = getResources().getString(R.string.str_chargeStatus_unknow);
										isOK = false;
										break;
									default:
										chargeStatus = getResources().getString(R.string.str_chargeStatus_unknow);
										isOK = false;
										break;
								}
								tv_three.setText(chargeStatus);
								tv_v.setText(chargeStatus + "("
										+ CommonTools.setFloatDecimalNumbers(batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage(), 2) + "V" + ")");
								CommonTools.setTextViewColor(isOK, tv_v);
								// Example: with a cached haspower of 14.5 and a charge voltage of
								// 14.0, the shown value is 14.0 - 0.2 = 13.8V, and a negative
								// result shows as "0V". With haspower at 13.0 instead, 13.0V is
								// shown.
								if (haspower >= batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage()) {
									float f = CommonTools
											.setFloatDecimalNumbers(batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage(), 2) - (float) 0.2;
									if (f < 0)
										tv_yz.setText("0" + "V");
									else {
										tv_yz.setText(CommonTools.setFloatDecimalNumbers(f,2)
												+ "V");
									}

								} else {
									float f = CommonTools.setFloatDecimalNumbers(
											haspower, 2);
									tv_yz.setText(f + "V");
								}
								// A shown value of "0.0V" is replaced by charge voltage minus 0.2,
								// with no floor at 0.
								if (tv_yz.getText().toString().equals("0.0V")) {
									float f = CommonTools
											.setFloatDecimalNumbers(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()
													.getBatteryChargeVoltage(), 2)
											- (float) 0.2;
									tv_yz.setText(CommonTools
											.setFloatDecimalNumbers(f, 2) + "V");
								}
								String diodeStatus = null;
								// An empty or blank diode state means unknown; otherwise the
								// string is parsed as an integer code, where 0 is the only OK
								// value and 1, 2, 3 and others map to high, low and unknown texts.
								if (batteryTestActivity.getmChargeAndEngineStartTestResultDTO().getmBatteryDiadeState().trim()
										.equalsIgnoreCase("")) {
									diodeStatus = getResources().getString(
											R.string.str_diodeStatus_unknow);
									isOK = false;
								} else {
									switch (Integer.valueOf(batteryTestActivity.getmChargeAndEngineStartTestResultDTO()
											.getmBatteryDiadeState())) {
										case 0:
											diodeStatus = getResources()
													.getString(
															R.string.str_diodeStatus_normal);
											isOK = true;
											break;
										case 1:
											diodeStatus = getResources()
													.getString(
															R.string.str_diodeStatus_hight);
											isOK = false;
											break;
										case 2:
											diodeStatus = getResources()
													.getString(
															R.string.str_diodeStatus_low);
											isOK = false;
											break;
										case 3:
											diodeStatus = getResources()
													.getString(
															R.string.str_diodeStatus_unknow);
											isOK = false;
											break;
										default:
											diodeStatus = getResources()
													.getString(
															R.string.str_diodeStatus_unknow);
											isOK = false;
											break;
									}
								}
								tv_four.setVisibility(View.VISIBLE);
								// The drop is shown in whole millivolts by multiplying the rounded
								// mV value by 100 and truncating to int, the same conversion as in
								// updateVoltagemV.
								tv_four.setText(diodeStatus
										+ "("
										+ (int) (CommonTools
										.setFloatDecimalNumbers(mV,2) * 100)
										+ "mV" + ")");
								CommonTools.setTextViewColor(isOK, tv_four);
							}

						} else if (refreshVoltage.getType() == 4) {
							if (isAdded()) {
								mV = refreshVoltage.getCurrentVoltage();
								updateVoltagemV(mV);
							}

						} else if (refreshVoltage.getType() == 5) {
							try {
								// Reading the DTO is wrapped in try/catch, so a failure leaves
								// haspower at its previous value.
								if (batteryTestActivity.getmChargeAndEngineStartTestResultDTO() != null) {
									haspower = batteryTestActivity
											.getmChargeAndEngineStartTestResultDTO()
											.getBatteryChargeVoltage();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 显示信息对话框<br/>
	 */
	private void showInfoDialog() {
		// Tips dialog: "yes" dismisses it and starts the test through initData; "no" does nothing
		// and the dialog stays open.
		final CommonDialog commonDialog = new CommonDialog(batteryTestActivity);
		commonDialog.initData(getString(R.string.battery_power_tips));
		commonDialog.setYesOnclickListener(new CommonDialog.onYesOnclickListener() {

			@Override
			public void onYesClick() {
				commonDialog.dismiss();
				initData();
			}

			@Override
			public void onNoClick() {
			}
		});
		commonDialog.show();
	}

	private void initData() {
		// open the device if it is not open yet
		int ret = batteryTestActivity.getBatteryTestprotocolManage().isOpen()?0:batteryTestActivity.getBatteryTestprotocolManage().openDevice();
		Log.d("yhx", "openDevice="+ret);
		// The tag and the cleared finished flag are set before the charge-voltage command is sent.
		BatteryTestActivity.currentFragment = TAG;
		batteryTestActivity.setFinished(false);
		batteryTestActivity.sendCommand(Constant.BATTERYTEST_GET_CHARGE_VOLTAGE);

	}

	@Override
	public void onResume() {
		// The tips dialog is shown on every resume, so returning to this screen asks again before
		// the test restarts.
		super.onResume();
		/**
		 * 显示信息对话框
		 *
		 */
		showInfoDialog();

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showWaitingDialog() {
	}

	@Override
	public View onCreateFragmentView(LayoutInflater inflater,
									 ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout is attached by the caller.
		View view = inflater.inflate(R.layout.on_load_fragment, null);
		btn_main = (Button) view.findViewById(R.id.btn_main);
		chart = (ImageView) view.findViewById(R.id.chart);
		btn_next = (Button) view.findViewById(R.id.btn_next);
		linear_conetnt = (LinearLayout) view.findViewById(R.id.linear_conetnt);
		btn_sure = (Button) view.findViewById(R.id.btn_sure);
		linear_result = (LinearLayout)view.findViewById(R.id.linear_result);
		tv_v = (TextView) view.findViewById(R.id.tv_v);
		tv_yz = (TextView) view.findViewById(R.id.tv_yz);
		tv_three = (TextView) view.findViewById(R.id.tv_three);
		tv_three_mv = (TextView) view.findViewById(R.id.tv_three_mv); // 以毫伏为单位的压降
		tv_four = (TextView) view.findViewById(R.id.tv_four);
		frl_rotation = (FrameLayout) view.findViewById(R.id.frl_rotation);
		tv_more = (TextView) view.findViewById(R.id.tv_more);

		btn_main.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_more.setOnClickListener(this);

		// Glide loads the drawable into chart, which stays visible until the test moves to the
		// next step.
		Glide.with(batteryTestActivity).load(R.drawable.wenbo).into(chart);
		// mTimes is reset each time the view is created.
		mTimes = 0;
		showWaitingDialog();
		return view;
	}

	/**
	 * Shows the voltage with two decimals in tv_three. The "diode" label is added only while the
	 * fragment is added, because getString needs an attached fragment; otherwise only the number
	 * is shown. Exceptions are caught and printed.
	 */
	public void updateVoltage(float voltage) {
		Log.d("yhx", "updateVoltage enter,voltage=" + voltage);
		try {
			tv_three.setVisibility(View.VISIBLE);
			if (isAdded()) {
				tv_three.setText(getString(R.string.diode) + ":"
						+ CommonTools.setFloatDecimalNumbers(voltage, 2) + "V" + "    ");
			} else
				tv_three.setText(CommonTools.setFloatDecimalNumbers(voltage, 2) + "V" + "    ");
			tv_three.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * tv_three_mv is hidden once the activity reports finished, so late readings do not reappear
	 * after the test moves on.
	 */
	public void updateVoltagemV(float mV) {
		if (batteryTestActivity.isFinished()) {
			tv_three_mv.setVisibility(View.GONE);
		} else {
			tv_three_mv.setVisibility(View.VISIBLE);
		}
		int i = (int) (CommonTools.setFloatDecimalNumbers(mV, 2) * 100);
		tv_three_mv.setText(i + "mV");
		tv_three_mv.invalidate();
		// Example: a reading that converts to 3 or 4 mV only shows btn_next, which lets the user
		// skip ahead by hand. At 5 mV or more the result command is also sent automatically.
		if (i >= 3) {
			btn_next.setVisibility(View.VISIBLE);
		}
		if (i >= 5) {
			// This tag marks the result request made by the automatic path; btn_sure sets a
			// different tag before sending the same command.
			BatteryTestActivity.currentFragment = "PowerTestFragmenthas";
			batteryTestActivity
					.sendCommand(Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT);

			// After 2000 ms, the same view switch as btn_next runs and the finished flag is set,
			// which also hides later mV readings.
			tv_three_mv.postDelayed(new Runnable() {

				@Override
				public void run() {
					frl_rotation.setVisibility(View.VISIBLE);
					btn_next.setVisibility(View.GONE);
					chart.setVisibility(View.GONE);
					batteryTestActivity.setFinished(true);
					linear_conetnt.setVisibility(View.VISIBLE);
					tv_three.setVisibility(View.GONE);
					tv_three_mv.setVisibility(View.GONE);
				}

			}, 2000);

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_main:
				// Reset sequence, shared with onKeyDown: show the reset dialog, mark the protocol
				// manager as resetting, post message 2 to handlerReset after 1000 ms, then go to
				// HomePageFragment.
				batteryTestActivity.showDialogs(getString(R.string.reset));
				batteryTestActivity.getBatteryTestprotocolManage().setResetState(true);
				batteryTestActivity.handlerReset.sendEmptyMessageDelayed(2, 1000);
				replaceFragment(HomePageFragment.class.getName());
				break;
			case R.id.btn_next:
				// Moves from the live-reading view to the content view and marks the activity
				// finished.
				frl_rotation.setVisibility(View.VISIBLE);
				btn_next.setVisibility(View.GONE);
				chart.setVisibility(View.GONE);
				batteryTestActivity.setFinished(true);
				linear_conetnt.setVisibility(View.VISIBLE);
				tv_three.setVisibility(View.GONE);
				tv_three_mv.setVisibility(View.GONE);
				break;
			case R.id.btn_sure:
				// Requests the combined result under the "nopower" tag and shows the testing text
				// until a type 3 event fills in the results.
				BatteryTestActivity.currentFragment = "PowerTestFragmentnopower";
				batteryTestActivity.sendCommand(Constant.BATTERYTEST_GET_CHARGE_AND_LAUNCH_TEST_RESULT);
				linear_conetnt.setVisibility(View.GONE);
				tv_three_mv.setVisibility(View.GONE);
				tv_three.setVisibility(View.VISIBLE);
				tv_three.setText(R.string.test_ing);
				break;
			case R.id.tv_more:
				// Shows an information dialog that only dismisses itself.
				final CommonDialog commonDialog = new CommonDialog(batteryTestActivity);
				commonDialog.initData(getString(R.string.battery_has_power1));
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
				break;
			default:
				break;

		}

	}

	/**
	 * Converts dp to pixels using the context's display metrics and truncates the result to int.
	 */
	private int dip2px(Context context, float f) {
		DisplayMetrics dis = context.getResources().getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f,
				dis);
		return px;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 重置
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back key down runs the same reset sequence as btn_main and returns true to consume
			// the event; any other key returns false so the activity handles it.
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
		// Pairs with setOnAcitivityCallback and the subscription in init().
		batteryTestActivity.removeCallbackListener();
		rxbus.unsubscribe();
		// Leaving the screen ends the command 14 polling loop.
		batteryTestActivity.setFinished(true);
	}
}
