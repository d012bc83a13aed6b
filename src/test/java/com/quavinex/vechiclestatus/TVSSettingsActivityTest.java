/*
 * Checks the two entries of TVSSettingsActivity, About and Logout, and the change-password screen.
 * About shows the app and device, and enables the update button only when the server lists a newer
 * version. A failed download starts nothing, and a good one is written to external storage and
 * handed to the installer. settings opens Settings from grid position 3 of Home.
 */
package com.quavinex.vechiclestatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TVSSettingsActivityTest extends TVSTestHelper {

	static TVSSettingsActivity settings(TVSHomeActivity inHome) throws Exception {
		return open(inHome, R.id.gridview, 3, TVSSettingsActivity.class);
	}

	@Test
	public void aboutShowsTheAppAndDeviceWithTheUpdateOffWhenUpToDate() throws Exception {
		TVSSettingsActivity aSettings = settings(home());
		assertEquals(2, ((GridView) aSettings.findViewById(R.id.gridview)).getCount());
		TVSAboutActivity aAbout = open(aSettings, R.id.gridview, 0, TVSAboutActivity.class);
		assertEquals("Gate Entry", text(aAbout, R.id.txtViewNameValue));
		assertEquals("APP1", text(aAbout, R.id.txtViewAppCodeValue));
		assertEquals("1.0", text(aAbout, R.id.txtViewVersionValue));
		assertEquals(DEVICE_ID, text(aAbout, R.id.txtViewDeviceIdValue));
		assertFalse(aAbout.findViewById(R.id.softwareUpdateBtn).isEnabled());
	}

	@Test
	public void aboutDownloadsANewerVersionAndHandsItToTheInstaller() throws Exception {
		// The server starts with a newer 1.1 build, so the app is launched fresh. The welcome
		// screen's first request is answered with RESULT_CANCELED before login and Home are opened
		// on it.
		startServer(ACTIVE, "app|APP1|1|Gate Entry|1.1|15-12-2026|GateEntry.apk");
		TVSWelcomeActivity aWelcome = launch();
		shadowOf(aWelcome).receiveResult(started(aWelcome, null), Activity.RESULT_CANCELED, null);
		TVSLoginActivity aLogin = Robolectric.buildActivity(TVSLoginActivity.class,
				started(aWelcome, TVSLoginActivity.class)).setup().get();
		gps(AT_WH3);
		login(aLogin, "EMP1", "wh3pass");
		TVSHomeActivity aHome = Robolectric.buildActivity(TVSHomeActivity.class, started(aLogin, TVSHomeActivity.class))
				.setup().get();
		TVSAboutActivity aAbout = open(settings(aHome), R.id.gridview, 0, TVSAboutActivity.class);
		assertTrue(aAbout.findViewById(R.id.softwareUpdateBtn).isEnabled());

		// Pointing the download at a file the server does not have ends with the latest dialog
		// closed and no installer started.
		data(ACTIVE, "app|APP1|1|Gate Entry|1.1|15-12-2026|Missing.apk");
		aAbout.findViewById(R.id.softwareUpdateBtn).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(aAbout).getNextStartedActivity());

		data(ACTIVE, "app|APP1|1|Gate Entry|1.1|15-12-2026|GateEntry.apk");
		aAbout.findViewById(R.id.softwareUpdateBtn).performClick();
		// The install intent views the saved file, whose bytes must equal the stub apk. RESULT_OK
		// from the installer disables the button, shows 1.1 and starts the welcome screen again.
		Intent aInstall = started(aAbout, null);
		File aApk = new File(Environment.getExternalStorageDirectory(), "TVSMobileApp.apk");
		assertEquals(Intent.ACTION_VIEW, aInstall.getAction());
		assertEquals(aApk.getPath(), aInstall.getData().getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/GateEntry.apk")), Files.readAllBytes(aApk.toPath()));
		shadowOf(aAbout).receiveResult(aInstall, Activity.RESULT_OK, null);
		assertFalse(aAbout.findViewById(R.id.softwareUpdateBtn).isEnabled());
		assertEquals("1.1", text(aAbout, R.id.txtViewVersionValue));
		assertEquals(Intent.ACTION_MAIN, started(aAbout, TVSWelcomeActivity.class).getAction());
	}

	@Test
	public void logoutCancelsBothAlarmsOpensLoginAndClosesHome() throws Exception {
		TVSHomeActivity aHome = home();
		TVSSettingsActivity aSettings = settings(aHome);
		tap((GridView) aSettings.findViewById(R.id.gridview), 1);
		// Yes cancels both alarms, opens login and finishes Settings with result code 2. Home
		// finishes when it receives that code.
		press(alert("Do you want to logout?"), DialogInterface.BUTTON_POSITIVE);
		started(aSettings, TVSLoginActivity.class);
		assertTrue(TVSLoginActivityTest.alarms().isEmpty());
		assertTrue(aSettings.isFinishing());
		assertEquals(2, shadowOf(aSettings).getResultCode());
		shadowOf(aHome).receiveResult(new Intent(aHome, TVSSettingsActivity.class), 2, null);
		assertTrue(aHome.isFinishing());
	}

	@Test
	public void changePasswordChecksEachFieldThenStoresTheNewOne() throws Exception {
		home();
		TVSChangePwdActivity aActivity = Robolectric.buildActivity(TVSChangePwdActivity.class).setup().get();
		// Each row gives the old, new and retyped password and the expected alert. Only the last
		// row has no alert: it stores abcd, shows a toast and returns to Settings.
		String[][] aCases = { { "wrong", "abcd", "abcd", "The old password is wrong" },
				{ "admin", "abc", "abc", "The new password needs at least 4 characters" },
				{ "admin", "abcd", "abce", "The retyped password does not match the new one" }, { "admin", "abcd", "abcd", null } };
		for (String[] aCase : aCases) {
			((EditText) aActivity.findViewById(R.id.oldPwdID)).setText(aCase[0]);
			((EditText) aActivity.findViewById(R.id.newPwdID)).setText(aCase[1]);
			((EditText) aActivity.findViewById(R.id.retypePwdID)).setText(aCase[2]);
			aActivity.findViewById(R.id.submit_btn).performClick();
			if (aCase[3] != null)
				press(alert(aCase[3]), DialogInterface.BUTTON_POSITIVE);
		}
		assertEquals("abcd", TVSSession.myDBHelper.getOldPassword());
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		started(aActivity, TVSSettingsActivity.class);
		assertTrue(aActivity.isFinishing());
	}
}
