/*
 * Checks the home screen of an app started by launch() with the mock tester. The checks cover the
 * six labelled icons, the application's JIS lookup, the report screen opening once after repeated
 * pause and resume, and the toast shown when the USB tester is detached.
 */
package com.renvenix.batterytest;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvenix.batterytest.base.BatteryTestApplication;
import com.renvenix.batterytest.fragment.GenerateReportFragment;
import com.renvenix.batterytest.utils.RefreshPageGen;
import com.renvenix.batterytest.utils.RxBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static com.renvenix.batterytest.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

	@Test
	public void homeShowsTheSixIconsWithTheirLabels() {
		BatteryTestActivity activity = launch();
		String[] labels = { "BATTERY HEALTH TEST", "LAUNCH SYSTEM TEST", "CHARGE SYSTEM TEST",
				"GENERATE REPORT", "HISTORY REPORT", "OPERATION INSTRUCTION" };
		for (String label : labels) {
			TextView text = findText(screen(activity), label);
			assertNotNull(label, text);
			// The icon is looked up in the label's parent, so each label and its R.id.img image
			// must share one cell view.
			View cell = (View) text.getParent();
			assertNotNull(label + " icon", ((ImageView) cell.findViewById(R.id.img)).getDrawable());
		}
		// The static accessor reaches the running application with its JIS table.
		assertSame(activity.getApplication(), BatteryTestApplication.getInstance());
		assertEquals("425", BatteryTestApplication.getInstance().getCCAofTheJIS("65B24"));
	}

	@Test
	public void homeResumedAgainOpensTheReportOnce() {
		BatteryTestActivity activity = launch();
		// Two pause and resume cycles: if any of them added another listener for the page event,
		// the one event below would create the report screen more than once.
		controller.pause().resume();
		controller.pause().resume();
		idle();
		// Counting starts only after the resumes, so only screens created by the posted event are
		// counted.
		AtomicInteger reports = countCreated(activity, GenerateReportFragment.class);
		RxBus.getInstance().post(new RefreshPageGen());
		idle();
		assertEquals(1, reports.get());
	}

	@Test
	public void testerDetachShowsTheDisconnectToast() {
		BatteryTestActivity activity = launch();
		// The detach broadcast goes through the activity's own sendBroadcast, and the looper is
		// idled so the toast is shown before it is read.
		activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		idle();
		assertEquals("Tester disconnected", ShadowToast.getTextOfLatestToast());
	}
}
