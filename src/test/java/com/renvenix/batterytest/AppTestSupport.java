package com.renvenix.batterytest;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenix.batterytest.db.DBManager;
import com.renvenix.batterytest.utils.RxBus;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.MockBatteryTestDeviceManage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the start does, with the project's mock tester, and drives its screens.
 */
public class AppTestSupport {

	/** The controller of the activity that launch() started, to pause and resume it. */
	public static ActivityController<BatteryTestActivity> controller;

	public static BatteryTestActivity launch() {
		// The app's singletons outlive a test in the same class loader: start each test afresh.
		ReflectionHelpers.setStaticField(RxBus.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DBManager.class, "instance", null);
		BatteryTestActivity.currentFragment = "";
		controller = Robolectric.buildActivity(BatteryTestActivity.class).setup();
		BatteryTestActivity activity = controller.get();
		UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
		BatteryTestActivity.mBatteryTestprotocolManage =
				new BatteryTestprotocolManage(new MockBatteryTestDeviceManage(usbManager, 9600));
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Moves the clock on, running what falls due on the main and the command loopers. */
	public static void advance(long millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the looper and the clock until check holds; the mock answers in real time. */
	public static void waitFor(String what, java.util.function.BooleanSupplier check, long timeoutMillis)
			throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (!check.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
			advance(20);
		}
	}

	public static TextView findText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = findText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Taps a home icon by its label. */
	public static void openFromHome(BatteryTestActivity activity, String label) {
		click((View) findText(screen(activity), label).getParent());
	}

	public static boolean showing(BatteryTestActivity activity, Class<?> fragmentClass) {
		Fragment fragment = activity.getFragmentManager().findFragmentByTag(fragmentClass.getName());
		return fragment != null && fragment.isResumed();
	}

	/** Counts the screens of the given class that are created from now on. */
	public static AtomicInteger countCreated(BatteryTestActivity activity, final Class<?> fragmentClass) {
		final AtomicInteger count = new AtomicInteger();
		activity.getFragmentManager().registerFragmentLifecycleCallbacks(new android.app.FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentCreated(android.app.FragmentManager fm, Fragment f, android.os.Bundle savedInstanceState) {
				if (fragmentClass.isInstance(f)) {
					count.incrementAndGet();
				}
			}
		}, false);
		return count;
	}

	public static String text(BatteryTestActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static View screen(BatteryTestActivity activity) {
		return activity.findViewById(R.id.layout_fragment_contanier);
	}

	public static void click(View view) {
		view.performClick();
		idle();
	}

	/** Presses the Yes of the latest dialog. */
	public static void confirmDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		click(dialog.findViewById(R.id.tv_sure));
	}
}
