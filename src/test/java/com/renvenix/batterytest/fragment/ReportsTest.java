/*
 * Checks report generation, sharing, history, instructions and the back key against the report
 * server, which every HTTP request reaches as the JVM's proxy. The server and the proxy properties
 * are set once for the class and cleared afterwards. launchWithResults fills the activity's result
 * fields straight from the mock protocol, so report screens have a battery and a launch result
 * without running a test. The share test moves the proxy to a closed port, and the error-page test
 * moves it to a server that answers 502; each then puts it back, so later tests still reach the
 * report server.
 */
package com.renvenix.batterytest.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renvenix.batterytest.BatteryTestActivity;
import com.renvenix.batterytest.R;
import com.renvenix.batterytest.db.BatteryTestData;
import com.renvenix.batterytest.db.DBManager;
import com.renvenix.batterytest.utils.CommonTools;
import com.renvenix.devicemanage.BatteryTestprotocolManage;
import com.renvenix.framework.common.PreferencesManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import reportserver.ReportServer;

import static com.renvenix.batterytest.AppTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	private static ReportServer server;
	private static File outbox;

	@BeforeClass
	public static void startServer() throws Exception {
		outbox = File.createTempFile("outbox", ".txt");
		// Port 0 lets the system pick a free port; the server writes the mails it receives to
		// outbox.
		server = ReportServer.start(0, outbox);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		// Clearing the proxy keeps other test classes in the same JVM from sending their HTTP
		// here.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** A battery (AGM, CCA 600) and a launch result, read from the tester as the command thread does. */
	private static BatteryTestActivity launchWithResults() {
		BatteryTestActivity activity = launch();
		PreferencesManager.getInstance(activity).put("battery_name", "battery_agm");
		CommonTools.setSelectedStandard(activity, 1);
		PreferencesManager.getInstance(activity).put(CommonTools.getStandardName(1), 600);
		BatteryTestprotocolManage protocol = activity.getBatteryTestprotocolManage();
		// The protocol calls run on the test thread, and their results are put into the activity's
		// private fields where the command thread would leave them.
		protocol.batteryTestResult();
		ReflectionHelpers.setField(activity, "mBatteryTestResultDTO", protocol.getBatteryTestResultData());
		protocol.chargeAndEngineStartTestResult(0);
		ReflectionHelpers.setField(activity, "mChargeAndEngineStartTestResultDTO", protocol.getChargeAndEngineStartTestResultData());
		return activity;
	}

	private static void toReport(BatteryTestActivity activity, String plate) {
		openFromHome(activity, "GENERATE REPORT");
		((EditText) activity.findViewById(R.id.license_no)).setText(plate);
		// With a plate entered, save_report moves from the form to the report screen; with an
		// empty one it only toasts.
		click(activity.findViewById(R.id.save_report));
	}

	private static void pressBack(BatteryTestActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	@Test
	public void generatedReportShowsTheResultsAndIsSaved() {
		BatteryTestActivity activity = launchWithResults();
		toReport(activity, "");
		assertEquals("Enter the licence plate", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.license_no)).setText("AB123");
		click(activity.findViewById(R.id.save_report));
		assertTrue(showing(activity, ReportShowFragment.class));
		assertEquals("AB123", text(activity, R.id.plateno));
		assertEquals("Replace the battery", text(activity, R.id.battery_state));
		assertEquals("12.64V", text(activity, R.id.battery_voltage));
		// The report shows the scaled AGM CCA: 515 × 0.826 = 425.39 A.
		assertEquals("425.39A", text(activity, R.id.launch_a));
		assertEquals("5.37mΩ", text(activity, R.id.tv_resistance));
		assertEquals("100%", text(activity, R.id.soc));
		assertEquals("50%", text(activity, R.id.soh));
		assertEquals("600CCA", text(activity, R.id.tv_value));
		assertEquals("Normal", text(activity, R.id.launchvol_state));
		// Only a launch result was filled in, so the charge state reads as not tested.
		assertEquals("Not tested", text(activity, R.id.chargevol_state));

		// The same button on the report screen saves the report and goes home.
		click(activity.findViewById(R.id.save_report));
		assertEquals("Report saved", ShadowToast.getTextOfLatestToast());
		assertTrue(showing(activity, HomePageFragment.class));
		BatteryTestData saved = DBManager.getInstance(activity).getAllReportData().get(0);
		assertEquals("AB123", saved.getLicensePlateNo());
		assertEquals(10.23f, saved.getMBatteryEngineVoltage(), 0.001f);
		// The database keeps the mock's unscaled 515 A, not the 425.39 A shown.
		assertEquals(515f, saved.getMBatteryCCA(), 0.001f);
	}

	@Test
	public void shareUploadsTheReportShowsItsLinkAsQrCodeAndMailsIt() throws Exception {
		BatteryTestActivity activity = launchWithResults();
		toReport(activity, "AB123");
		click(activity.findViewById(R.id.binary_share));
		// The QR image appears only after the upload answers, so the test waits until the latest
		// dialog holds it and it is shown.
		waitFor("the QR code", () -> ShadowDialog.getLatestDialog().findViewById(R.id.img_qrcode) != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.img_qrcode).isShown(), 20000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		// The QR bitmap is decoded back into text with ZXing, so the link is checked as a scanner
		// would read it.
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The report id is taken from the link's id parameter, to find the upload on the server.
		String id = link.replaceAll(".*[?&]id=([^&]*).*", "$1");
		assertEquals("http://reports.example/report/battery_report/index.html?id=" + id + "&lan=en-us", link);
		assertEquals("AB123", server.getReport(id).get("plate_num"));
		assertEquals("12.64V", server.getReport(id).get("battery_voltage"));

		// Yes on the QR dialog swaps in the e-mail field within the same dialog.
		click(dialog.findViewById(R.id.tv_sure));
		EditText email = (EditText) dialog.findViewById(R.id.edit_email);
		assertTrue(email.isShown());
		email.setText("not-an-email");
		click(dialog.findViewById(R.id.tv_sure));
		assertEquals("Enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
		email.setText("driver@example.com");
		// With the server out of reach the mail fails, and says so.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		click(dialog.findViewById(R.id.tv_sure));
		waitFor("the mail failure", () -> "Network error".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The proxy is set back before the retry, which must then succeed.
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		click(dialog.findViewById(R.id.tv_sure));
		waitFor("the mail", () -> "Successful !".equals(ShadowToast.getTextOfLatestToast()), 20000);
		String mail = new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8);
		// The outbox must hold the address and the same link the QR code carried.
		assertTrue(mail, mail.contains("\"emails\":\"driver@example.com\""));
		assertTrue(mail, mail.contains("\"file_url\":\"" + link + "\""));
	}

	@Test
	public void shareAnsweredWithAnErrorPageShowsTheNetworkError() throws Exception {
		// A local server that answers every path with 502 and an HTML page, used as the proxy, so
		// the share gets an error page instead of its expected reply.
		HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		errorPage.createContext("/", exchange -> {
			byte[] page = "<html><body>Bad gateway</body></html>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(502, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		errorPage.start();
		System.setProperty("http.proxyPort", String.valueOf(errorPage.getAddress().getPort()));
		try {
			BatteryTestActivity activity = launchWithResults();
			toReport(activity, "AB123");
			click(activity.findViewById(R.id.binary_share));
			// The loading dialog is taken right after the click, before the error can close it.
			Dialog loading = ShadowDialog.getLatestDialog();
			waitFor("the network error", () -> "Network error".equals(ShadowToast.getTextOfLatestToast()), 20000);
			assertFalse(loading.isShowing());
		} finally {
			// Restoring the proxy in finally keeps later tests on the report server even if this
			// one fails.
			System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
			errorPage.stop(0);
		}
	}

	private static BatteryTestData record(String plate, String time) {
		BatteryTestData data = new BatteryTestData();
		data.setLicensePlateNo(plate);
		data.setReportTime(time);
		return data;
	}

	@Test
	public void historyListsNewestFirstOpensEachReportAndDeletesTheChecked() {
		BatteryTestActivity activity = launch();
		BatteryTestData launched = record("OLD1", "2026-01-01 10:00:00");
		launched.setMBatteryEngineVoltage(9.8f);
		BatteryTestData both = record("NEW2", "2026-02-01 10:00:00");
		both.setMBatteryChargeVoltage(14.42f);
		both.setMBatteryEngineVoltage(10.23f);
		// An AGM battery result rated 600 CCA; the battery type chosen today is another.
		both.setMBatteryResistanceValue("5.37");
		both.setMBatteryCCA(500);
		both.setBatteryName("battery_agm");
		both.setCurrentStandard("1");
		both.setCurrentStandardValue("600");
		PreferencesManager.getInstance(activity).put("battery_name", "battery_normal");
		DBManager.getInstance(activity).insertOrUpdateData(launched);
		DBManager.getInstance(activity).insertOrUpdateData(both);
		// Saving a stored record again updates its row.
		launched.setMBatteryEngineVoltage(10.23f);
		DBManager.getInstance(activity).insertOrUpdateData(launched);
		assertEquals(10.23f, DBManager.getInstance(activity).queryBatteryData(launched.getId()).getMBatteryEngineVoltage(), 0.001f);

		openFromHome(activity, "HISTORY REPORT");
		ListView list = (ListView) activity.findViewById(R.id.report_list);
		// Two distinct records remain after three saves, and the February one lists first as the
		// newest.
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("NEW2", ((android.widget.TextView) first.findViewById(R.id.tv_list_title)).getText().toString());

		click(list.getAdapter().getView(1, null, list).findViewById(R.id.listitem));
		assertEquals("OLD1", text(activity, R.id.plateno));
		assertEquals("Normal", text(activity, R.id.launchvol_state));
		assertEquals("Not tested", text(activity, R.id.chargevol_state));
		// A report opened from history hides the bottom buttons that a newly generated report
		// offers.
		assertEquals(View.GONE, activity.findViewById(R.id.linear_buttom).getVisibility());
		pressBack(activity);

		openFromHome(activity, "HISTORY REPORT");
		list = (ListView) activity.findViewById(R.id.report_list);
		click(list.getAdapter().getView(0, null, list).findViewById(R.id.listitem));
		assertEquals("NEW2", text(activity, R.id.plateno));
		assertEquals("Normal(14.42V)", text(activity, R.id.chargevol_state));
		assertEquals("Normal", text(activity, R.id.launchvol_state));
		// The record's own AGM type applies, not today's battery_normal: 500 × 0.826 = 413.0 A.
		assertEquals("413.0A", text(activity, R.id.launch_a));
		pressBack(activity);

		openFromHome(activity, "HISTORY REPORT");
		click(activity.findViewById(R.id.delete));
		// Delete with no box checked is refused with a toast.
		assertEquals("Select a report first", ShadowToast.getTextOfLatestToast());
		list = (ListView) activity.findViewById(R.id.report_list);
		for (int i = 0; i < 2; i++) {
			click(list.getAdapter().getView(i, null, list).findViewById(R.id.cb_list_select));
		}
		click(activity.findViewById(R.id.delete));
		assertTrue(DBManager.getInstance(activity).getAllReportData().isEmpty());
		// Once every record is deleted, the list gives way to the no-data view.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linear_nodate).getVisibility());
	}

	@Test
	public void instructionsShowTheirText() {
		BatteryTestActivity activity = launch();
		openFromHome(activity, "OPERATION INSTRUCTION");
		assertTrue(text(activity, R.id.tv_import_detail).startsWith("Battery health test"));
		click(activity.findViewById(R.id.btn_main));
		assertTrue(showing(activity, HomePageFragment.class));
	}

	@Test
	public void backTwiceLeavesAndOffersToSaveAResult() {
		BatteryTestActivity idle = launch();
		pressBack(idle);
		// On a fresh launch with no results, the first Back only warns and the second finishes the
		// activity.
		assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
		pressBack(idle);
		assertTrue(idle.isFinishing());

		BatteryTestActivity activity = launchWithResults();
		pressBack(activity);
		pressBack(activity);
		// With a result not yet saved, the second Back asks to generate a report instead of
		// finishing.
		assertFalse(activity.isFinishing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("A test result has not been saved. Generate a report now?",
				((android.widget.TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		click(dialog.findViewById(R.id.tv_sure));
		assertTrue(showing(activity, GenerateReportFragment.class));
	}
}
