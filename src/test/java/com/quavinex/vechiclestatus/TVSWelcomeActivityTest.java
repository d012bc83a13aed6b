/*
 * Tests start-up from the launch intent: how the welcome screen registers the device, which server
 * replies stop it with which alert, and when it goes on to Login. Data lines given to startServer
 * or data come before the sample's, so they take the place of its rows. Other tests check that
 * replies with escaped or empty values are read whole, that an active phone reaches Login offline,
 * and that a newer version is downloaded and handed to the installer.
 */
package com.quavinex.vechiclestatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TVSWelcomeActivityTest extends TVSTestHelper {

	@Test
	public void launcherOpensWelcomeScreenAndTellsServerIsNotReachable() throws Exception {
		launch();
		alert("Server is not reachable");
		// Even with no server, the database gets the default password and one unsynced
		// configuration row for this device.
		assertEquals("admin", TVSSession.myDBHelper.getOldPassword());
		assertEquals(1, DatabaseUtils.queryNumEntries(TVSSession.myDBHelper.getReadableDatabase(),
				"tvs_configuration_settings", "device_id = ? and sync_status = '0'", new String[] { DEVICE_ID }));
	}

	@Test
	public void newDeviceIsRegisteredThenOpensLoginOnceActivated() throws Exception {
		// The device is unknown here, so launching registers it, and the server appends a row that
		// marks it inactive.
		startServer();
		launch();
		alert("Your device is succesfully registered in server");
		assertTrue(dataText().contains("device|" + DEVICE_ID + "|APP1|0|"));

		launch();
		alert("Your device is not activated");

		// data rewrites the file from the sample and drops the appended row, so ACTIVE is the
		// device's only row.
		data(ACTIVE);
		TVSWelcomeActivity aActivity = launch();
		started(aActivity, TVSLoginActivity.class);
		assertEquals(3, TVSSession.myDBHelper.getLocationInfo().size());
		// Support settings arrive later, in the background, so this waits for them instead of
		// asserting at once.
		waitFor(() -> TVSSession.myDBHelper.getSupportSettings().size() == 3);
		assertEquals(1, TVSSession.myUpdateState);
	}

	@Test
	public void registrationAlertsForAnotherAppsDeviceNoWarehouseAndInactiveApp() throws Exception {
		startServer("device|" + DEVICE_ID + "|APP2|1|WH1", "app|APP2|1|Other|1.0|01-12-2026|x.apk");
		launch();
		alert("Your device is not mapped to this app in server");

		// Deleting the database makes the next launch register again rather than take the
		// known-device path tested below.
		clearData();
		data("app|APP1|0|Gate Entry|1.0|01-12-2026|GateEntry.apk");
		launch();
		alert("Your app is not activated in server");

		clearData();
		data("device|" + DEVICE_ID + "|APP1|1|");
		launch();
		alert("Your device is not mapped to any warehouse");
	}

	@Test
	public void knownDeviceAlertsFromTheConfigurationCheckAndWithoutNetwork() throws Exception {
		startServer();
		launch();
		alert("Your device is succesfully registered");

		// Once registered, the phone checks its configuration instead, so the same data gives
		// differently worded alerts.
		data("device|" + DEVICE_ID + "|APP2|1|WH1", "app|APP2|1|Other|1.0|01-12-2026|x.apk");
		launch();
		alert("Your device is not mapped to this app in server.Please contact administrator");

		data("app|APP1|0|Gate Entry|1.0|01-12-2026|GateEntry.apk");
		launch();
		alert("Your device / app is not activated in server");

		stopServer();
		launch();
		alert("Server is not reachable");

		// With the network off, the alert names the network instead of the server.
		network(false);
		launch();
		alert("Network is not available");
	}

	@Test
	public void serverRepliesAreReadWholeWithEntitiesAndEmptyValues() throws Exception {
		// A name containing "&" and an empty SMS value check escaping and empty elements from end
		// to end.
		startServer(ACTIVE, "app|APP1|1|Gate & Entry|1.0|01-12-2026|GateEntry.apk", "support|04400000001|support@example.com|");
		started(launch(), TVSLoginActivity.class);
		assertEquals("Gate & Entry", TVSSession.myDBHelper.getSoftwareVersion().get(0));
		waitFor(() -> TVSSession.myDBHelper.getSupportSettings().size() == 3);
		assertEquals("", TVSSession.myDBHelper.getSupportSettings().get("SMS"));

		TVSGateEntryList aReply = new TVSHTTPManager(RuntimeEnvironment.getApplication()).getResponseFromXmlParser(
				"<Mobiles_Apps_Gate_Entry><data name=\"ResponseDesc\">Gate &amp; Entry</data><data name=\"GateEntryNo\"></data>"
						+ "</Mobiles_Apps_Gate_Entry>", "");
		assertEquals("Gate & Entry", aReply.getResponseDesc());
		assertEquals("", aReply.getGateEntryNo());
	}

	@Test
	public void activeDeviceOpensLoginAfterTheWaitWithoutNetwork() throws Exception {
		startServer(ACTIVE);
		// a Wi-Fi-only phone has no mobile network info
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setNetworkInfo(0, null);
		started(launch(), TVSLoginActivity.class);
		// The configuration is stored by the first launch, so an offline launch shows "Loading..."
		// and opens Login only after waiting.
		network(false);
		TVSWelcomeActivity aActivity = launch();
		assertEquals("Loading...", text(aActivity, R.id.statusTxtView));
		assertNull(shadowOf(aActivity).peekNextStartedActivity());
		started(aActivity, TVSLoginActivity.class);
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		startServer(ACTIVE);
		started(launch(), TVSLoginActivity.class);
		// Version 1.1 names a file the server does not have, so the download fails and start-up
		// goes on to Login.
		data(ACTIVE, "app|APP1|1|Gate Entry|1.1|15-12-2026|Missing.apk");
		assertEquals(TVSLoginActivity.class.getName(), started(launch(), null).getComponent().getClassName());
		data(ACTIVE, "app|APP1|1|Gate Entry|1.1|15-12-2026|GateEntry.apk");
		TVSWelcomeActivity aActivity = launch();
		Intent aInstall = started(aActivity, null);
		assertEquals(Intent.ACTION_VIEW, aInstall.getAction());
		assertEquals("application/vnd.android.package-archive", aInstall.getType());
		File aApk = new File(aActivity.getFilesDir(), "tmp.apk");
		assertEquals(aInstall.getData().getPath(), aApk.getPath());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/GateEntry.apk")), Files.readAllBytes(aApk.toPath()));

		// A cancelled install goes on to Login; an accepted one restarts the welcome screen with
		// the new version stored.
		shadowOf(aActivity).receiveResult(aInstall, Activity.RESULT_CANCELED, null);
		started(aActivity, TVSLoginActivity.class);

		aActivity = launch();
		aInstall = started(aActivity, null);
		shadowOf(aActivity).receiveResult(aInstall, Activity.RESULT_OK, null);
		assertEquals(Intent.ACTION_MAIN, started(aActivity, TVSWelcomeActivity.class).getAction());
		assertEquals("1.1", TVSSession.myDBHelper.getSoftwareVersion().get(1));
		assertTrue(aActivity.isFinishing());
	}
}
