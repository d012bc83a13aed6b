package com.quavinex.vechiclestatus;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app as a phone would, under Robolectric: grants the manifest's permissions, gives the
 * phone its IMEI, starts the launch intent (TVSWelcomeActivity), waits for the welcome flow and
 * prints the screen it ends on with any alert shown. Run: mvn -q test -Dtest=TVSStart
 */
@RunWith(RobolectricTestRunner.class)
public class TVSStart {

	@Test
	public void start() throws Exception {
		TVSTestHelper.phone();
		TVSWelcomeActivity aActivity = TVSTestHelper.launch();
		TVSTestHelper.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(aActivity).peekNextStartedActivity() != null);
		Intent aNext = shadowOf(aActivity).getNextStartedActivity();
		AlertDialog aAlert = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("Screen: " + (aNext != null ? aNext.getComponent().getClassName().replaceAll(".*\\.", "")
				: "TVSWelcomeActivity, " + TVSTestHelper.text(aActivity, R.id.statusTxtView)));
		if (aAlert != null)
			System.out.println("Alert: " + shadowOf(aAlert).getTitle() + ": " + shadowOf(aAlert).getMessage());
	}
}
