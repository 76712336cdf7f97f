/*
 * Drives the battery health test through the screens from the home icon to the result, against the
 * mock tester. Each run waits on the looper and the clock with waitFor, because the mock answers
 * in real time. One run uses an AGM battery with a CCA rating typed by hand. The other uses a
 * normal battery with a JIS code chosen from the grid, then goes home and starts again.
 */
package com.renvenix.batterytest.fragment;

import android.widget.EditText;
import android.widget.GridView;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.renvenix.batterytest.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BatteryHealthTest {

	/** Home icon to the standard list: battery type, the tips, the floating-charge check. */
	static void toStandardChoice(BatteryTestActivity activity, int batteryType) throws Exception {
		openFromHome(activity, "BATTERY HEALTH TEST");
		assertTrue(showing(activity, StandardFragment.class));
		// The tips dialog has to be confirmed before the battery type buttons can be pressed.
		confirmDialog();
		click(activity.findViewById(batteryType));
		click(activity.findViewById(R.id.bt_next));
		// The floating-charge check talks to the mock tester, so the standard list is waited for,
		// for up to 30 s, instead of being expected at once.
		waitFor("the standard list", () -> showing(activity, StandardChooseFragment.class), 30000);
	}

	@Test
	public void agmCcaRunShowsTheMockReading() throws Exception {
		BatteryTestActivity activity = launch();
		toStandardChoice(activity, R.id.btn_batteryagm);
		click(activity.findViewById(R.id.click_linear1));
		click(activity.findViewById(R.id.bt_next));
		assertTrue(showing(activity, CapacitySetFragment.class));
		((EditText) activity.findViewById(R.id.textView_values)).setText("600");
		click(activity.findViewById(R.id.button_next));
		waitFor("the result", () -> showing(activity, StandardResultFragment.class), 30000);

		assertEquals("Replace the battery", text(activity, R.id.tv_result));
		assertEquals("12.64V", text(activity, R.id.tv_result_v));
		// The mock's 515 A shows as 425.39 A for an AGM battery, the same AGM scaling that
		// ReportsTest checks against the 515 it saves.
		assertEquals("425.39A", text(activity, R.id.tv_result_ele));
		assertEquals("5.37mΩ", text(activity, R.id.tv_result_res));
		// Health is the squared ratio of shown CCA to rating: (425.39 / 600)² ≈ 0.503, shown as
		// 50%.
		assertEquals("50%", text(activity, R.id.tv_result_life));
		assertEquals("100%", text(activity, R.id.tv_result_power));
		assertEquals("International Battery Council (CCA)", text(activity, R.id.tv_result_rule));
		assertEquals("600CCA", text(activity, R.id.tv_result_rate));
	}

	@Test
	public void jisRunRatesByTheTableAndHomeLeavesTheAppReady() throws Exception {
		BatteryTestActivity activity = launch();
		toStandardChoice(activity, R.id.btn_batterynor);
		click(activity.findViewById(R.id.click_linear5));
		click(activity.findViewById(R.id.bt_next));
		assertTrue(showing(activity, StandardChooseItemFragment.class));
		click(activity.findViewById(R.id.bt_next));
		// Next with nothing chosen must stay on the list and only toast.
		assertEquals("Choose a value first", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) activity.findViewById(R.id.main_gridview);
		// Position 20 of the grid is the 65B24 entry; the capacity table in BatteryResultRulesTest
		// stores that same index for 65B24.
		grid.performItemClick(null, 20, 20);
		click(activity.findViewById(R.id.bt_next));
		waitFor("the result", () -> showing(activity, StandardResultFragment.class), 30000);
		assertEquals("Japan (JIS)", text(activity, R.id.tv_result_rule));
		assertEquals("65B24", text(activity, R.id.tv_result_rate));
		// 515 A against the table's 425 A for 65B24; a code missing from the table gives 0%.
		assertEquals("100%", text(activity, R.id.tv_result_life));

		click(activity.findViewById(R.id.bt_home));
		// Home first shows a dialog while the tester is reset. The test waits for that dialog to
		// close before it checks that the reset state is cleared and that a second run can start.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor("the reset", () -> !ShadowDialog.getLatestDialog().isShowing(), 30000);
		assertTrue(showing(activity, HomePageFragment.class));
		assertFalse(activity.getBatteryTestprotocolManage().isResetState());
		toStandardChoice(activity, R.id.btn_batterynor);
	}
}
