package com.quavinex.vechiclestatus;

import static com.quavinex.vechiclestatus.TVSTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TVSWelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		phone();
	}

	@After
	public void tearDown() throws Exception {
		stopServer();
	}

	@Test
	public void launcherOpensWelcomeScreenAndTellsServerIsNotReachable() throws Exception {
		TVSWelcomeActivity aActivity = launch();
		alert("Server is not reachable");
		assertEquals(-3, TVSSession.myDBHelper.getDeviceStatus(DEVICE_ID));
	}

	@Test
	public void newDeviceIsRegisteredThenOpensLoginOnceActivated() throws Exception {
		startServer();
		launch();
		alert("Your device is succesfully registered in server");
		assertTrue(dataText().contains("device|" + DEVICE_ID + "|APP1|0|"));

		launch();
		alert("Your device is not activated");

		data(ACTIVE);
		TVSWelcomeActivity aActivity = launch();
		started(aActivity, TVSLoginActivity.class);
		assertEquals(3, TVSSession.myDBHelper.getLocationInfo().size());
		waitFor(() -> TVSSession.myDBHelper.getSupportSettings().size() == 3);
		assertEquals(1, TVSSession.myUpdateState);
	}
}
