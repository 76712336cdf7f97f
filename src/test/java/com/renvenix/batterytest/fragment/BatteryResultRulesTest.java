/*
 * Checks the rules behind the battery result screen and the capacity screen, without running the
 * tester. showResult writes the battery type and rating into preferences, puts a result object
 * into the activity's private field, and then brings the result screen up. The other tests cover a
 * resumed test screen opening the result once, the closing of a failed reset's dialog, the JIS
 * table's layout and stored value, and the accepted range of a typed capacity.
 */
package com.renvenix.batterytest.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TableRow;

import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.batterytest.utils.RefreshBatteryResult;
import com.renvenix.batterytest.utils.RxBus;
import com.renvenix.batterytest.utils.TableLayoutView;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.framework.common.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import static com.renvenix.batterytest.AppTestSupport.*;
import static org.junit.Assert.*;

/**
 * The rules the battery result rests on, with a result put where the command thread puts it.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryResultRulesTest {

	private BatteryTestActivity activity;

	@Before
	public void setUp() {
		activity = launch();
		// The selected standard is set both through CommonTools and under the "selected_standard"
		// preference key, so readers of either see standard 1.
		CommonTools.setSelectedStandard(activity, 1);
		PreferencesManager.getInstance(activity).put("selected_standard", 1);
	}

	/**
	 * rated is stored under the standard's own preference name; -1 stands for "no rating saved",
	 * as the range test reads it back.
	 */
	private void showResult(String batteryName, int rated, float voltage, float cca) {
		PreferencesManager.getInstance(activity).put("battery_name", batteryName);
		PreferencesManager.getInstance(activity).put(CommonTools.getStandardName(1), rated);
		BatteryTestprotocolManage.BatteryTestResultDTO result = new BatteryTestprotocolManage.BatteryTestResultDTO();
		result.setBatteryVoltage(voltage);
		result.setBatteryCCA(cca);
		// The result object is placed where the command thread would put it, so the screens read
		// it as a real result.
		ReflectionHelpers.setField(activity, "mBatteryTestResultDTO", result);
		// Going to home first and only then to the result screen means each call builds a result
		// screen after the new values were stored.
		activity.replaceFragment(HomePageFragment.class.getName(), new Bundle(), false);
		idle();
		activity.replaceFragment(StandardResultFragment.class.getName(), new Bundle(), false);
		idle();
	}

	@Test
	public void agmTypesScaleTheCcaAndSohIsTheSquaredRatio() {
		showResult("battery_agm", 600, 12.3f, 600);
		// For AGM the CCA is scaled: 600 A shows as 495.6 A, a factor of 0.826, and health is
		// (495.6 / 600)² ≈ 0.682, shown as 68%.
		assertEquals("495.6A", text(activity, R.id.tv_result_ele));
		assertEquals("68%", text(activity, R.id.tv_result_life));
		assertEquals("50%", text(activity, R.id.tv_result_power));
		showResult("battery_agms", 600, 12.3f, 600);
		assertEquals("495.6A", text(activity, R.id.tv_result_ele));
		showResult("battery_efb", 600, 12.3f, 480);
		// EFB is not scaled: 480 shows as 480.0 A, and health is (480 / 600)² = 0.64, shown as
		// 64%.
		assertEquals("480.0A", text(activity, R.id.tv_result_ele));
		assertEquals("64%", text(activity, R.id.tv_result_life));
	}

	@Test
	public void sohAndSocStayWithinZeroAndAHundred() {
		showResult("battery_normal", 600, 13.5f, 900);
		// 900 against 600 gives a squared ratio of 2.25, which is capped at 100%. 13.5 V likewise
		// caps charge at 100%.
		assertEquals("100%", text(activity, R.id.tv_result_life));
		assertEquals("100%", text(activity, R.id.tv_result_power));
		showResult("battery_normal", 600, 11.2f, 0);
		// 0 A and 11.2 V both bottom out at 0% rather than going negative.
		assertEquals("0%", text(activity, R.id.tv_result_life));
		assertEquals("0%", text(activity, R.id.tv_result_power));
		// No rated value saved (-1) gives no health figure.
		showResult("battery_normal", -1, 12.3f, 600);
		assertEquals("0%", text(activity, R.id.tv_result_life));
	}

	@Test
	public void testScreenIgnoresOtherKeysAndOpensTheResultOnceAfterBeingResumedAgain() {
		PreferencesManager.getInstance(activity).put("battery_name", "battery_normal");
		ReflectionHelpers.setField(activity, "mBatteryTestResultDTO", new BatteryTestprotocolManage.BatteryTestResultDTO());
		activity.replaceFragment(StandardTestFragment.class.getName(), new Bundle(), false);
		idle();
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// A volume key on the test screen must not open the dialog that other keys may bring up.
		assertNull(ShadowDialog.getLatestDialog());
		controller.pause().resume();
		idle();
		// Only result screens created after the resume are counted, so exactly one event must open
		// exactly one screen.
		AtomicInteger results = countCreated(activity, StandardResultFragment.class);
		RxBus.getInstance().post(new RefreshBatteryResult(true));
		idle();
		assertEquals(1, results.get());
	}

	@Test
	public void failedResetClosesTheLoadingDialogWithItsToast() {
		activity.showDialogs("Reset");
		Dialog loading = ShadowDialog.getLatestDialog();
		// The loading dialog from showDialogs must close on this return code and give the failure
		// toast.
		activity.processWithCommandReturnCode(2, -3);
		assertFalse(loading.isShowing());
		assertEquals("Communication with the tester failed", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void jisCapacityIsTakenFromTheTableThatFitsTheScreen() {
		CommonTools.setSelectedStandard(activity, 3);
		PreferencesManager.getInstance(activity).put("selected_standard", 3);
		activity.replaceFragment(CapacitySetFragment.class.getName(), new Bundle(), false);
		idle();
		TableLayoutView table = (TableLayoutView) activity.findViewById(R.id.id_tableLayout);
		TableRow row = (TableRow) table.getChildAt(0);
		int itemWidth = (int) activity.getResources().getDimension(R.dimen.table_view_item_width);
		// The number of columns per row is chosen so that a full row of fixed-width cells fits
		// inside the display width.
		assertTrue(row.getChildCount() * itemWidth <= activity.getResources().getDisplayMetrics().widthPixels);

		click(findText(table, "65B24"));
		click(activity.findViewById(R.id.button_next));
		assertTrue(showing(activity, StandardTestFragment.class));
		// For the JIS table the stored value is the index of the chosen code (65B24 is 20), not
		// its CCA.
		assertEquals(20, PreferencesManager.getInstance(activity).get(CommonTools.getStandardName(3), -1));

		table.setSelectedButton(84);
		// Selecting index 84 must give an empty string rather than fail.
		assertEquals("", table.getSelectedString());
	}

	@Test
	public void capacityOutsideTheStandardsRangeIsRefused() {
		activity.replaceFragment(CapacitySetFragment.class.getName(), new Bundle(), false);
		idle();
		assertEquals("100A", text(activity, R.id.tv_start));
		assertEquals("2000A", text(activity, R.id.tv_end));
		for (String refused : new String[] { "99", "2001" }) {
			// The toast is reset on each pass, so the second check cannot pass on the first
			// value's toast.
			ShadowToast.reset();
			((EditText) activity.findViewById(R.id.textView_values)).setText(refused);
			click(activity.findViewById(R.id.button_next));
			// Both ends of 100–2000 are inclusive: 99 and 2001 are refused, and the screen stays.
			assertEquals(refused, "The value is out of range", ShadowToast.getTextOfLatestToast());
			assertTrue(showing(activity, CapacitySetFragment.class));
		}
		((EditText) activity.findViewById(R.id.textView_values)).setText("2000");
		click(activity.findViewById(R.id.button_next));
		assertTrue(showing(activity, StandardTestFragment.class));
		// 2000, the upper bound, is accepted and saved under standard 1's preference name.
		assertEquals(2000, PreferencesManager.getInstance(activity).get(CommonTools.getStandardName(1), -1));
	}
}
