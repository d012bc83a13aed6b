/*
 * Drives the login screen, which accepts a user only when the device stands inside the radius of a
 * locally stored warehouse location. A tap on the button gets a GPS fix, checks the inputs and
 * then calls checkLocations. That method has findDistance fill resultArray with each matching
 * location, and showPopupLocationList reduces the matches to one. checkLogin then checks the
 * password and either checks the local login table (offline) or sends loginList to the server
 * through MyTask (online). On success, startService schedules the repeating upload and battery
 * alarms and opens the home screen.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class TVSLoginActivity extends Activity implements View.OnClickListener {

	EditText myLoginIdETxt, myPWdETxt;
	String aLoginIdStr, aPwdStr;
	TVSGPSTracker gpsTracker;
	AlertDialog alert = null;
	/**
	 * Locations within radius of the current fix, refilled by each checkLocations pass and read by
	 * showPopupLocationList.
	 */
	ArrayList<HashMap<String, String>> resultArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Login fields built by checkLogin and sent by MyTask in the background; each failed server
	 * reply clears it so the next attempt starts from an empty list.
	 */
	ArrayList<String> loginList = new ArrayList<String>();
	TVSHTTPManager httpManager;
	AlarmManager myAlarmManager;
	PendingIntent myPendingIntent;
	PendingIntent myBatteryPendingIntent;
	AlarmManager myBatteryAlarmManager;
	Calendar myCalendar;
	Activity activity;
	// Alert time interval for Upload Service in seconds
	int alarmTime = 900;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		activity = this;
		/*
		 * Hide Keyboad on focus change of other views
		 */
		setupUI(findViewById(R.id.parent));
		// Initialise the HTTP manager that sends data to and fetches data from the server.
		httpManager = new TVSHTTPManager(TVSLoginActivity.this);
		Button aLoginBtn = (Button) findViewById(R.id.login_btn);
		myLoginIdETxt = (EditText) findViewById(R.id.loginId);
		myPWdETxt = (EditText) findViewById(R.id.passwordId);
		myLoginIdETxt.clearFocus();
		myPWdETxt.clearFocus();
		aLoginBtn.setOnClickListener(this);

		// Rejects a whole inserted chunk if any character in it is whitespace: typing or pasting
		// "ab c" inserts nothing, while returning null keeps the input as typed.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start,
					int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					System.out.println("Type : "
							+ Character.getType(source.charAt(i)));
					if (Character.isWhitespace(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		// Both fields also stop at 10 characters after the whitespace filter runs.
		myLoginIdETxt.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(10) });
		myPWdETxt.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(10) });

	}

	@Override
	public void onClick(View v) {
		/* The last tap's tracker stops listening before a new one starts */
		if (gpsTracker != null)
			gpsTracker.stopUsingGPS();
		// A fresh tracker per tap means the location used below is read at tap time rather than
		// reused from an earlier attempt.
		gpsTracker = new TVSGPSTracker(TVSLoginActivity.this);
		gpsTracker.getLocation();
		// A positive state lets validation continue; any other value sends the user to the
		// location settings prompt instead.
		if (gpsTracker.gpsState() > 0) {
			/*
			 * Hide Keyboad on authenticating user
			 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(myPWdETxt.getWindowToken(), 0);

			aLoginIdStr = myLoginIdETxt.getText().toString();
			aPwdStr = myPWdETxt.getText().toString();

			if (aLoginIdStr.trim().length() == 0) {
				myLoginIdETxt.requestFocus();
				showAlert("Error", "Please Enter a User Id");
			} else if (aPwdStr.trim().length() == 0) {
				myPWdETxt.requestFocus();
				showAlert("Error", "Please Enter a Password");
			} else {
				// Checks run in order (empty id, empty password, then location), so only the first
				// problem is reported.
				checkLocations();
			}
		} else {
			showSettingsAlert();
		}
	}

	/*
	 * Method to Check for Plant Location
	 */
	public void checkLocations() {
		try {

			ArrayList<HashMap<String, String>> listArray = TVSSession.myDBHelper
					.getLocationInfo();
			// Cleared first because findDistance only appends, and a recursive retry below would
			// otherwise keep stale matches.
			resultArray.clear();
			if (listArray != null) {
				for (int i = 0; i < listArray.size(); i++) {
					HashMap<String, String> aMapLocationlist = listArray.get(i);
					// Check distance against the location radius
					findDistance(aMapLocationlist, gpsTracker.getLatitude(),
							gpsTracker.getLongitude());
				}
				if (resultArray.size() > 0) {
					showPopupLocationList(resultArray);
				} else {
					// A zero latitude or longitude is treated as "no fix yet": the GPS provider is
					// tried once and, if a non-zero fix results, the whole check runs again.
					if (gpsTracker.getLatitude() == 0.0
							|| gpsTracker.getLongitude() == 0.0) {
						try {
							gpsTracker.useGPSProvider();
						} catch (Exception e) {
							Log.e("TVSL ERROR ", "useGPSProvider");
						}
						if (gpsTracker.getLatitude() == 0.0
								|| gpsTracker.getLongitude() == 0.0) {
							// Display Alert
							showAlert(
									"Error",
									"Device position cannot be determined using GPS. Please try in open place");
						} else {
							checkLocations();
						}

					} else {
						// Shows the raw coordinates before the error, so two dialogs are stacked
						// and the user sees where the device thinks it is.
						showAlert(Double.toString(gpsTracker.getLatitude()),
								Double.toString(gpsTracker.getLongitude()));
						// Display Alert
						showAlert("Error",
								"Current location / warehouse is not mapped to your device");
					}
				}

			} else
				Log.e("TVSL ERROR checkLocations", "NULL POINTER");
		} catch (Exception e) {
			// Catches parse failures from findDistance too, such as a stored Latitude or Radius
			// that is not a number, so a bad row ends the check without a message to the user.
			e.printStackTrace();
			Log.e("TVSL ERROR checkLocations", e.toString());
		}
	}

	/*
	 * Find Distance between Current and Plant Location
	 */

	private void findDistance(HashMap<String, String> list, double lat,
			double lon) {
		Location existingLoc = new Location("Existing");
		Location currentLoc = new Location("Current");

		existingLoc.setLatitude(Double.parseDouble(list.get("Latitude")));
		existingLoc.setLongitude(Double.parseDouble(list.get("Longitude")));

		currentLoc.setLatitude(lat);
		currentLoc.setLongitude(lon);

		Log.e("TVSL Current Location Latitude", "" + currentLoc.getLatitude());
		Log.e("TVSL Current Location longitude", "" + currentLoc.getLongitude());
		Log.e("TVSL Warehouse Location Latitude", ""
				+ existingLoc.getLatitude());
		Log.e("TVSL Warehouse Location longitude", ""
				+ existingLoc.getLongitude());

		// distanceTo returns metres, so a stored Radius is compared in metres: radius "200" and a
		// distance of 150.3 adds the location, while a distance of 210.0 does not.
		float aDistanceInMeter = currentLoc.distanceTo(existingLoc);
		Log.e("TVSL DISTANCE METER", "" + aDistanceInMeter);
		if (Float.parseFloat(list.get("Radius")) >= aDistanceInMeter) {
			// Copies only the code, coordinates and password under new keys; showPopupLocationList
			// reads ZoneLocationCode and pwd from these maps.
			HashMap<String, String> zoneMap = new HashMap<String, String>();
			zoneMap.put("ZoneLocationCode", list.get("LocationCode"));
			zoneMap.put("ZoneLatitude", list.get("Latitude"));
			zoneMap.put("ZoneLongitude", list.get("Longitude"));
			zoneMap.put("pwd", list.get("pwd"));
			resultArray.add(zoneMap);
		}
	}

	/*
	 * Display location popup dialog to select a location.
	 */

	public void showPopupLocationList(
			final ArrayList<HashMap<String, String>> resultArray) {
		final ArrayList<String> nameList = new ArrayList<String>();
		final ArrayList<String> pwdList = new ArrayList<String>();
		for (int i = 0; i < resultArray.size(); i++) {
			HashMap<String, String> aMapZonelist = resultArray.get(i);
			nameList.add(aMapZonelist.get("ZoneLocationCode"));
			pwdList.add(aMapZonelist.get("pwd"));
		}

		// With two or more matches the user picks one; exactly one match skips the dialog, and
		// callers only pass a non-empty list.
		if (nameList.size() > 1) {
			CharSequence[] items = nameList.toArray(new String[nameList.size()]);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Select your warehouse");
			builder.setCancelable(false);
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// alert is the field assigned below; the click handler only runs after
					// create() has set it.
					alert.dismiss();
					checkLogin(nameList.get(item), pwdList.get(item));
				}
			});

			alert = builder.create();
			alert.show();
		} else {
			checkLogin(nameList.get(0), pwdList.get(0));
		}
	}

	/*
	 * Password Validation and Login authentication
	 */

	public void checkLogin(String locName, String pwdStr) {
		String aPwdTextStr = myPWdETxt.getText().toString();
		// The typed password must equal, character for character, the password stored for the
		// chosen location, before any user-level check happens.
		if (aPwdTextStr.contentEquals(pwdStr)) {
			/*
			 * Without network, validate against the locally stored login
			 */
			if (!TVSNetworkState.isInternetOn(TVSLoginActivity.this)) {
				// Offline login depends on an earlier online login having saved this user in the
				// local table.
				if (isSuccessfulLogin(aLoginIdStr)) {
					startService();
					TVSSession.myLoginIdStr = aLoginIdStr;
					TVSSession.locationName = locName;
					Intent aHomeIntent = new Intent(TVSLoginActivity.this,
							TVSHomeActivity.class);
					aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(aHomeIntent);
					finish();
				} else {
					showAlert("Error",
							"Please enter a valid User Id / Password / try again when network is available");
				}
			} else {
				/*
				 * With network, authenticate through the web service
				 */
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				String aDateStr = sdf.format(new Date());
				Time aTime = new Time(Time.getCurrentTimezone());
				aTime.setToNow();
				String aTimeStr = aTime.format("%k:%M:%S");
				/*
				 * User Login call from here. LoginList are added , Location
				 * Name is Assigned to Session
				 */
				loginList.add(mobileAppUniqueId().trim().replace(" ", ""));
				loginList.add(aLoginIdStr.trim().replace(" ", ""));
				loginList.add(locName.trim().replace(" ", ""));
				loginList.add(aDateStr.trim().replace(" ", ""));
				loginList.add(aTimeStr.trim().replace(" ", ""));
				// Location is stored in the session before the reply arrives, so it is already set
				// even when the server rejects the login.
				TVSSession.locationName = locName;

				MyTask loginTask = new MyTask();
				loginTask.execute();
			}
		} else {
			myPWdETxt.requestFocus();
			showAlert("Error", "Invalid password");
		}
	}

	/*
	 * Creating Unique ID
	 */

	public String mobileAppUniqueId() {
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		String aDeviceIDStr = TVSDeviceId.getDeviceId(this);
		// Joins the device id, two-digit day, two-digit month, year and the hour, minutes and
		// seconds. Time.month counts from zero, so day 5 of the third month gives "0502". Spaces,
		// including the one %k puts before a one-digit hour, are removed on return.
		String aDateTimeStr = aDeviceIDStr + String.format("%02d%02d", today.monthDay, today.month)
				+ today.year + today.format("%k%M%S");
		return aDateTimeStr.trim().replace(" ", "");

	}

	/*
	 * Creating Async Task to call Web Service
	 */

	private class MyTask extends AsyncTask<Void, Void, Void> {

		ProgressDialog progressDialog;
		/**
		 * Starts as "0" so a thrown exception in doInBackground leaves the "server not reachable"
		 * branch to handle it.
		 */
		String xmlResponse = "0";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(TVSLoginActivity.this);
			// Not cancelable, so the user cannot start a second login while this request is
			// pending.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Authenticating...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the UI thread; the reply is read only in onPostExecute, which runs back
				// on the UI thread.
				xmlResponse = httpManager.sendUserLoginDetails(loginList);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("TVSL ERROR doInBackground", e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// Each known failure code saves the user with status "0", shows its message and clears
			// loginList. Only "5" saves "1", which lets isSuccessfulLogin accept this user offline
			// later. Unknown replies show the unreachable message without touching the local
			// table.
			if (xmlResponse.contentEquals("0")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "0");
				showAlert("Error", "Server is not reachable. Please try again later");
				loginList.clear();
			} else if (xmlResponse.contentEquals("1")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "0");
				showAlert("Error", "Invalid User Id / Password");
				loginList.clear();
			} else if (xmlResponse.contentEquals("2")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "0");
				showAlert("Error", "Emp Code is not in valid status");
				loginList.clear();
			} else if (xmlResponse.contentEquals("3")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "0");
				showAlert("Error", "Gate Entry Screen is not mapped to the Login");
				loginList.clear();
			} else if (xmlResponse.contentEquals("5")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "1");
				TVSSession.myLoginIdStr = aLoginIdStr;
				startService();
				Intent aHomeIntent = new Intent(TVSLoginActivity.this,
						TVSHomeActivity.class);
				aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivityForResult(aHomeIntent, 0);
				finish();
			} else if (xmlResponse.contentEquals("4")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "0");
				showAlert("Error","Gate Entry Screen is mapped to the Login in multiple roles");
				loginList.clear();
			} else if (xmlResponse.contentEquals("6")) {
				TVSSession.myDBHelper.saveLoginInfo(aLoginIdStr, "0");
				showAlert("Error", "User Id is not mapped to your warehouse code");
				loginList.clear();
			} else {
				showAlert("Error", "Server is not reachable. Please try again later");
				loginList.clear();
			}

		}

	}

	// Verify Database for successful Login
	protected boolean isSuccessfulLogin(String inLoginIdStr) {
		// With no stored logins the user table is not queried and the result stays false.
		boolean aResult = false;
		int aLoginCount = TVSSession.myDBHelper.getLoginCount();
		if (aLoginCount > 0)
			aResult = TVSSession.myDBHelper.isValidUser(inLoginIdStr);
		return aResult;
	}

	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(TVSLoginActivity.this);
		builder.setTitle(getString(R.string.home_page_exit_title));
		builder.setMessage(getString(R.string.home_page_exit_msg));
		builder.setIcon(R.drawable.log_out);
		builder.setPositiveButton("Yes",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// A PendingIntent match ignores extras, so this intent with request code 0
						// finds the upload alarm that startService scheduled.
						Intent aIntent = new Intent(TVSLoginActivity.this,
								TVSAlarmService.class);
						PendingIntent aPendingIntent = PendingIntent
								.getService(TVSLoginActivity.this, 0,
										aIntent, 0);
						AlarmManager alarmManagerstop = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						alarmManagerstop.cancel(aPendingIntent);
						finish();
						// Killing the process after finish() ends any background work still
						// running in it, not just this screen.
						android.os.Process
								.killProcess(android.os.Process.myPid());

					}
				});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/*
	 * Start repeating upload service
	 */
	public void startService() {
		try {
			Intent myIntent = new Intent(TVSLoginActivity.this,
					TVSAlarmService.class);
			myIntent.putExtra("Flag", "1");
			// Request code 0 keeps this PendingIntent separate from the battery one (code 1);
			// intents that differ only in extras would otherwise share one PendingIntent.
			myPendingIntent = PendingIntent.getService(TVSLoginActivity.this, 0,
					myIntent, 0);
			myAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			myCalendar = Calendar.getInstance();
			myCalendar.setTimeInMillis(System.currentTimeMillis());
			// First run is immediate, then every alarmTime * 1000 ms: 900 * 1000 = 900000 ms,
			// which is 15 minutes.
			myAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					myCalendar.getTimeInMillis(), alarmTime * 1000,
					myPendingIntent);
			startBatteryService();
			// Location updates stop here because the login no longer needs a fix once it has
			// succeeded.
			gpsTracker.stopUsingGPS();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TVSL startService Error", e.toString());
		}
	}

	/*
	 * Battery Service
	 */
	public void startBatteryService() {
		try {
			Intent aIntent = new Intent(TVSLoginActivity.this,
					TVSAlarmService.class);
			aIntent.putExtra("Flag", "2");
			// Request code 1, with Flag "2" telling the shared service this is the battery run.
			myBatteryPendingIntent = PendingIntent.getService(
					TVSLoginActivity.this, 1, aIntent, 0);
			myBatteryAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTimeInMillis(System.currentTimeMillis());
			// 1000 * 60 * 1 = 60000 ms, starting immediately.
			myBatteryAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					aCalendar.getTimeInMillis(),
					(1000 * 60 * 1) /* Repeat every minute */,
					myBatteryPendingIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TVSL startBatteryService Error", e.toString());
		}
	}

	/*
	 * Single OK Button for Alert Dialog
	 */

	void showAlert(String inTitleStr, String inMsgStr) {
		final AlertDialog aAlertDialog = new AlertDialog.Builder(
				TVSLoginActivity.this).create();

		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.login);
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);

		// The empty handler works because pressing the button dismisses the dialog anyway;
		// setCancelable(false) leaves that button as the only way to close it.
		aAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		aAlertDialog.show();
	}

	/*
	 * Settings Alert Popup for GPS
	 */

	public void showSettingsAlert() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Please enable GPS to access this app");
		alertDialog.setIcon(R.drawable.login);
		alertDialog.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the system location settings and leaves this screen underneath, so
						// the user can tap login again on return.
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}
				});
		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Walks the view tree depth-first from the root. Every view that is not an EditText hides the
	 * keyboard when touched, so tapping outside a text field closes it.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					// Returning false leaves the touch unconsumed, so buttons still get their
					// clicks.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View currentFocus = activity.getCurrentFocus();
		// With nothing focused there is no window token to use, so the keyboard is left as it is.
		if (currentFocus != null) {
			inputMethodManager.hideSoftInputFromWindow(currentFocus
					.getWindowToken(), 0);
		}
	}
}
