/*
 * Checks TVSGateOutActivity, which offers open gate-ins in a spinner and fills its form from the
 * one picked. gateOut makes one accepted gate-in, shows that submitting with nothing picked
 * alerts, then picks row 1 and runs the main looper so the form is filled. The tests then cover an
 * accepted, a refused and an offline gate-out, the movement type kept on a real spinner, and a
 * screen with no open gate-ins.
 */
package com.quavinex.vechiclestatus;

import static com.quavinex.vechiclestatus.TVSGateInActivityTest.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TVSGateOutActivityTest extends TVSTestHelper {

	TVSHomeActivity myHome;

	@Before
	public void setUp() throws Exception {
		myHome = home();
	}

	/** An accepted gate-in of TN01AB12, then Gate Out with it picked from the spinner */
	TVSGateOutActivity gateOut() throws Exception {
		submit(gateIn(myHome, "TN01AB12", 1, true, 1, 2, "2"));
		press(alert("saved with gate entry no GE1"), DialogInterface.BUTTON_POSITIVE);
		TVSGateOutActivity aActivity = open(myHome, R.id.gridview, 1, TVSGateOutActivity.class);
		Spinner aRegNos = (Spinner) aActivity.findViewById(R.id.vec_reg_no_auto_txt);
		// One accepted gate-in gives 2 rows: row 0, which submitting with alerts, and TN01AB12 at
		// row 1.
		assertEquals(2, aRegNos.getCount());
		submit(aActivity);
		press(alert("Please select a vechicle reg no."), DialogInterface.BUTTON_POSITIVE);
		aRegNos.setSelection(1);
		ShadowLooper.idleMainLooper();
		return aActivity;
	}

	@Test
	public void pickedGateInFillsTheFormAndTheAcceptedGateOutRemovesBoth() throws Exception {
		TVSGateOutActivity aActivity = gateOut();
		// The form comes back as gateIn stored it: WH3, GPS1, "2" not-ok seals, loaded, seal
		// position 2 and hirer position 1.
		assertEquals("WH3", text(aActivity, R.id.vec_location_edit));
		assertEquals("GPS1", text(aActivity, R.id.vec_deviceId_edit));
		assertEquals("2", text(aActivity, R.id.vec_no_seal_edit));
		assertTrue(((ToggleButton) aActivity.findViewById(R.id.vec_truck_load_tbtn)).isChecked());
		assertEquals(2, ((Spinner) aActivity.findViewById(R.id.vec_seal_status_spinner)).getSelectedItemPosition());
		assertEquals(1, ((Spinner) aActivity.findViewById(R.id.vec_hired_by_spinner)).getSelectedItemPosition());
		submit(aActivity);
		// The server accepts with GE2, and both the gate-in and the gate-out are gone from the
		// kept entries.
		press(alert("Vehicle TN01AB12 saved with gate entry no GE2"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(aActivity.isFinishing());
		assertTrue(entries().isEmpty());
	}

	@Test
	public void pickedGateInKeepsItsMovementTypeWhenTheHirerIsAlreadySelected() throws Exception {
		// as on a phone, a spinner tells its listener of a changed selection only
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// The gate-in uses hirer position 0, which the gate-out hirer spinner already shows.
			// With real selection no hirer callback fires then, yet the movement type 1 must still
			// come back after the pick.
			TVSGateInActivity aGateIn = gateIn(myHome, "TN05", 0, false, 0, 0, "");
			((Spinner) aGateIn.findViewById(R.id.vec_movement_type_spinner)).setSelection(1);
			submit(aGateIn);
			press(alert("saved with gate entry no GE1"), DialogInterface.BUTTON_POSITIVE);
			TVSGateOutActivity aActivity = open(myHome, R.id.gridview, 1, TVSGateOutActivity.class);
			ShadowLooper.idleMainLooper();
			((Spinner) aActivity.findViewById(R.id.vec_reg_no_auto_txt)).setSelection(1);
			ShadowLooper.idleMainLooper();
			assertEquals(1, ((Spinner) aActivity.findViewById(R.id.vec_movement_type_spinner)).getSelectedItemPosition());
		} finally {
			// Cleared in finally so a failure here still leaves later tests on Robolectric's own
			// spinner behavior.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void refusedGateOutReopensTheGateInAndOffersSupport() throws Exception {
		TVSGateOutActivity aActivity = gateOut();
		// A gate-out of TN01AB12 posted under another key first makes this submit a refusal. The
		// gate-in entry is then kept as it was, and the support list is shown.
		post("GateEntry", "Key=other&LoginID=EMP1&RecordType=O&WarehouseCode=WH3&VehicleNo=TN01AB12&DeviceId=" + DEVICE_ID
				+ "&Appcode=APP1");
		submit(aActivity);
		press(alert("Vehicle TN01AB12 has no open gate in"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("TN01AB12 I 1 Y 0 GE1"), entries());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dlg_list));
	}

	@Test
	public void offlineGateOutIsSavedForLaterAndHidesItsGateIn() throws Exception {
		TVSGateOutActivity aActivity = gateOut();
		network(false);
		submit(aActivity);
		press(alert("Vehicle - Out details succesfully saved"), DialogInterface.BUTTON_POSITIVE);
		// Offline, the gate-in's fourth field goes from 0 to -1 and the gate-out is added with
		// null. getRegNos then lists nothing, so the vehicle is no longer offered.
		assertEquals(Arrays.asList("TN01AB12 I 1 Y -1 GE1", "TN01AB12 O 0 0 0 null"), entries());
		assertTrue(TVSSession.myDBHelper.getRegNos().isEmpty());
	}

	@Test
	public void withoutOpenGateInsTheAlertClosesTheScreen() throws Exception {
		// With no gate-in made, the screen alerts at once and OK closes it.
		TVSGateOutActivity aActivity = open(myHome, R.id.gridview, 1, TVSGateOutActivity.class);
		press(alert("There is no Gate In entries found"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(aActivity.isFinishing());
	}
}
