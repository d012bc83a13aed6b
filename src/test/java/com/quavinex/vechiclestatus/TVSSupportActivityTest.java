/*
 * Checks the support screen: after start-up and login its grid entries start a call, an SMS and an
 * e-mail to the stored contacts, and with no contacts stored it alerts and finishes once the alert
 * is confirmed.
 */
package com.quavinex.vechiclestatus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TVSSupportActivityTest extends TVSTestHelper {

	@Test
	public void storedContactsAreCalledTextedAndMailed() throws Exception {
		home();
		TVSSupportActivity aActivity = Robolectric.buildActivity(TVSSupportActivity.class).setup().get();
		GridView aGrid = (GridView) aActivity.findViewById(R.id.gridview);
		// Entry 0 asks which number to call, and choosing item 0 starts ACTION_CALL.
		tap(aGrid, 0);
		assertEquals("Select a number", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Passing null takes whatever intent was started next, of any class.
		Intent aCall = started(aActivity, null);
		assertEquals(Intent.ACTION_CALL, aCall.getAction());
		assertEquals("tel:04400000001", aCall.getDataString());

		tap(aGrid, 1);
		Intent aSms = started(aActivity, null);
		assertEquals(Intent.ACTION_SENDTO, aSms.getAction());
		// The expected URI keeps a comma after its one number.
		assertEquals("smsto:9800000001,", aSms.getDataString());
		assertEquals("Login id: EMP1, device id: " + DEVICE_ID, aSms.getStringExtra("sms_body"));

		tap(aGrid, 2);
		// The started intent holds the mail intent in EXTRA_INTENT, the way Intent.createChooser
		// wraps its target.
		Intent aMail = started(aActivity, null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, aMail.getAction());
		assertArrayEquals(new String[] { "support@example.com" }, aMail.getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void withoutStoredContactsItAlertsAndCloses() throws Exception {
		// No server runs, so start-up stores no support contacts.
		launch();
		alert("Server is not reachable");
		TVSSupportActivity aActivity = Robolectric.buildActivity(TVSSupportActivity.class).setup().get();
		AlertDialog aAlert = alert("No support contacts are stored");
		assertFalse(aActivity.isFinishing());
		press(aAlert, DialogInterface.BUTTON_POSITIVE);
		assertTrue(aActivity.isFinishing());
	}
}
