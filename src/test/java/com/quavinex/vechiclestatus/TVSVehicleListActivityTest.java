/*
 * Tests the pending-entries list opened from Home grid position 2. Each test starts on the Home
 * screen of EMP1 at WH3. pending() saves one gate-in online and three entries offline, using
 * gateIn and submit from TVSGateInActivityTest. The tests check the rows and the details screen
 * each row opens, a Sync All that sends the pending entries to the server, and the alert when
 * nothing is pending.
 */
package com.quavinex.vechiclestatus;

import static com.quavinex.vechiclestatus.TVSGateInActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TVSVehicleListActivityTest extends TVSTestHelper {

	TVSHomeActivity myHome;

	@Before
	public void setUp() throws Exception {
		myHome = home();
	}

	/** TN05 in, accepted; then offline: TN01AB12 in, TN05 out and TN07 (others) in, pending */
	void pending() throws Exception {
		// Saved online, TN05's gate-in gets GE1 from the freshly started server and does not
		// become a pending row.
		submit(gateIn(myHome, "TN05", 1, false, 0, 0, ""));
		press(alert("saved with gate entry no GE1"), DialogInterface.BUTTON_POSITIVE);
		network(false);
		submit(gateIn(myHome, "TN01AB12", 1, true, 1, 2, "3"));
		press(alert("will send the server"), DialogInterface.BUTTON_POSITIVE);
		TVSGateOutActivity aOut = open(myHome, R.id.gridview, 1, TVSGateOutActivity.class);
		((Spinner) aOut.findViewById(R.id.vec_reg_no_auto_txt)).setSelection(1);
		// Lets the spinner's selection reach the activity before the gate-out is submitted; the
		// list test shows that item 1 is TN05.
		ShadowLooper.idleMainLooper();
		submit(aOut);
		press(alert("will send the server"), DialogInterface.BUTTON_POSITIVE);
		submit(gateIn(myHome, "TN07", 0, false, 0, 0, ""));
		press(alert("will send the server"), DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void pendingEntriesAreListedAndEachOpensItsDetails() throws Exception {
		pending();
		TVSVehicleListActivity aList = open(myHome, R.id.gridview, 2, TVSVehicleListActivity.class);
		ListView aRows = (ListView) aList.findViewById(R.id.listView1);
		// Rows follow the order in which the entries were saved: TN01AB12 in, TN05 out, TN07 in.
		assertEquals(3, aRows.getCount());
		View aRow = aRows.getAdapter().getView(1, null, aRows);
		assertEquals("TN05", ((android.widget.TextView) aRow.findViewById(R.id.vehicleNumber)).getText().toString());
		assertTrue(((android.widget.TextView) aRow.findViewById(R.id.dateAndTime)).getText().toString().contains(" | "));
		assertEquals(R.drawable.vehicle_out, shadowOf(aRow.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());

		// Expected texts for each row, in the order of aIds below.
		String[][] aDetails = { { "TN01AB12", "TVS", "Milk Run", "OK", "NOT OK", "3", "Yes" },
				{ "TN05", "TVS", "Milk Run", "NA", "NA", "", "No" }, { "TN07", "Others", "Pick Up", "NA", "NA", "", "No" } };
		for (int i = 0; i < 3; i++) {
			tap(aRows, i);
			TVSVehicleDetailsActivity aDetail = Robolectric.buildActivity(TVSVehicleDetailsActivity.class,
					started(aList, TVSVehicleDetailsActivity.class)).setup().get();
			int[] aIds = { R.id.vehicleNumber, R.id.vehicleHiredBy_value, R.id.vehicleMT_value,
					R.id.tarpaulin_status_value, R.id.seal_status_value, R.id.status_ok_value, R.id.truck_loaded_value };
			for (int j = 0; j < aIds.length; j++)
				assertEquals(aDetails[i][j], text(aDetail, aIds[j]));
			// Only the first entry shows row4.
			assertEquals(i == 0, aDetail.findViewById(R.id.row4).getVisibility() == View.VISIBLE);
			assertEquals("WH3", text(aDetail, R.id.location_value));
			assertEquals("GPS1", text(aDetail, R.id.gpsDeviceId_value));
			assertEquals("Yes", text(aDetail, R.id.IsThisLastTrip_value));
		}
	}

	@Test
	public void syncAllSendsEachPendingEntryAndTellsTheResult() throws Exception {
		pending();
		// Another phone books TN07 in first and takes GE2, so the server refuses this phone's own
		// TN07 gate-in during the sync as already inside.
		post("GateEntry", "Key=other&LoginID=EMP1&RecordType=I&WarehouseCode=WH3&VehicleNo=TN07&DeviceId=" + DEVICE_ID
				+ "&Appcode=APP1");
		network(true);
		TVSVehicleListActivity aList = open(myHome, R.id.gridview, 2, TVSVehicleListActivity.class);
		aList.findViewById(R.id.sync_all_btn).performClick();
		press(alert("Synced successfully"), DialogInterface.BUTTON_POSITIVE);
		// Only TN01AB12's gate-in is left in the table, synced with success Y and number GE3; the
		// TN05 and TN07 rows are gone.
		assertEquals(Arrays.asList("TN01AB12 I 1 Y 0 GE3"), entries());
		assertTrue(aList.isFinishing());

		network(false);
		submit(gateIn(myHome, "TN08", 1, false, 0, 0, ""));
		press(alert("will send the server"), DialogInterface.BUTTON_POSITIVE);
		// TN08 is now pending and the server is down, so the sync alerts and both rows stay in the
		// table.
		stopServer();
		network(true);
		aList = open(myHome, R.id.gridview, 2, TVSVehicleListActivity.class);
		aList.findViewById(R.id.sync_all_btn).performClick();
		alert("Server is not reachable");
		assertEquals(2, entries().size());
	}

	@Test
	public void withNothingPendingTheAlertGoesHome() throws Exception {
		TVSVehicleListActivity aList = open(myHome, R.id.gridview, 2, TVSVehicleListActivity.class);
		// With nothing pending, Sync All is hidden, and confirming the alert starts Home and
		// finishes the list.
		assertEquals(View.GONE, aList.findViewById(R.id.sync_all_btn).getVisibility());
		press(alert("Pending data not found"), DialogInterface.BUTTON_POSITIVE);
		started(aList, TVSHomeActivity.class);
		assertTrue(aList.isFinishing());
	}
}
