/*
 * Checks TVSLoginActivity: the user id and password, the GPS position matched to a warehouse, the
 * server's answer, and what an accepted login sets up. gps and network set the phone's state
 * before each login. An accepted login leaves two repeating alarms, told apart by their Flag
 * extra, and opens Home. Refusals alert and leave the user invalid in the local database, and an
 * offline login depends on the last online one.
 */
package com.quavinex.vechiclestatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVSLoginActivityTest extends TVSTestHelper {

	TVSLoginActivity myActivity;

	@Before
	public void setUp() throws Exception {
		myActivity = startUp("login|EMP5|1|1|WH2");
	}

	/**
	 * Shared with the home and settings tests to check that exit or logout cancels the alarms.
	 */
	static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		return shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).getScheduledAlarms();
	}

	@Test
	public void acceptedLoginInsideAWarehouseSetsBothAlarmsAndOpensHome() throws Exception {
		gps(AT_WH3);
		login(myActivity, "EMP1", "wh3pass");
		Intent aHome = started(myActivity, TVSHomeActivity.class);
		assertEquals("WH3", TVSSession.locationName);
		assertTrue(TVSSession.myDBHelper.isValidUser("EMP1"));
		String aFlags = "";
		// Flag 1 repeats every 900000 ms and Flag 2 every 60000 ms. Their order in the list is not
		// fixed, so both "12" and "21" pass.
		for (ShadowAlarmManager.ScheduledAlarm aAlarm : alarms()) {
			String aFlag = shadowOf(aAlarm.operation).getSavedIntent().getStringExtra("Flag");
			assertEquals(aFlag.equals("1") ? 900000 : 60000, aAlarm.interval);
			aFlags += aFlag;
		}
		assertTrue(aFlags.equals("12") || aFlags.equals("21"));
		TVSHomeActivity aHomeActivity = Robolectric.buildActivity(TVSHomeActivity.class, aHome).setup().get();
		assertEquals("User Id : EMP1", text(aHomeActivity, R.id.UserIdTxt));
	}

	@Test
	public void severalWarehousesAskWhichOneAndItsPasswordCounts() throws Exception {
		// This position asks which warehouse. With the first choice wh2pass is refused, and with
		// the second it is accepted and the session shows WH2.
		gps(AT_WH1);
		login(myActivity, "EMP5", "wh2pass");
		AlertDialog aChooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Select your warehouse", shadowOf(aChooser).getTitle());
		shadowOf(aChooser).clickOnItem(0);
		alert("Invalid password");

		login(myActivity, "EMP5", "wh2pass");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		started(myActivity, TVSHomeActivity.class);
		assertEquals("WH2", TVSSession.locationName);
	}

	@Test
	public void formAndPositionErrorsAreAlerted() throws Exception {
		gps(AT_WH3);
		login(myActivity, " ", "wh3pass");
		alert("Please Enter a User Id");
		login(myActivity, "EMP1", "");
		alert("Please Enter a Password");
		login(myActivity, "EMP1", "nopass");
		alert("Invalid password");
		// A position of 10.0, 70.0 matches no warehouse. A null position alerts for GPS, and yes
		// opens the location settings.
		gps(new double[] { 10.0, 70.0 });
		login(myActivity, "EMP1", "wh3pass");
		alert("Current location / warehouse is not mapped to your device");

		gps(null);
		login(myActivity, "EMP1", "wh3pass");
		AlertDialog aSettings = alert("Please enable GPS to access this app");
		press(aSettings, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(myActivity, null).getAction());
	}

	@Test
	public void serverRefusalsAreAlertedAndStoredAsInactive() throws Exception {
		gps(AT_WH3);
		// Each refused id stays invalid in the local database. With the server stopped the alert
		// says so and Home is not started.
		String[][] aCases = { { "EMPX", "Invalid User Id / Password" }, { "EMP2", "Emp Code is not in valid status" },
				{ "EMP3", "Gate Entry Screen is not mapped to the Login" },
				{ "EMP4", "Gate Entry Screen is mapped to the Login in multiple roles" },
				{ "EMP5", "User Id is not mapped to your warehouse code" } };
		for (String[] aCase : aCases) {
			login(myActivity, aCase[0], "wh3pass");
			press(alert(aCase[1]), DialogInterface.BUTTON_POSITIVE);
			assertFalse(TVSSession.myDBHelper.isValidUser(aCase[0]));
		}
		stopServer();
		login(myActivity, "EMP1", "wh3pass");
		alert("Server is not reachable");
		assertNull(shadowOf(myActivity).getNextStartedActivity());
	}

	@Test
	public void offlineLoginTakesTheLoginStoredByTheLastOnlineOne() throws Exception {
		gps(AT_WH3);
		login(myActivity, "EMP1", "wh3pass");
		started(myActivity, TVSHomeActivity.class);
		// After one online login, an offline login accepts only that user: EMP2 is told to retry,
		// EMP1 gets Home.
		stopServer();
		network(false);
		TVSLoginActivity aActivity = Robolectric.buildActivity(TVSLoginActivity.class).setup().get();
		login(aActivity, "EMP2", "wh3pass");
		alert("try again when network is available");
		login(aActivity, "EMP1", "wh3pass");
		started(aActivity, TVSHomeActivity.class);
		assertEquals("EMP1", TVSSession.myLoginIdStr);
	}

	@Test
	public void backAsksToExitAndYesCancelsTheAlarm() throws Exception {
		gps(AT_WH3);
		login(myActivity, "EMP1", "wh3pass");
		started(myActivity, TVSHomeActivity.class);
		TVSLoginActivity aActivity = Robolectric.buildActivity(TVSLoginActivity.class).setup().get();
		// Exit from the back key cancels the 900000 ms alarm only, and the 60000 ms alarm stays.
		aActivity.onBackPressed();
		AlertDialog aExit = alert("Do you want to exit the application?");
		press(aExit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(aActivity.isFinishing());
		assertEquals(1, alarms().size());
		assertEquals(60000, alarms().get(0).interval);
	}
}
