/*
 * Runs a vehicle gate-in or gate-out form: the "STATUS" extra picks the title, icon and record
 * type, and spinners, toggle buttons and filtered text fields collect the vehicle details. On
 * submit, isValidData reads the form, maps each choice to a short code, applies the load,
 * tarpaulin and seal rules, and saves a positional list through TVSSession.myDBHelper. When the
 * device is online, MyTask posts the same list through TVSHTTPManager on a background thread, then
 * updates or deletes the local row depending on the server's reply code. Every path ends in
 * showAlert, which either closes the activity or opens the support dialog built by callDlg and
 * DlgAdapetr.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class TVSGateInActivity extends Activity {

	private ToggleButton myIsLastTripTBtn;
	private ToggleButton myTruckLoadedTBtn;
	private Spinner myVIHiredBySpinner;
	private Spinner myVIMovementBySpinner;
	private Spinner myTarStatusSpinner;
	private Spinner mySealStatusSpinner;
	private AutoCompleteTextView myVecRegNoATxt;
	private EditText myNoSealEdit;
	private EditText myLocationEdit;
	private EditText myDeviceIdEdit;
	private Button mySubmitBtn;
	/**
	 * Holds "IN" for gate-in; any other value is handled as gate-out everywhere it is tested.
	 */
	private String myVStatusTypeStr;
	private TVSHTTPManager myHttpManager;
	Activity activity;
	/**
	 * Recomputed on each submit; it keys the local row that MyTask later updates or deletes, and
	 * it goes into the support SMS and e-mail text.
	 */
	String myMobileAppUID;
	/**
	 * The hired-by listener swaps these two adapters into the movement spinner, so movement
	 * positions mean different things depending on the hired-by choice.
	 */
	ArrayAdapter<CharSequence> myMoveOthersAdapter;
	ArrayAdapter<CharSequence> myMoveTVSAdapter;
	public Handler handler;
	/**
	 * Replaced with a new list on each submit that passes the checks; MyTask reads it from its
	 * background thread after the local save.
	 */
	public ArrayList<String> aStatusArrayList = new ArrayList<String>();

	/**
	 * Static and rebuilt by callDlg before each support dialog; DlgAdapetr reads it, and entry i
	 * must match aTitle[i].
	 */
	public static ArrayList<HashMap<String, Integer>> myIconList = new ArrayList<HashMap<String, Integer>>();
	Dialog aDlg;
	/**
	 * Set only when a support option is picked, so a dismiss without a choice closes the activity.
	 */
	boolean myDlgDismissFlag = false;
	String aTitle[] = { "CALL", "SMS", "E-MAIL" };
	/**
	 * Comma-separated values under the keys "Call", "SMS" and "E-Mail", read in callDlg.
	 */
	HashMap<String, String> mySupportValue;
	/**
	 * Set only in MyTask.onPostExecute from the server reply; the support messages include it.
	 */
	String myResponseDecStr;
	String aTitleStr;
	String aMsgStr;
	String aTypeStr;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vechile_status);
		activity = this;

		// Set up the UI to dismiss keyboard if clicked elsewhere
		setupUI(findViewById(R.id.parent));

		// Get user id
		TextView aText = (TextView) findViewById(R.id.UserIdTxt);
		aText.setText(getString(R.string.user_id_Title_txt) + " "
				+ TVSSession.myLoginIdStr);

		// Initiating HTTP manager object
		myHttpManager = new TVSHTTPManager(this);

		// Getting data from previous intent
		Bundle aAppsBundle = getIntent().getExtras();
		// The extra must be present, because the contentEquals call below on a null value would
		// throw.
		myVStatusTypeStr = aAppsBundle.getString("STATUS");

		// UI components locating
		TextView aTitleView = (TextView) findViewById(R.id.vi_title_txt_id);
		ImageView aTitleImageView = (ImageView) findViewById(R.id.module_icon);

		myVIHiredBySpinner = (Spinner) findViewById(R.id.vec_hired_by_spinner);
		myVIMovementBySpinner = (Spinner) findViewById(R.id.vec_movement_type_spinner);
		myTarStatusSpinner = (Spinner) findViewById(R.id.vec_tar_status_spinner);
		mySealStatusSpinner = (Spinner) findViewById(R.id.vec_seal_status_spinner);

		myTruckLoadedTBtn = (ToggleButton) findViewById(R.id.vec_truck_load_tbtn);
		myIsLastTripTBtn = (ToggleButton) findViewById(R.id.vec_is_last_tbtn);
		myVecRegNoATxt = (AutoCompleteTextView) findViewById(R.id.vec_reg_no_auto_txt);
		myNoSealEdit = (EditText) findViewById(R.id.vec_no_seal_edit);
		myLocationEdit = (EditText) findViewById(R.id.vec_location_edit);
		myDeviceIdEdit = (EditText) findViewById(R.id.vec_deviceId_edit);
		mySubmitBtn = (Button) findViewById(R.id.vec_submit_btn);

		// clear focus for Vehicle Reg No Text Field
		myVecRegNoATxt.clearFocus();

		// Validation for Device ID; spaces pass, the rest is checked
		InputFilter filter = new InputFilter() {
			// Returning "" drops the whole inserted chunk and null keeps it. Pasting "AB 12" is
			// accepted because whitespace passes, but "AB-12" is rejected entirely.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (Character.isSpace(source.charAt(i))) {
						continue;
					} else {
						if (!Character.isLetterOrDigit(source.charAt(i))) {
							return "";
						}
					}
				}
				return null;
			}

		};

		// Validation for Vehicle Reg No
		InputFilter filterRegNo = new InputFilter() {
			// Any character that is not a letter or digit rejects the whole insert, so spaces
			// cannot enter the registration number.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}

				}
				return null;
			}
		};

		// Validation for seal number
		InputFilter aSealNo = new InputFilter() {
			// Digits only. With the three-character length filter below, the not-ok seal count
			// ranges from 0 to 999.
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Character.isDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};

		// Setting validations to edit box
		myVecRegNoATxt.setFilters(new InputFilter[] { filterRegNo,
				new InputFilter.LengthFilter(10) });

		// Filters run in array order, so the character check sees the input before the
		// 20-character cap trims it.
		myDeviceIdEdit.setFilters(new InputFilter[] { filter,
				new InputFilter.LengthFilter(20) });

		myNoSealEdit.setFilters(new InputFilter[] { aSealNo,
				new InputFilter.LengthFilter(3) });

		// Title and icon based on Gate IN or Gate OUT
		if (myVStatusTypeStr.contentEquals("IN")) {
			aTitleView.setText(getString(R.string.page_title1));
			aTitleImageView.setImageResource(R.drawable.gate_in);

			// Only gate-in fills the location from the session; in gate-out mode the field stays
			// empty because it cannot be edited.
			if (TVSSession.locationName != null) {
				myLocationEdit.setText(TVSSession.locationName);
			}

		} else {
			aTitleView.setText(getString(R.string.page_title2));
			aTitleImageView.setImageResource(R.drawable.gate_out);

		}

		// Making location edit view as grayed view
		myLocationEdit.setInputType(InputType.TYPE_NULL);
		myLocationEdit.setEnabled(false);
		myLocationEdit.setClickable(false);
		myLocationEdit.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Creating spinner and setting adapters and reacting on state changes
		ArrayAdapter<CharSequence> aHiredByAdapter = ArrayAdapter
				.createFromResource(this, R.array.vi_hired_array,
						android.R.layout.simple_spinner_item);
		aHiredByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myVIHiredBySpinner.setAdapter(aHiredByAdapter);

		myMoveOthersAdapter = ArrayAdapter.createFromResource(this,
				R.array.vi_movement_others_array,
				android.R.layout.simple_spinner_item);
		myMoveOthersAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		myMoveTVSAdapter = ArrayAdapter.createFromResource(this,
				R.array.vi_movement_tvs_array,
				android.R.layout.simple_spinner_item);
		myMoveTVSAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Starts on the second adapter to match the hired-by selection of position 1 set below, so
		// the two spinners agree before any listener fires.
		myVIMovementBySpinner.setAdapter(myMoveTVSAdapter);

		ArrayAdapter<CharSequence> aStatusAdapter = ArrayAdapter
				.createFromResource(this, R.array.vi_status_array,
						android.R.layout.simple_spinner_item);
		aStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myTarStatusSpinner.setAdapter(aStatusAdapter);
		// Both spinners share one adapter, so positions 0, 1 and 2 map the same way for tarpaulin
		// and seal status in isValidData.
		mySealStatusSpinner.setAdapter(aStatusAdapter);

		myVIHiredBySpinner.setSelection(1);

		// On state changes of seal status spinner the number of seals not ok
		// will come or it will disable.
		mySealStatusSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						try {
							TableRow aSealStatusRow = (TableRow) findViewById(R.id.tableRow5);
							// Position 2 is the third status entry, the same one isValidData maps
							// to "NOTOK". Any other choice hides the row and clears the count, so
							// an old value is never sent.
							if (position != 2) {
								myNoSealEdit.clearFocus();
								myNoSealEdit.setText("");
								aSealStatusRow.setVisibility(View.GONE);

							} else {
								myNoSealEdit.requestFocus();
								aSealStatusRow.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// Movement type options depend on who hired the vehicle
		myVIHiredBySpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Position 1 uses the second movement list, which isValidData decodes into
						// three codes; any other position uses the first list, which decodes into
						// two.
						if (position != 1)
							myVIMovementBySpinner
									.setAdapter(myMoveOthersAdapter);
						else
							myVIMovementBySpinner.setAdapter(myMoveTVSAdapter);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// On click on submit button then data will be checked and save to data
		// base
		mySubmitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The boolean result is ignored; the outcome reaches the user only through the
				// alerts the method shows.
				isValidData();

			}
		});
	}

	// Method for checking the valid data's after click on submit button
	@SuppressWarnings("deprecation")
	public boolean isValidData() {

		// The ID is taken before the form is read, and it is used for the duplicate check, as the
		// row key and twice in the list.
		myMobileAppUID = mobileAppUniqueId();
		// Upper-cased so the duplicate check and the stored value match no matter how the user
		// typed it.
		String aVecRegNoStr = myVecRegNoATxt.getText().toString().trim()
				.toUpperCase();
		String aHiredByStr = myVIHiredBySpinner.getSelectedItem().toString()
				.trim();
		String aTarStatusStr = myTarStatusSpinner.getSelectedItem().toString()
				.trim();
		String aSealStatusStr = mySealStatusSpinner.getSelectedItem().toString()
				.trim();
		String aNoSealStr = myNoSealEdit.getText().toString().trim();
		String aLocationStr = myLocationEdit.getText().toString().trim();
		String aTruckLoadedStr = myTruckLoadedTBtn.getText().toString().trim();
		String aGPSDeviceIdStr = myDeviceIdEdit.getText().toString().trim();
		String aLastTripStr = myIsLastTripTBtn.getText().toString().trim();
		String aRecordTypeStr;
		String aMovementTypeStr;

		// Checking that if there is record with same primary key in Data base
		if (TVSSession.myDBHelper.isDuplicateEntry(aVecRegNoStr,
				myMobileAppUID)) {
			// Checked before the empty-field test, so a hit shows this message even if other
			// fields are incomplete.
			showAlert("Error",
					"There is no previous gate OUT for the given vehicle reg no.",
					0);
			myVecRegNoATxt.requestFocus();
		}

		else if (TextUtils.isEmpty(aVecRegNoStr)) {
			showAlert("Error", "Please enter a vechicle reg no.", 0);
			myVecRegNoATxt.requestFocus();
		} else if (aSealStatusStr.contentEquals("Not OK")
				&& TextUtils.isEmpty(aNoSealStr)) {
			showAlert("Error", "Please enter number of not ok seals", 0);
			myNoSealEdit.requestFocus();
		} else {

			// Based on the truck loaded toggle button the load status will be
			// set.
			if (aTruckLoadedStr.contentEquals("Yes"))
				aTruckLoadedStr = "VL";
			else
				aTruckLoadedStr = "VE";

			// Based on Gate IN or Gate Out mode record type will be set.
			if (myVStatusTypeStr.contentEquals("IN"))
				aRecordTypeStr = "I";
			else
				aRecordTypeStr = "O";

			// Based on hired by spinner values other by field will be set
			if (myVIHiredBySpinner.getSelectedItemPosition() == 0) {
				// Position 0 gives "O" and any other position "T". Movement position 0 gives "OP"
				// or "M"; otherwise the other-hire list gives "OD", and the second list gives "L"
				// for position 1 and "R" for higher positions.
				aHiredByStr = "O";
				if (myVIMovementBySpinner.getSelectedItemPosition() == 0)
					aMovementTypeStr = "OP";
				else
					aMovementTypeStr = "OD";
			} else {
				aHiredByStr = "T";
				if (myVIMovementBySpinner.getSelectedItemPosition() == 0)
					aMovementTypeStr = "M";
				else if (myVIMovementBySpinner.getSelectedItemPosition() == 1)
					aMovementTypeStr = "L";
				else
					aMovementTypeStr = "R";
			}

			// Based on tarpaulin status selected values will be set
			if (myTarStatusSpinner.getSelectedItemPosition() == 0)
				aTarStatusStr = "NA";
			else if (myTarStatusSpinner.getSelectedItemPosition() == 1)
				aTarStatusStr = "OK";
			else
				aTarStatusStr = "NOTOK";

			// Based on seal status selected values will be set
			if (mySealStatusSpinner.getSelectedItemPosition() == 0)
				aSealStatusStr = "NA";
			else if (mySealStatusSpinner.getSelectedItemPosition() == 1)
				aSealStatusStr = "OK";
			else
				aSealStatusStr = "NOTOK";

			// The literal text "Null" stands in for an empty seal count in the saved list.
			if (TextUtils.isEmpty(aNoSealStr))
				aNoSealStr = "Null";

			// Example: second hired-by option, toggle not reading "Yes", tarpaulin position 1.
			// That gives "VE", "T" and tarpaulin "OK", so the alert shows and nothing is saved. An
			// other-hire vehicle needs both statuses to be "NA" whether loaded or not.
			if (aTruckLoadedStr.contentEquals("VE") && aHiredByStr.contentEquals("T")) {
				if (!aTarStatusStr.contentEquals("NA") || !aSealStatusStr.contentEquals("NA")) {
					showAlert("Error", "If Vehicle is empty, then the Tarpaulin Status and Seal Status should be NA", 0);
					return false;
				}
			} else if (aHiredByStr.contentEquals("O")) {
				if (!aTarStatusStr.contentEquals("NA") || !aSealStatusStr.contentEquals("NA")) {
					showAlert("Error",
							"If Vehicle is not hired by TVS, then the Tarpaulin Status and Seal Status should be NA",
							0);
					return false;
				}
			}

			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			String aDateStr = sdf.format(new Date());

			// %k pads hours below ten with a space, for example " 9:05:07", and the replace when
			// the list is built removes it.
			Time aTime = new Time(Time.getCurrentTimezone());
			aTime.setToNow();
			String aTimeStr = aTime.format("%k:%M:%S");

			// Based on above values and predefined values array list will be
			// set.
			aStatusArrayList = new ArrayList<String>();
			aStatusArrayList.add(myMobileAppUID);
			aStatusArrayList.add(TVSSession.myLoginIdStr);
			aStatusArrayList.add(aTruckLoadedStr);
			aStatusArrayList.add(aRecordTypeStr);
			aStatusArrayList.add(aLocationStr);
			aStatusArrayList.add(aDateStr.trim().replace(" ", ""));
			aStatusArrayList.add(aTimeStr.trim().replace(" ", ""));
			aStatusArrayList.add(aHiredByStr);
			aStatusArrayList.add(aVecRegNoStr);
			aStatusArrayList.add(aTarStatusStr);
			aStatusArrayList.add(aSealStatusStr);
			aStatusArrayList.add(aNoSealStr);
			// Sent as the toggle's raw label, unlike the truck-loaded toggle, which is turned into
			// a code.
			aStatusArrayList.add(aLastTripStr);
			aStatusArrayList.add(TVSDeviceId.getDeviceId(this));
			aStatusArrayList.add(getString(R.string.app_code));
			aStatusArrayList.add(aGPSDeviceIdStr);
			aStatusArrayList.add(myMobileAppUID);
			aStatusArrayList.add(aMovementTypeStr);

			// Save data to data base
			if (TVSSession.myDBHelper.saveEntryDetails(aStatusArrayList)) {

				if (myVStatusTypeStr.contentEquals("IN"))
					aTypeStr = "Vehicle - In";
				else
					aTypeStr = "Vehicle - Out";

				// When offline, the saved row is left for later sending and the OK button closes
				// the activity; when online, MyTask sends it now.
				if (!TVSNetworkState.isInternetOn(TVSGateInActivity.this)) {
					aTitleStr = "Network unavailable";
					aMsgStr = aTypeStr
							+ " details succesfully saved and will send the server once network is connected";
					showAlert(aTitleStr, aMsgStr, 1);

				} else {
					new MyTask().execute();
				}

			}

		}

		return false;
	}

	/*
	 * The following method is for showing alert dialog
	 */
	void showAlert(String inTitleStr, String inMsgStr, int inFinish) {
		// inFinish 0 only closes the dialog, 1 also finishes the activity, and 2 opens the support
		// options. Touches outside the dialog and the back key cannot dismiss it, so one of these
		// actions always follows OK.
		AlertDialog aAlertDialog = new AlertDialog.Builder(this).create();
		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.gate_in);
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);

		aAlertDialog.setButton("OK",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (inFinish == 1) {
							finish();
						} else if (inFinish == 2) {
							callDlg();
						}
					}
				});
		aAlertDialog.show();
	}

	/*
	 * The following method is to create unique app id
	 */
	public String mobileAppUniqueId() {
		// The ID is the device ID followed by day of month and month index, both two digits, year
		// and time, so no two dates give the same digits. Time.month counts from 0, so March adds
		// "02". %k pads single-digit hours with a space, which the replace removes; for 9:05:07
		// the time part is "90507". Two submits within the same second produce the same ID.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		String aDeviceIDStr = TVSDeviceId.getDeviceId(this);
		String aDateTimeStr = aDeviceIDStr
				+ String.format("%02d%02d", today.monthDay, today.month)
				+ today.year
				+ today.format("%k%M%S");

		return aDateTimeStr.trim().replace(" ", "");

	}

	/*
	 * The following method shows the support options (call, SMS, e-mail)
	 * after an error alert is acknowledged
	 */
	private void callDlg() {
		// Cleared before refilling because the list is static and would otherwise grow by three
		// entries each time the dialog opens.
		myIconList.clear();
		myDlgDismissFlag = false;
		mySupportValue = TVSSession.myDBHelper.getSupportSettings();

		HashMap<String, Integer> aMap1 = new HashMap<String, Integer>();
		aMap1.put("icon", R.drawable.call);
		myIconList.add(aMap1);

		HashMap<String, Integer> aMap2 = new HashMap<String, Integer>();
		aMap2.put("icon", R.drawable.sms);
		myIconList.add(aMap2);

		HashMap<String, Integer> aMap3 = new HashMap<String, Integer>();
		aMap3.put("icon", R.drawable.email);
		myIconList.add(aMap3);

		aDlg = new Dialog(this);
		aDlg.setContentView(R.layout.dlg_view);
		aDlg.setTitle("Support");
		// Fires on every dismiss, including the one at the start of onItemClick; the flag set just
		// before it keeps that dismiss from finishing the activity.
		aDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!myDlgDismissFlag) {
					finish();
				}
			}
		});
		ListView aDlgList = (ListView) aDlg.findViewById(R.id.dlg_list);
		aDlgList.setAdapter(new DlgAdapetr(this));
		aDlgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				myDlgDismissFlag = true;
				aDlg.dismiss();

				// Call is pressed
				if (position == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TVSGateInActivity.this);
					builder.setTitle(getString(R.string.support_page_popup_title));
					// Lists each comma-separated number. For "111,222", picking the second item
					// dials "tel:222" with ACTION_CALL and then finishes the activity.
					builder.setItems(mySupportValue.get("Call").split(","),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String[] aPhoneNos = mySupportValue.get(
											"Call").split(",");
									String aNumberStr = "tel:"
											+ aPhoneNos[which];
									Intent aCallIntent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse(aNumberStr));
									startActivity(aCallIntent);
									finish();
									dialog.dismiss();
								}
							});
					// Backing out of the number list also finishes the activity, so every support
					// path ends the form.
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();

						}
					});

					builder.create();
					builder.show();
				}
				// SMS Option is pressed
				else if (position == 1) {
					String aBodyContent = getString(R.string.email_content);
					// The format string is filled with the app ID, the server description, the
					// login ID and the device ID, in that order.
					aBodyContent = String.format(aBodyContent, myMobileAppUID,
							myResponseDecStr, TVSSession.myLoginIdStr,
							TVSSession.myDeviceIdStr);
					String aSmsStr = "";
					String[] aPhoneNos = mySupportValue.get("SMS").split(",");

					// Joins the numbers with a trailing comma, so "111,222" becomes
					// "smsto:111,222,".
					for (int i = 0; i < aPhoneNos.length; i++) {
						aSmsStr = aSmsStr + aPhoneNos[i] + ",";
					}
					Intent aSmsIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.parse("smsto:" + aSmsStr));
					aSmsIntent.putExtra("sms_body", aBodyContent);
					startActivity(aSmsIntent);
					finish();
				}
				// Email option is pressed
				else if (position == 2) {
					String aBodyContent = getString(R.string.email_content);
					aBodyContent = String.format(aBodyContent, myMobileAppUID,
							myResponseDecStr, TVSSession.myLoginIdStr,
							TVSSession.myDeviceIdStr);
					Intent aEmailIntent = new Intent(
							Intent.ACTION_SEND);
					// Passes the split array, so each comma-separated address becomes its own
					// recipient.
					aEmailIntent.putExtra(Intent.EXTRA_EMAIL,
							mySupportValue.get("E-Mail").split(","));
					aEmailIntent.setType("text/plain");
					aEmailIntent.putExtra(Intent.EXTRA_SUBJECT,
							"TVSL | Mobile Apps - Gate Entry Failure");
					aEmailIntent.putExtra(Intent.EXTRA_TEXT,
							aBodyContent);
					startActivity(Intent.createChooser(aEmailIntent,
							"Send email..."));
					finish();
				}

			}
		});
		aDlg.show();

	}

	// onClick on outside touch will help to dismiss the keyboard
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recurses through every descendant of the root layout, so a touch anywhere outside
			// the text fields hides the keyboard.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View aFocusView = activity.getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left alone.
		if (aFocusView == null) {
			return;
		}
		inputMethodManager.hideSoftInputFromWindow(aFocusView
				.getWindowToken(), 0);
	}

	class DlgAdapetr extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;
		/**
		 * Overwritten on each getView call; it holds only the row currently being bound.
		 */
		HashMap<String, Integer> aMap = new HashMap<String, Integer>();

		public DlgAdapetr(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// Three rows once callDlg has filled the list; aTitle has exactly three labels, so a
			// longer list would index past it in getView.
			return myIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return myIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
			if (convertView == null) {
				// Inflates only when the list has no recycled row to reuse; the text and icon are
				// rebound on every call either way.
				view = mInflater.inflate(R.layout.dlg_layout, null);
			}
			TextView aMaintxt = (TextView) view.findViewById(R.id.dlg_text);
			ImageView aImage = (ImageView) view.findViewById(R.id.dlg_image);
			aMap = myIconList.get(position);
			aMaintxt.setText(aTitle[position]);
			aImage.setBackgroundResource(aMap.get("icon"));

			return view;
		}
	}

	private class MyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		/**
		 * Stays null when the request throws, which onPostExecute reports as an unreachable
		 * server.
		 */
		TVSGateEntryList myEntryList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(TVSGateInActivity.this);
			// Not cancelable, so the user cannot leave the screen while the request runs.
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Submitting data to server...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				myEntryList = myHttpManager.saveVechicleEntry(aStatusArrayList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (myEntryList != null) {
				String aResponseCodeStr = myEntryList.getResponseCode().trim();
				myResponseDecStr = myEntryList.getResponseDesc().trim();

				// Only "Y" keeps the local row, updated with the reply; any other code, including
				// "D", deletes it, so a failed submit is not left queued.
				if (aResponseCodeStr.contentEquals("Y")) {
					TVSSession.myDBHelper.updateVehicleEntry(myEntryList,
							myMobileAppUID);
				} else {
					TVSSession.myDBHelper.deleteVehicleEntry(myMobileAppUID);

				}

				// Codes 0 to 4, 6 and N show the server's own description; "D" gets a fixed
				// message; any other code, such as "5", gets the generic message below. Each of
				// these offers the support options.
				if (aResponseCodeStr.contentEquals("0")) {
					showAlert("Error", myResponseDecStr, 2);
				} else if (aResponseCodeStr.contentEquals("1")) {
					showAlert("Error", myResponseDecStr, 2);
				} else if (aResponseCodeStr.contentEquals("2")) {
					showAlert("Error", myResponseDecStr, 2);
				} else if (aResponseCodeStr.contentEquals("3")) {
					showAlert("Error", myResponseDecStr, 2);
				} else if (aResponseCodeStr.contentEquals("4")) {
					showAlert("Error", myResponseDecStr, 2);

				} else if (aResponseCodeStr.contentEquals("6")) {
					showAlert("Error", myResponseDecStr, 2);
				} else if (aResponseCodeStr.contentEquals("N")) {
					showAlert("Error", myResponseDecStr, 2);
				} else if (aResponseCodeStr.contentEquals("D")) {
					showAlert("Error", "Duplicate Mobile Apps Key No", 2);
				} else if (aResponseCodeStr.contentEquals("Y")) {
					aTitleStr = aTypeStr;
					aMsgStr = aTypeStr
							+ " details succesfully submitted in server";
					// Shows the server's description on success, and OK then finishes the
					// activity.
					showAlert(aTitleStr, myResponseDecStr, 1);
				} else {
					showAlert("Error",
							"There is a problem in entry. Please contact support people",
							2);

				}

			} else {
				showAlert("Error",
						"Server is not reachable. Please try again later", 2);
			}
		}
	}

}
