/*
 * Runs the launch and charge system tests against the mock tester. It checks the figures each run
 * shows, that the launch screen ignores events once left, and that the charge readings stop when
 * the run moves on or the screen is left. startFromHome opens a home icon and confirms its dialog,
 * and each run then polls with waitFor because the mock answers in real time.
 */
package com.renvenix.batterytest.fragment;

import android.view.View;
import android.widget.TextView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.utils.RefreshEngine;
import com.renvenix.batterytest.utils.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.renvenix.batterytest.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndChargeTest {

	/**
	 * Only VISIBLE counts as visible; INVISIBLE and GONE do not.
	 */
	private static boolean visible(BatteryTestActivity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static void startFromHome(BatteryTestActivity activity, String icon) {
		openFromHome(activity, icon);
		confirmDialog();
	}

	@Test
	public void launchRunShowsVoltageTimeAndState() throws Exception {
		BatteryTestActivity activity = launch();
		startFromHome(activity, "LAUNCH SYSTEM TEST");
		// tv_v becomes visible only once the launch result is in, so its visibility marks the end
		// of the run.
		waitFor("the launch result", () -> visible(activity, R.id.tv_v), 30000);
		assertEquals("10.23V", text(activity, R.id.edit_v));
		assertEquals("457ms", text(activity, R.id.edit_time));
		assertEquals("Normal", text(activity, R.id.tv_three));
		assertEquals("Launch test finished", text(activity, R.id.tv_v));
	}

	@Test
	public void leftLaunchScreenTakesNoMoreEvents() {
		BatteryTestActivity activity = launch();
		startFromHome(activity, "LAUNCH SYSTEM TEST");
		TextView prompt = (TextView) activity.findViewById(R.id.tv_three);
		click(activity.findViewById(R.id.btn_main));
		assertTrue(showing(activity, HomePageFragment.class));
		String left = prompt.getText().toString();
		// An engine event posted after leaving must leave the old prompt unchanged, showing that
		// the left screen no longer takes events.
		RxBus.getInstance().post(new RefreshEngine(true, 1));
		assertEquals(left, prompt.getText().toString());
	}

	@Test
	public void chargeRunShowsRippleOffersNextAndEndsWithTheChargeVoltage() throws Exception {
		BatteryTestActivity activity = launch();
		startFromHome(activity, "CHARGE SYSTEM TEST");
		waitFor("a reading", () -> text(activity, R.id.tv_three).startsWith("Voltage:"), 30000);
		String first = text(activity, R.id.tv_three);
		// A second, different reading shows that readings keep coming, not just one.
		waitFor("another reading", () -> !text(activity, R.id.tv_three).equals(first), 30000);
		// The Next button may take longer to appear than a single reading, hence the 60 s limit.
		waitFor("the Next button", () -> visible(activity, R.id.btn_next), 60000);
		assertEquals("3mV", text(activity, R.id.tv_three_mv));

		click(activity.findViewById(R.id.btn_next));
		// isFinished is the activity's own flag for the readings having ended; pressing Next sets
		// it.
		assertTrue(activity.isFinished());
		assertTrue(visible(activity, R.id.linear_conetnt));
		click(activity.findViewById(R.id.btn_sure));
		// Confirming with btn_sure starts the final charge check, whose result panel is waited
		// for.
		waitFor("the charge result", () -> visible(activity, R.id.linear_result), 30000);
		assertEquals("Normal", text(activity, R.id.tv_three));
		assertEquals("Normal(14.42V)", text(activity, R.id.tv_v));
		assertEquals("14.22V", text(activity, R.id.tv_yz));
		assertEquals("Ripple too high(3mV)", text(activity, R.id.tv_four));
		// The charge voltage shown, 14.42 V, is also kept in the activity's result object for the
		// report.
		assertEquals(14.42f, activity.getmChargeAndEngineStartTestResultDTO().getBatteryChargeVoltage(), 0.001f);
	}

	@Test
	public void leavingTheChargeScreenEndsTheReadings() throws Exception {
		BatteryTestActivity activity = launch();
		startFromHome(activity, "CHARGE SYSTEM TEST");
		waitFor("a reading", () -> text(activity, R.id.tv_three).startsWith("Voltage:"), 30000);
		// While readings are arriving the flag is still false; going home must set it.
		assertFalse(activity.isFinished());
		click(activity.findViewById(R.id.btn_main));
		assertTrue(showing(activity, HomePageFragment.class));
		assertTrue(activity.isFinished());
	}
}
