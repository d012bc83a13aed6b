/*
 * Drives TVSGateInActivity from the home grid against the test server, checking what is kept
 * through entries() and TVSSession.myDBHelper. gateIn and submit are static and shared with the
 * alarm and gate-out tests, so their fill order and the one-second pause before each submit hold
 * there too. The cases cover an accepted entry, form checks that alert and keep the screen open, a
 * refused entry followed by the support dialog, and an offline entry kept for later.
 */
package com.quavinex.vechiclestatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TVSGateInActivityTest extends TVSTestHelper {

	TVSHomeActivity myHome;

	@Before
	public void setUp() throws Exception {
		myHome = home();
	}

	/** Opens Gate In from Home and fills the form: hired by, movement, loaded, tarpaulin, seal, seal count */
	static TVSGateInActivity gateIn(TVSHomeActivity inHome, String inRegNo, int inHiredBy, boolean isLoaded,
			int inTarpaulin, int inSeal, String inNotOkSeals) throws Exception {
		// Grid position 0 is Gate In.
		TVSGateInActivity aActivity = open(inHome, R.id.gridview, 0, TVSGateInActivity.class);
		((EditText) aActivity.findViewById(R.id.vec_reg_no_auto_txt)).setText(inRegNo);
		((Spinner) aActivity.findViewById(R.id.vec_hired_by_spinner)).setSelection(inHiredBy);
		((ToggleButton) aActivity.findViewById(R.id.vec_truck_load_tbtn)).setChecked(isLoaded);
		((Spinner) aActivity.findViewById(R.id.vec_tar_status_spinner)).setSelection(inTarpaulin);
		((Spinner) aActivity.findViewById(R.id.vec_seal_status_spinner)).setSelection(inSeal);
		// Pending spinner callbacks are run here, before the seal count and device id are typed,
		// so anything those callbacks change lands before the text is set.
		ShadowLooper.idleMainLooper();
		((EditText) aActivity.findViewById(R.id.vec_no_seal_edit)).setText(inNotOkSeals);
		((EditText) aActivity.findViewById(R.id.vec_deviceId_edit)).setText("GPS1");
		((ToggleButton) aActivity.findViewById(R.id.vec_is_last_tbtn)).setChecked(true);
		return aActivity;
	}

	/** Presses Submit a second after the last one: the entry's key holds the time to the second */
	static void submit(android.app.Activity inActivity) {
		SystemClock.sleep(1000);
		inActivity.findViewById(R.id.vec_submit_btn).performClick();
	}

	@Test
	public void acceptedGateInIsKeptOpenWithTheServersGateEntryNo() throws Exception {
		// Hired by 1, loaded, tarpaulin 1 and seal 2 with "2" not-ok seals come back from the
		// database as hired by "T" and seal status "NOTOK". The location shows WH3 before any
		// submit.
		TVSGateInActivity aActivity = gateIn(myHome, "TN01AB12", 1, true, 1, 2, "2");
		assertEquals("WH3", text(aActivity, R.id.vec_location_edit));
		submit(aActivity);
		press(alert("Vehicle TN01AB12 saved with gate entry no GE1"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(aActivity.isFinishing());
		assertEquals(Arrays.asList("TN01AB12 I 1 Y 0 GE1"), entries());
		assertEquals("T", TVSSession.myDBHelper.findByRegNo("TN01AB12").get("VehileHiredBy"));
		assertEquals("NOTOK", TVSSession.myDBHelper.findByRegNo("TN01AB12").get("SealStatus"));
	}

	@Test
	public void formChecksAlertAndSendNothing() throws Exception {
		// A first accepted gate-in of TN01AB12 makes the first case below a repeat with no gate
		// out in between.
		submit(gateIn(myHome, "TN01AB12", 1, false, 0, 0, ""));
		alert("saved with gate entry no GE1");
		// Each row holds the reg no, the hired-by, tarpaulin and seal positions, then the alert
		// text. Every row alerts and keeps the form open, so only the first entry is kept at the
		// end.
		String[][] aCases = { { "TN01AB12", "1", "0", "0", "There is no previous gate OUT for the given vehicle reg no." },
				{ "", "1", "0", "0", "Please enter a vechicle reg no." },
				{ "TN02", "1", "1", "2", "Please enter number of not ok seals" },
				{ "TN02", "1", "1", "0", "If Vehicle is empty, then the Tarpaulin Status and Seal Status should be NA" },
				{ "TN02", "0", "0", "1", "If Vehicle is not hired by TVS, then the Tarpaulin Status and Seal Status should be NA" } };
		for (String[] aCase : aCases) {
			TVSGateInActivity aActivity = gateIn(myHome, aCase[0], Integer.parseInt(aCase[1]), false,
					Integer.parseInt(aCase[2]), Integer.parseInt(aCase[3]), "");
			submit(aActivity);
			press(alert(aCase[4]), DialogInterface.BUTTON_POSITIVE);
			assertFalse(aActivity.isFinishing());
		}
		assertEquals(1, entries().size());
	}

	@Test
	public void refusedGateInIsDeletedAndTheSupportDialogCallsTextsAndMails() throws Exception {
		// A gate-in of TN09 posted under another key makes every submit below a refusal with GE1.
		post("GateEntry", "Key=other&LoginID=EMP1&RecordType=I&WarehouseCode=WH3&VehicleNo=TN09&DeviceId=" + DEVICE_ID
				+ "&Appcode=APP1");
		String[] aActions = { Intent.ACTION_CALL, Intent.ACTION_SENDTO, Intent.ACTION_CHOOSER };
		// Support rows 0, 1 and 2 give a call, an SMS and a mail. The call row first asks for a
		// number, and item 1 of that chooser dials tel:04400000002.
		for (int aRow = 0; aRow < 3; aRow++) {
			TVSGateInActivity aActivity = gateIn(myHome, "TN09", 0, false, 0, 0, "");
			submit(aActivity);
			press(alert("Vehicle TN09 is already inside with gate entry no GE1"), DialogInterface.BUTTON_POSITIVE);
			// The refused entry is already deleted when the support dialog comes up.
			assertTrue(entries().isEmpty());
			Dialog aSupport = ShadowDialog.getLatestDialog();
			tap((ListView) aSupport.findViewById(R.id.dlg_list), aRow);
			if (aRow == 0)
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent aIntent = started(aActivity, null);
			assertEquals(aActions[aRow], aIntent.getAction());
			assertTrue(aActivity.isFinishing());
			if (aRow == 0)
				assertEquals("tel:04400000002", aIntent.getDataString());
			else if (aRow == 1) {
				assertEquals("smsto:9800000001,", aIntent.getDataString());
				assertTrue(aIntent.getStringExtra("sms_body").contains("Vehicle TN09 is already inside"));
			} else {
				// The mail goes through a chooser whose wrapped intent carries the support address
				// and a text ending with the login and device id.
				Intent aMail = aIntent.getParcelableExtra(Intent.EXTRA_INTENT);
				assertArrayEquals(new String[] { "support@example.com" }, aMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
				assertTrue(aMail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Login id: EMP1, device id: " + DEVICE_ID));
			}
		}
	}

	@Test
	public void offlineGateInIsSavedForLater() throws Exception {
		// With the network off the entry is kept with null in place of a gate entry number, and
		// the screen closes.
		network(false);
		TVSGateInActivity aActivity = gateIn(myHome, "TN01AB12", 1, false, 0, 0, "");
		submit(aActivity);
		press(alert("Vehicle - In details succesfully saved and will send the server once network is connected"),
				DialogInterface.BUTTON_POSITIVE);
		assertTrue(aActivity.isFinishing());
		assertEquals(Arrays.asList("TN01AB12 I 0 0 0 null"), entries());
	}
}
