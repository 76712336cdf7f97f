package com.renvenix.batterytest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.devicemanage.MockBatteryTestDeviceManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import reportserver.ReportServer;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The start: runs the app under Robolectric with the project's MockBatteryTestDeviceManage as the
 * tester and the report server stand-in as its HTTP proxy, saves a screenshot of the home screen to target/start-home.png and prints its texts.
 * Run it with: mvn -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The report server stand-in, reached as the JVM's HTTP proxy: NetApi's URLs stay as they are.
		ReportServer server = ReportServer.start(0, new File("target/outbox.txt"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.out.println("Report server: 127.0.0.1:" + server.getPort() + " (HTTP proxy), outbox target/outbox.txt");

		BatteryTestActivity activity = Robolectric.buildActivity(BatteryTestActivity.class).setup().get();
		// No USB tester can be attached here: the mock stands in, where the activity reads its manager.
		UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
		BatteryTestActivity.mBatteryTestprotocolManage =
				new BatteryTestprotocolManage(new MockBatteryTestDeviceManage(usbManager, 9600));
		shadowOf(getMainLooper()).idle();

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start-home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
		printTexts(root);
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
