/*
 * Drives BatteryTestprotocolManage over a MockBatteryTestDeviceManage built with null and 9600.
 * One test asks for the charge-and-engine-start result and reads the DTO it filled; the other
 * expects the manager to open.
 */
package com.renvenix.devicemanage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class BatteryTestprotocolManageTest {

	@Test
	public void longerChargeResultReplyYieldsStateDiodeAndChargeVoltage() {
		BatteryTestprotocolManage protocol = new BatteryTestprotocolManage(new MockBatteryTestDeviceManage(null, 9600));
		// The call must report YES before the DTO read below holds this reply's values.
		assertEquals(BatteryTestprotocolManage.GET_CHARGE_AND_ENGINE_START_TEST_RESULT_YES,
				protocol.chargeAndEngineStartTestResult(1));
		BatteryTestprotocolManage.ChargeAndEngineStartTestResultDTO result = protocol.getChargeAndEngineStartTestResultData();
		assertEquals(0, result.getBatteryChargeSystemState());
		// The diode state is kept as a string, so it is compared against "1" rather than the
		// number 1.
		assertEquals("1", result.getmBatteryDiadeState());
		// Float voltages are compared within 0.001.
		assertEquals(14.42f, result.getBatteryChargeVoltage(), 0.001f);
		// The charge test leaves the launch half alone.
		assertEquals(0f, result.getBatteryEngineVoltage(), 0f);
	}

	@Test
	public void managerHandedInIsOpenedAsItIs() {
		BatteryTestprotocolManage protocol = new BatteryTestprotocolManage(new MockBatteryTestDeviceManage(null, 9600));
		assertEquals(0, protocol.openDevice());
		assertTrue(protocol.isOpen());
	}
}
