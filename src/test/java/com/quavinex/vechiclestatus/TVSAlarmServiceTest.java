/*
 * Runs TVSAlarmService under Robolectric by replaying the PendingIntents that login left with the
 * shadow AlarmManager, then checks what each pass leaves behind. The 900000 ms alarm posts the
 * device status and sends gate entries held back while offline. The 60000 ms alarm watches the
 * battery and opens TVSBatteryAlertDialog. fire is static so the home test can drive the same
 * alarms, and a boot broadcast is checked to open the welcome screen.
 */
package com.quavinex.vechiclestatus;

import static com.quavinex.vechiclestatus.TVSGateInActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.BatteryManager;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class TVSAlarmServiceTest extends TVSTestHelper {

	Application myApp;

	@Before
	public void setUp() throws Exception {
		myApp = RuntimeEnvironment.getApplication();
	}

	/** Fires the alarm that login set with the given interval, as AlarmManager does */
	static void fire(long inInterval) {
		// Matching on the interval picks one of the two alarms. Each match builds a fresh service
		// from the alarm's saved intent and delivers one start command, so an interval with no
		// alarm scheduled does nothing.
		for (ShadowAlarmManager.ScheduledAlarm aAlarm : shadowOf(
				RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (aAlarm.interval == inInterval)
				Robolectric.buildService(TVSAlarmService.class, shadowOf(aAlarm.operation).getSavedIntent()).create()
						.startCommand(0, 1);
	}

	@Test
	public void deviceStatusIsPostedAndPendingEntriesSyncWhileActive() throws Exception {
		battery(64, 0);
		TVSGateInActivity aGateIn = gateIn(home(), "TN01AB12", 1, false, 0, 0, "");
		data("device|" + DEVICE_ID + "|APP1|0|WH3");
		// The device line with status 0 is polled for through waitFor rather than asserted once,
		// and the log written beside the data file must hold the battery, the position and the
		// warehouse of that pass.
		fire(900000);
		waitFor(() -> TVSSession.myDeviceStatus.equals("0"));
		String aLog = new String(Files.readAllBytes(myDataFile.resolveSibling("log")));
		assertTrue(aLog.contains("battery=64.0"));
		assertTrue(aLog.contains("latitude=12.9716"));
		assertTrue(aLog.contains("warehouse_code=WH3"));

		// With the network off the gate-in is only stored. While the device status is 0, an alarm
		// pass leaves it unsent, still ending in null a second later.
		network(false);
		submit(aGateIn);
		press(alert("will send the server"), DialogInterface.BUTTON_POSITIVE);
		network(true);
		fire(900000);
		Thread.sleep(1000);
		assertEquals(Arrays.asList("TN01AB12 I 0 0 0 null"), entries());

		// Once the device is active again, the first pass brings status 1 and the second sends the
		// pending entry, which then carries GE1.
		data(ACTIVE);
		fire(900000);
		waitFor(() -> TVSSession.myDeviceStatus.equals("1"));
		fire(900000);
		waitFor(() -> entries().equals(Arrays.asList("TN01AB12 I 1 Y 0 GE1")));
	}

	@Test
	public void lowBatteryWithoutChargerShowsTheAlertOnce() throws Exception {
		home();
		battery(50, BatteryManager.BATTERY_PLUGGED_AC);
		// Neither a plugged-in phone at 50 nor an unplugged one at 45 starts an activity on these
		// passes.
		fire(60000);
		battery(45, 0);
		fire(60000);
		assertNull(shadowOf(myApp).getNextStartedActivity());

		// Unplugged at 50 opens the battery alert. The pass right after it starts nothing, so the
		// alert is opened once while it is up.
		battery(50, 0);
		fire(60000);
		Intent aIntent = shadowOf(myApp).getNextStartedActivity();
		assertEquals(TVSBatteryAlertDialog.class.getName(), aIntent.getComponent().getClassName());
		fire(60000);
		assertNull(shadowOf(myApp).getNextStartedActivity());

		ActivityController<TVSBatteryAlertDialog> aAlert = Robolectric.buildActivity(TVSBatteryAlertDialog.class, aIntent)
				.setup();
		// OK finishes the dialog activity, and only after destroy is TVSSession.isAlertDisplayed
		// expected to be false.
		press(alert("The battery is getting low"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(aAlert.get().isFinishing());
		aAlert.destroy();
		assertFalse(TVSSession.isAlertDisplayed);
	}

	@Test
	public void bootOpensTheWelcomeScreen() throws Exception {
		myApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor(() -> shadowOf(myApp).peekNextStartedActivity() != null);
		assertEquals(TVSWelcomeActivity.class.getName(),
				shadowOf(myApp).getNextStartedActivity().getComponent().getClassName());
	}
}
