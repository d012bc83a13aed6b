package com.quavinex.vechiclestatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared set-up for the jobs' tests: the server stand-in (stubs/TVSServer.java) on a temporary
 * copy of its sample data, and the phone's part (permissions, IMEI, network, GPS, battery). Each
 * test class extends it: every test starts on a fresh phone and leaves no stand-in running.
 */
public class TVSTestHelper {

	@Before
	public void freshPhone() throws Exception {
		phone();
	}

	@After
	public void noStandIn() throws Exception {
		stopServer();
	}

	static final String DEVICE_ID = "000000000000001";
	static final String ACTIVE = "device|" + DEVICE_ID + "|APP1|1|WH1,WH2,WH3";
	static final double[] AT_WH1 = { 13.0827, 80.2707 };
	static final double[] AT_WH3 = { 12.9716, 77.5946 };
	static final String SERVICE = "http://localhost:8765/tvs/service?";
	static Process myServer;
	static Path myDataFile;

	/** Starts the stand-in; the given data lines go before the sample's, so they take its place */
	static void startServer(String... inLines) throws Exception {
		Path aDir = Files.createTempDirectory("tvs");
		Files.copy(Paths.get("stubs/GateEntry.apk"), aDir.resolve("GateEntry.apk"));
		myDataFile = aDir.resolve("data.txt");
		data(inLines);
		myServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TVSServer.java", "8765",
				myDataFile.toString()).redirectErrorStream(true).redirectOutput(aDir.resolve("log").toFile()).start();
		for (int i = 0; i < 300; i++) {
			try (Socket aSocket = new Socket("localhost", 8765)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		fail("the server stand-in did not start");
	}

	/** Rewrites the stand-in's data: the given lines, then the sample's */
	static void data(String... inLines) throws Exception {
		List<String> aLines = new ArrayList<String>(Arrays.asList(inLines));
		aLines.addAll(Files.readAllLines(Paths.get("stubs/tvs_server_data.txt")));
		Files.write(myDataFile, aLines);
	}

	static String dataText() throws Exception {
		return new String(Files.readAllBytes(myDataFile), StandardCharsets.UTF_8);
	}

	static void stopServer() throws Exception {
		if (myServer != null) {
			myServer.destroy();
			myServer.waitFor();
			myServer = null;
		}
	}

	/** Posts a form to the stand-in as another phone would */
	static void post(String inCase, String inForm) throws Exception {
		HttpURLConnection aConnection = (HttpURLConnection) new URL(SERVICE + "Case=" + inCase).openConnection();
		aConnection.setDoOutput(true);
		aConnection.getOutputStream().write(inForm.getBytes(StandardCharsets.UTF_8));
		aConnection.getInputStream().readAllBytes();
	}

	/** The installer's and the phone's part: permissions, IMEI, network, and a fresh session */
	static Application phone() throws Exception {
		Application aApp = RuntimeEnvironment.getApplication();
		shadowOf(aApp).grantPermissions(aApp.getPackageManager().getPackageInfo(aApp.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		shadowOf(aApp.getSystemService(TelephonyManager.class)).setDeviceId(DEVICE_ID);
		network(true);
		TVSSession.myDBHelper = null;
		TVSSession.myVehicleDetailsList = new HashMap<String, String>();
		TVSSession.locationName = null;
		TVSSession.myLoginIdStr = "";
		TVSSession.myDeviceIdStr = "";
		TVSSession.myVersionName = "1.0";
		TVSSession.myDeviceStatus = "1";
		TVSSession.myUpdateState = 0;
		TVSSession.isAlertDisplayed = false;
		TVSSession.mySofwareInfoList = null;
		return aApp;
	}

	/** Clears the app's data, as a new install has none */
	static void clearData() {
		TVSSession.myDBHelper.close();
		RuntimeEnvironment.getApplication().deleteDatabase("tvs_mobile_db.db");
	}

	static void network(boolean isOn) {
		ConnectivityManager aManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		NetworkInfo.State aState = isOn ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState aDetail = isOn ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		for (int aType = 0; aType < 2; aType++)
			shadowOf(aManager).setNetworkInfo(aType, ShadowNetworkInfo.newInstance(aDetail, aType, 0, true, aState));
	}

	/** Turns the GPS provider on with a fix, or off when inFix is null */
	static void gps(double[] inFix) {
		LocationManager aManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(aManager).setProviderEnabled(LocationManager.GPS_PROVIDER, inFix != null);
		shadowOf(aManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		if (inFix != null) {
			Location aLocation = new Location(LocationManager.GPS_PROVIDER);
			aLocation.setLatitude(inFix[0]);
			aLocation.setLongitude(inFix[1]);
			shadowOf(aManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, aLocation);
		}
	}

	static void battery(int inLevel, int inPlugged) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, inLevel).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, inPlugged));
	}

	/** Runs the main looper while background threads and tasks work, until inDone holds */
	static void waitFor(BooleanSupplier inDone) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (inDone.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** Waits for an alert (the newest shown) whose message holds inText */
	static AlertDialog alert(String inText) throws Exception {
		waitFor(() -> {
			AlertDialog aDialog = ShadowAlertDialog.getLatestAlertDialog();
			return aDialog != null && aDialog.isShowing()
					&& String.valueOf(shadowOf(aDialog).getMessage()).contains(inText);
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog, such as DialogInterface.BUTTON_POSITIVE, and lets it act */
	static void press(AlertDialog inDialog, int inWhich) {
		inDialog.getButton(inWhich).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity to start one of inClass, or any when inClass is null, and takes it */
	static Intent started(Activity inActivity, Class<?> inClass) throws Exception {
		waitFor(() -> {
			Intent aIntent = shadowOf(inActivity).peekNextStartedActivity();
			if (aIntent == null || inClass == null || aIntent.getComponent() != null
					&& aIntent.getComponent().getClassName().equals(inClass.getName()))
				return aIntent != null;
			shadowOf(inActivity).getNextStartedActivity();
			return false;
		});
		return shadowOf(inActivity).getNextStartedActivity();
	}

	/** Starts the app from its launch intent, as the launcher does */
	static TVSWelcomeActivity launch() {
		Application aApp = RuntimeEnvironment.getApplication();
		Intent aIntent = aApp.getPackageManager().getLaunchIntentForPackage(aApp.getPackageName());
		return Robolectric.buildActivity(TVSWelcomeActivity.class, aIntent).setup().get();
	}

	/** Starts the stand-in with an active phone and runs start-up to the Login screen */
	static TVSLoginActivity startUp(String... inLines) throws Exception {
		List<String> aLines = new ArrayList<String>(Arrays.asList(inLines));
		aLines.add(ACTIVE);
		startServer(aLines.toArray(new String[0]));
		return Robolectric.buildActivity(TVSLoginActivity.class, started(launch(), TVSLoginActivity.class)).setup().get();
	}

	/** Types the login and password and presses Login */
	static void login(TVSLoginActivity inActivity, String inLoginId, String inPassword) {
		((EditText) inActivity.findViewById(R.id.loginId)).setText(inLoginId);
		((EditText) inActivity.findViewById(R.id.passwordId)).setText(inPassword);
		inActivity.findViewById(R.id.login_btn).performClick();
	}

	/** Start-up, then EMP1 logged in at WH3: the Home screen */
	static TVSHomeActivity home(String... inLines) throws Exception {
		TVSLoginActivity aLogin = startUp(inLines);
		gps(AT_WH3);
		login(aLogin, "EMP1", "wh3pass");
		return Robolectric.buildActivity(TVSHomeActivity.class, started(aLogin, TVSHomeActivity.class)).setup().get();
	}

	/** Taps row inPosition of a list or grid and lets it act */
	static void tap(AdapterView<?> inList, int inPosition) {
		inList.performItemClick(inList.getAdapter().getView(inPosition, null, inList), inPosition, inPosition);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a Home grid entry and opens the screen it starts */
	static <T extends Activity> T open(Activity inFrom, int inGridId, int inPosition, Class<T> inClass) throws Exception {
		tap((AdapterView<?>) inFrom.findViewById(inGridId), inPosition);
		return Robolectric.buildActivity(inClass, started(inFrom, inClass)).setup().get();
	}

	/** The phone's database: the rows of tvs_ventry_info, each "vehicle_no record_type sync_status success_status is_completed gate_entry_no" */
	static List<String> entries() {
		List<String> aRows = new ArrayList<String>();
		try (Cursor aCursor = TVSSession.myDBHelper.getReadableDatabase().rawQuery("select vehicle_no, record_type,"
				+ " sync_status, success_status, is_completed, gate_entry_no from tvs_ventry_info order by id", null)) {
			while (aCursor.moveToNext()) {
				String aRow = aCursor.getString(0);
				for (int i = 1; i < 6; i++)
					aRow += " " + aCursor.getString(i);
				aRows.add(aRow);
			}
		}
		return aRows;
	}

	static String text(Activity inActivity, int inId) {
		return ((TextView) inActivity.findViewById(inId)).getText().toString();
	}
}
