/*
 * Checks the five-entry grid of TVSHomeActivity and how a deactivated device or app blocks it.
 * Status changes come from the 900000 ms alarm run through TVSAlarmServiceTest.fire, each polled
 * until TVSSession.myDeviceStatus shows it.
 */
package com.quavinex.vechiclestatus;

import static com.quavinex.vechiclestatus.TVSAlarmServiceTest.fire;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVSHomeActivityTest extends TVSTestHelper {

	TVSHomeActivity myHome;

	@Before
	public void setUp() throws Exception {
		battery(80, 0);
		myHome = home();
	}

	@Test
	public void fiveEntriesOpenTheirScreensAndExitCancelsBothAlarms() throws Exception {
		GridView aGrid = (GridView) myHome.findViewById(R.id.gridview);
		String[] aTexts = { "Gate In", "Gate Out", "Pending Status", "Settings", "Exit" };
		int[] aIcons = { R.drawable.main_icon1, R.drawable.main_icon2, R.drawable.main_icon3, R.drawable.main_icon5,
				R.drawable.main_icon6 };
		Class<?>[] aScreens = { TVSGateInActivity.class, TVSGateOutActivity.class, TVSVehicleListActivity.class,
				TVSSettingsActivity.class };
		assertEquals(5, aGrid.getCount());
		// Only the first four entries open a screen. Exit at position 4 asks first, and yes
		// finishes Home and leaves no alarm scheduled.
		for (int i = 0; i < 5; i++) {
			View aItem = aGrid.getAdapter().getView(i, null, aGrid);
			assertEquals(aTexts[i], ((TextView) aItem.findViewById(R.id.txt)).getText().toString());
			assertEquals(aIcons[i], shadowOf(((ImageView) aItem.findViewById(R.id.flag)).getDrawable()).getCreatedFromResId());
			if (i < 4) {
				tap(aGrid, i);
				assertNotNull(started(myHome, aScreens[i]));
			}
		}
		tap(aGrid, 4);
		press(alert("Do you want to exit the application?"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(myHome.isFinishing());
		assertTrue(TVSLoginActivityTest.alarms().isEmpty());
	}

	@Test
	public void deactivatedDeviceOrAppAlertsAndOpensSupportButKeepsSettings() throws Exception {
		GridView aGrid = (GridView) myHome.findViewById(R.id.gridview);
		// Device status 0 blocks Gate In with an alert leading to support, while Settings at
		// position 3 still opens.
		data("device|" + DEVICE_ID + "|APP1|0|WH3");
		fire(900000);
		waitFor(() -> TVSSession.myDeviceStatus.equals("0"));
		tap(aGrid, 0);
		press(alert("Your device is deactivated in server"), DialogInterface.BUTTON_POSITIVE);
		started(myHome, TVSSupportActivity.class);
		tap(aGrid, 3);
		started(myHome, TVSSettingsActivity.class);

		// An app line with status 0 brings the device status to -1, which blocks Pending Status
		// the same way.
		data("app|APP1|0|Gate Entry|1.0|01-12-2026|GateEntry.apk");
		fire(900000);
		waitFor(() -> TVSSession.myDeviceStatus.equals("-1"));
		tap(aGrid, 2);
		press(alert("Your app is deactivated in server"), DialogInterface.BUTTON_POSITIVE);
		started(myHome, TVSSupportActivity.class);
	}
}
