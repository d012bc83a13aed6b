/*
 * Records a vehicle's gate-out against a gate-in entry kept in the local database. The screen
 * lists stored registration numbers, fills the form from the chosen entry, and on submit encodes
 * the form into an ordered list. That list is saved locally and then either left for a later send
 * when there is no network, or posted by MyTask through the HTTP manager. The server's response
 * code picks which local record is updated, and whether the screen closes or offers a support
 * dialog for call, SMS or e-mail. Spinner positions stand for short codes in both directions, and
 * callbacks share state through the fields.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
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

public class TVSGateOutActivity extends Activity {
	private EditText myLocationEdit, myDeviceIdEdit, myNoSealEdit;
	private Spinner myVecRegNoATxt, myVIHiredBySpinner, myVIMovementBySpinner, myTarStatusSpinner, mySealStatusSpinner;
	private Button mySubmitBtn;
	private ToggleButton myTruckLoadedTBtn, myIsLastTripTBtn;
	/**
	 * Rebuilt on each valid submit in isValidData and read by MyTask in the background. Its 18
	 * entries are in a fixed order, which saveEntryDetails and saveVechicleEntry both receive as
	 * is.
	 */
	ArrayList<String> aStatusArrayList = new ArrayList<String>();
	private TVSHTTPManager myHttpManager;
	/**
	 * myTransactionKeyStr comes from the chosen gate-in entry's "KEY" and stays null until a
	 * registration is picked. myMobileUID is regenerated at each submit tap. myResponseDecStr is
	 * filled from the server reply and goes into support message bodies.
	 */
	private String myVStatusTypeStr, myTransactionKeyStr, myResponseDecStr, myMobileUID;
	private ArrayList<String> myRegNosList;
	Activity activity;
	String aTypeStr, aTitleStr, aMsgStr;
	Dialog myDlg;
	/**
	 * While false, dismissing the support dialog closes the activity; only the call choice sets it
	 * true before dismissing.
	 */
	boolean myDlgDismissFlag = false;
	HashMap<String, String> mySupportValue;
	/**
	 * Order must match the three icons added in callDlg and the index checks in its click
	 * listener.
	 */
	String[] aTitle = { "CALL", "SMS", "E-MAIL" };
	/**
	 * Static and shared with DlgAdapetr; callDlg clears and refills it each time, so entries never
	 * pile up.
	 */
	public static ArrayList<HashMap<String, Integer>> myIconList = new ArrayList<HashMap<String, Integer>>();
	public Handler handler;
	/**
	 * Movement code of the selected gate-in entry; the empty start value makes the hired-by
	 * listener pick its default branch.
	 */
	String myMTypeStr = "";
	/**
	 * Swapped onto the movement spinner by hired-by: position 1 gets the TVS list, any other
	 * position the others list.
	 */
	ArrayAdapter<CharSequence> myMoveOthersAdapter, myMoveTVSAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vechicle_out);
		activity = this;
		// Starts at the root layout so a touch anywhere outside a text field hides the keyboard.
		setupUI(findViewById(R.id.parent));
		myHttpManager = new TVSHTTPManager(this);
		TextView aText = (TextView) findViewById(R.id.UserIdTxt);
		aText.setText(getString(R.string.user_id_Title_txt) + " " + TVSSession.myLoginIdStr);
		// Extras must hold "STATUS"; "IN" makes the record type "I" and the dialog titles "Vehicle
		// - In", any other value gives "O" and "Vehicle - Out".
		myVStatusTypeStr = getIntent().getExtras().getString("STATUS");

		TextView aTitleView = (TextView) findViewById(R.id.vi_title_txt_id);
		ImageView aTitleImageView = (ImageView) findViewById(R.id.module_icon);
		aTitleView.setText(getString(R.string.page_title2));
		aTitleImageView.setImageResource(R.drawable.gate_out);

		myVIHiredBySpinner = (Spinner) findViewById(R.id.vec_hired_by_spinner);
		myVIMovementBySpinner = (Spinner) findViewById(R.id.vec_movement_type_spinner);
		myTarStatusSpinner = (Spinner) findViewById(R.id.vec_tar_status_spinner);
		mySealStatusSpinner = (Spinner) findViewById(R.id.vec_seal_status_spinner);
		myTruckLoadedTBtn = (ToggleButton) findViewById(R.id.vec_truck_load_tbtn);
		myIsLastTripTBtn = (ToggleButton) findViewById(R.id.vec_is_last_tbtn);
		myVecRegNoATxt = (Spinner) findViewById(R.id.vec_reg_no_auto_txt);
		myNoSealEdit = (EditText) findViewById(R.id.vec_no_seal_edit);
		myLocationEdit = (EditText) findViewById(R.id.vec_location_edit);
		myDeviceIdEdit = (EditText) findViewById(R.id.vec_deviceId_edit);
		mySubmitBtn = (Button) findViewById(R.id.vec_submit_btn);
		/* Location Edit will not allow manual changes */
		myLocationEdit.setInputType(InputType.TYPE_NULL);

		/* make Location code disable */
		myLocationEdit.setInputType(InputType.TYPE_NULL);
		// Disabled and not clickable, so the location can only come from the selected gate-in
		// entry.
		myLocationEdit.setEnabled(false);
		myLocationEdit.setClickable(false);
		myLocationEdit.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Returning true consumes the long press, so no text selection or paste menu
				// opens.
				return true;
			}
		});

		myVecRegNoATxt.setPrompt("Select Vehicle Reg. No.");

		/* Special Character filter */
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {

					// Returning "" drops the whole inserted chunk if any character is not a letter
					// or digit. A space is let through and the check goes on, so "AB-1" and
					// "AB 1-" are both rejected. Returning null keeps the input as typed.
					if (Character.isSpace(source.charAt(i))) {
						continue;
					}
					if (!Character.isLetterOrDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		// Filters run in array order: the character check first, then a cap of 20 characters.
		myDeviceIdEdit.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(20) });

		/* Digits only filter */
		InputFilter aSealNo = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					// One non-digit drops the whole inserted chunk; with the 3-character cap the
					// seal count is at most "999".
					if (!Character.isDigit(source.charAt(i))) {
						return "";
					}
				}
				return null;
			}
		};
		myNoSealEdit.setFilters(new InputFilter[] { aSealNo, new InputFilter.LengthFilter(3) });

		ArrayAdapter<CharSequence> aHiredByAdapter = ArrayAdapter.createFromResource(this, R.array.vi_hired_array, android.R.layout.simple_spinner_item);
		aHiredByAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myVIHiredBySpinner.setAdapter(aHiredByAdapter);

		myMoveOthersAdapter = ArrayAdapter.createFromResource(this, R.array.vi_movement_others_array, android.R.layout.simple_spinner_item);
		myMoveOthersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		myMoveTVSAdapter = ArrayAdapter.createFromResource(this, R.array.vi_movement_tvs_array, android.R.layout.simple_spinner_item);
		myMoveTVSAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Initial adapter only; the hired-by listener sets the adapter again whenever it fires.
		myVIMovementBySpinner.setAdapter(myMoveTVSAdapter);

		myRegNosList = TVSSession.myDBHelper.getRegNos();
		// OK on this alert closes the activity (finish flag 1), though the rest of the form is
		// still built.
		if (myRegNosList.size() <= 0) {
			showAlert("Vehicle Gate Out", "There is no Gate In entries found", 1);
		}

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, myRegNosList);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Position 0 of the wrapped spinner is the nothing-selected row, so the listener below
		// maps spinner position p to list index p - 1.
		myVecRegNoATxt.setAdapter(new NothingSelectedSpinnerAdapter(arrayAdapter, R.layout.contact_spinner_row_nothing_selected, this));
		myVecRegNoATxt.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For example, position 3 reads myRegNosList.get(2); position 0 changes nothing.
				if (myRegNosList.size() > 0) {
					if (position > 0) {
						String aSelectedRegNo = myRegNosList.get(position - 1);
						// The contentEquals calls below need every key the listener reads to be
						// present in the returned map.
						HashMap<String, String> aGateInValues = TVSSession.myDBHelper.findByRegNo(aSelectedRegNo);
						myMTypeStr = aGateInValues.get("MT");
						// "O" selects hired-by position 0 and "T" position 1, the inverse of the
						// encoding in isValidData. Any other value leaves both spinners as they
						// are. The listener is called here too, as it does not fire when the
						// position is already selected.
						if (aGateInValues.get("VehileHiredBy").contentEquals("O")) {
							myVIMovementBySpinner.setAdapter(myMoveOthersAdapter);
							myVIHiredBySpinner.setSelection(0);
							myVIHiredBySpinner.getOnItemSelectedListener().onItemSelected(myVIHiredBySpinner, null, 0, 0);
						} else if (aGateInValues.get("VehileHiredBy").contentEquals("T")) {
							myVIMovementBySpinner.setAdapter(myMoveTVSAdapter);
							myVIHiredBySpinner.setSelection(1);
							myVIHiredBySpinner.getOnItemSelectedListener().onItemSelected(myVIHiredBySpinner, null, 1, 1);
						}
						// NA gives 0, OK gives 1, any other value 2; isValidData turns 2 back into
						// "NOTOK".
						if (aGateInValues.get("TarpaulinStatus").contentEquals("NA")) {
							myTarStatusSpinner.setSelection(0);
						} else if (aGateInValues.get("TarpaulinStatus").contentEquals("OK")) {
							myTarStatusSpinner.setSelection(1);
						} else {
							myTarStatusSpinner.setSelection(2);
						}
						// The not-ok count row shows only when the status is neither NA nor OK,
						// and then the stored count is copied in.
						if (aGateInValues.get("SealStatus").contentEquals("NA")) {
							mySealStatusSpinner.setSelection(0);
							TableRow aSealStatusRow = (TableRow) findViewById(R.id.tableRow5);
							aSealStatusRow.setVisibility(View.GONE);
						} else if (aGateInValues.get("SealStatus").contentEquals("OK")) {
							mySealStatusSpinner.setSelection(1);
							TableRow aSealStatusRow = (TableRow) findViewById(R.id.tableRow5);
							aSealStatusRow.setVisibility(View.GONE);
						} else {
							mySealStatusSpinner.setSelection(2);
							TableRow aSealStatusRow = (TableRow) findViewById(R.id.tableRow5);
							aSealStatusRow.setVisibility(View.VISIBLE);
							myNoSealEdit.setText(aGateInValues.get("NoOfNotOkSeal"));
						}
						myLocationEdit.setText(aGateInValues.get("LocationCode"));
						// "VL" turns the loaded toggle on; isValidData maps the "Yes" text back to
						// "VL" and anything else to "VE".
						if (aGateInValues.get("gateRecordFor").contentEquals("VL")) {
							myTruckLoadedTBtn.setChecked(true);
						} else {
							myTruckLoadedTBtn.setChecked(false);
						}
						myDeviceIdEdit.setText(aGateInValues.get("GPS_DeviceId"));
						if (aGateInValues.get("is_last_trip").contentEquals("Yes")) {
							myIsLastTripTBtn.setChecked(true);
						} else {
							myIsLastTripTBtn.setChecked(false);
						}
						// Kept for the submit list, the local record updates and the support
						// message bodies.
						myTransactionKeyStr = aGateInValues.get("KEY");
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		ArrayAdapter<CharSequence> aStatusAdapter = ArrayAdapter.createFromResource(this, R.array.vi_status_array, android.R.layout.simple_spinner_item);
		aStatusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		myTarStatusSpinner.setAdapter(aStatusAdapter);
		// Both status spinners share one adapter, so positions 0, 1 and 2 mean the same in each
		// and encode alike.
		mySealStatusSpinner.setAdapter(aStatusAdapter);
		mySealStatusSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				try {
					TableRow aSealStatusRow = (TableRow) findViewById(R.id.tableRow5);
					// Any position but 2 empties the count, so a stale number is not submitted; an
					// empty count is later sent as "Null".
					if (index != 2) {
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

		myVIHiredBySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
				// setAdapter resets the selection, so setSelection must follow it. Others list:
				// "OP" selects 0 and anything else 1, so "OD" or "" gives 1. TVS list: "M" gives
				// 0, "L" gives 1, any other value 2.
				if (index != 1) {
					myVIMovementBySpinner.setAdapter(myMoveOthersAdapter);
					if (myMTypeStr.contentEquals("OP")) {
						myVIMovementBySpinner.setSelection(0);
					} else {
						myVIMovementBySpinner.setSelection(1);
					}
				} else {
					myVIMovementBySpinner.setAdapter(myMoveTVSAdapter);
					if (myMTypeStr.contentEquals("M")) {
						myVIMovementBySpinner.setSelection(0);
					} else if (myMTypeStr.contentEquals("L")) {
						myVIMovementBySpinner.setSelection(1);
					} else {
						myVIMovementBySpinner.setSelection(2);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		/* Submit Button functionality */
		mySubmitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The boolean result is not used; every outcome is reported through an alert.
				isValidData();
			}
		});
	}

	public boolean isValidData() {
		// Made before validation, so every tap, even a rejected one, gets a new time-based id.
		myMobileUID = mobileAppUniqueId();
		if (myVecRegNoATxt.getSelectedItem() == null) {
			showAlert("Error", "Please select a vechicle reg no.", 0);
		} else {
			String aVecRegNoStr = myVecRegNoATxt.getSelectedItem().toString().trim().toUpperCase();
			String aSealStatusStr = mySealStatusSpinner.getSelectedItem().toString().trim();
			String aNoSealStr = myNoSealEdit.getText().toString().trim();
			String aLocationStr = myLocationEdit.getText().toString().trim();
			// Toggles are read by their shown text; the loaded flag is encoded below, while the
			// last-trip text is sent unchanged.
			String aTruckLoadedStr = myTruckLoadedTBtn.getText().toString().trim();
			String aGPSDeviceIdStr = myDeviceIdEdit.getText().toString().trim();
			String aLastTripStr = myIsLastTripTBtn.getText().toString().trim();

			// The seal count is required only when the selected seal text is "Not OK".
			if (aSealStatusStr.contentEquals("Not OK") && TextUtils.isEmpty(aNoSealStr)) {
				showAlert("Error", "Please enter number of not ok seals", 0);
				myNoSealEdit.requestFocus();

			} else {
				if (aTruckLoadedStr.contentEquals("Yes")) {
					aTruckLoadedStr = "VL";
				} else {
					aTruckLoadedStr = "VE";
				}

				String aRecordTypeStr;
				if (myVStatusTypeStr.contentEquals("IN")) {
					aRecordTypeStr = "I";
				} else {
					aRecordTypeStr = "O";
				}
				String aHiredByStr;
				String aMovementTypeStr;

				// Encoding example: hired-by position 1 with movement position 2 gives "T" and
				// "R"; hired-by 0 with movement 1 gives "O" and "OD".
				if (myVIHiredBySpinner.getSelectedItemPosition() == 0) {
					aHiredByStr = "O";
					if (myVIMovementBySpinner.getSelectedItemPosition() == 0) {
						aMovementTypeStr = "OP";
					} else {
						aMovementTypeStr = "OD";
					}
				} else {
					aHiredByStr = "T";
					if (myVIMovementBySpinner.getSelectedItemPosition() == 0) {
						aMovementTypeStr = "M";
					} else if (myVIMovementBySpinner.getSelectedItemPosition() == 1) {
						aMovementTypeStr = "L";
					} else {
						aMovementTypeStr = "R";
					}
				}

				String aTarStatusStr;
				if (myTarStatusSpinner.getSelectedItemPosition() == 0) {
					aTarStatusStr = "NA";
				} else if (myTarStatusSpinner.getSelectedItemPosition() == 1) {
					aTarStatusStr = "OK";
				} else {
					aTarStatusStr = "NOTOK";
				}

				if (mySealStatusSpinner.getSelectedItemPosition() == 0) {
					aSealStatusStr = "NA";
				} else if (mySealStatusSpinner.getSelectedItemPosition() == 1) {
					aSealStatusStr = "OK";
				} else {
					aSealStatusStr = "NOTOK";
				}

				if (TextUtils.isEmpty(aNoSealStr)) {
					aNoSealStr = "Null";
				}

				// An empty vehicle hired by "T", or any vehicle hired by "O", must have both
				// statuses NA. For example, hired by "O" with tarpaulin "OK" stops here with an
				// alert. A loaded "T" vehicle passes whatever its statuses.
				if (aTruckLoadedStr.contentEquals("VE") && aHiredByStr.contentEquals("T")) {
					if (!(aTarStatusStr.contentEquals("NA")) || !(aSealStatusStr.contentEquals("NA"))) {
						showAlert("Error", "If Vehicle is empty, then the Tarpaulin Status and Seal Status should be NA", 0);
						return false;
					}
				} else if (aHiredByStr.contentEquals("O")) {
					if (!(aTarStatusStr.contentEquals("NA")) || !(aSealStatusStr.contentEquals("NA"))) {
						showAlert("Error", "If Vehicle is not hired by TVS, then the Tarpaulin Status and Seal Status should be NA", 0);
						return false;
					}
				}

				// %k pads single-digit hours with a space, so 9:05:07 formats as " 9:05:07"; the
				// replace below yields "9:05:07".
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				String aDateStr = sdf.format(new Date());

				Time aTime = new Time(Time.getCurrentTimezone());
				aTime.setToNow();
				String aTimeStr = aTime.format("%k:%M:%S");
				/*
				 * Arraylist add for send it to DB
				 */
				aStatusArrayList = new ArrayList<String>();
				aStatusArrayList.add(myMobileUID);
				aStatusArrayList.add(TVSSession.myLoginIdStr);
				aStatusArrayList.add(aTruckLoadedStr);
				aStatusArrayList.add(aRecordTypeStr);
				aStatusArrayList.add(aLocationStr);
				aStatusArrayList.add(aDateStr.replace(" ", ""));
				aStatusArrayList.add(aTimeStr.replace(" ", ""));
				aStatusArrayList.add(aHiredByStr);
				aStatusArrayList.add(aVecRegNoStr);
				aStatusArrayList.add(aTarStatusStr);
				aStatusArrayList.add(aSealStatusStr);
				aStatusArrayList.add(aNoSealStr);
				aStatusArrayList.add(aLastTripStr);
				aStatusArrayList.add(TVSDeviceId.getDeviceId(this));
				aStatusArrayList.add(getString(R.string.app_code));
				aStatusArrayList.add(aGPSDeviceIdStr);
				aStatusArrayList.add(myTransactionKeyStr);
				aStatusArrayList.add(aMovementTypeStr);
				// Runs before the new entry is saved and whatever saveEntryDetails returns.
				TVSSession.myDBHelper.updateVehicleINOfflineEntry(myTransactionKeyStr);
				// When the save returns false no alert is shown and nothing is sent.
				if (TVSSession.myDBHelper.saveEntryDetails(aStatusArrayList)) {

					if (myVStatusTypeStr.contentEquals("IN")) {
						aTypeStr = "Vehicle - In";
					} else {
						aTypeStr = "Vehicle - Out";
					}
					// Offline, the entry stays saved locally and OK closes the screen; online,
					// MyTask sends the list.
					if (TVSNetworkState.isInternetOn(this) == false) {
						aTitleStr = "Network unavailable";
						aMsgStr = aTypeStr + " details succesfully saved and will send the server once network is connected";
						showAlert(aTitleStr, aMsgStr, 1);
					} else {
						new MyTask().execute();
					}
				}
			}
		}
		return false;
	}

	/**
	 * inFinish 0 only closes the alert, 1 closes the activity and 2 opens the support dialog. The
	 * alert can't be cancelled, so OK is the only way on.
	 */
	void showAlert(String inTitleStr, String inMsgStr, final int inFinish) {
		AlertDialog aAlertDialog = new AlertDialog.Builder(TVSGateOutActivity.this).create();
		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.gate_out);
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);
		/*
		 * On click function
		 */
		aAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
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
	 * Get the mobile unique Id from the date time and device
	 */
	public String mobileAppUniqueId() {
		// Example: day 5, month field 2 (Time months start at 0) give "0502" and the year follows.
		// Hour 9, minute 7, second 3 give " 90703" via %k, and after the spaces are removed
		// "90703". Ids are therefore one character shorter before 10 o'clock.
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		String aDeviceIDStr = TVSDeviceId.getDeviceId(this);
		String aDateTimeStr = aDeviceIDStr + String.format("%02d%02d", today.monthDay, today.month) + today.year
				+ today.format("%k%M%S");

		return aDateTimeStr.trim().replace(" ", "");
	}

	/* Call support dialog */
	private void callDlg() {

		// Refilled in the same order as aTitle: call, SMS, e-mail.
		myIconList.clear();
		// Reset so that dismissing with back closes the activity unless the call branch sets the
		// flag.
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

		myDlg = new Dialog(TVSGateOutActivity.this);
		myDlg.setContentView(R.layout.dlg_view);
		myDlg.setTitle("Support");
		ListView aDlgList = (ListView) myDlg.findViewById(R.id.dlg_list);

		DlgAdapetr aAdapter = new DlgAdapetr(this);

		aDlgList.setAdapter(aAdapter);

		// Closing the dialog by any path other than the call choice finishes the activity.
		myDlg.setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!myDlgDismissFlag) {
					finish();
				}
			}
		});

		aDlgList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Call: the flag is set before dismissing so the activity stays open for the
				// number list. Numbers come from the comma-separated "Call" setting. Picking one
				// starts ACTION_CALL and closes the screen; cancelling also closes it.
				if (index == 0) {
					myDlgDismissFlag = true;
					myDlg.dismiss();

					AlertDialog.Builder builder = new AlertDialog.Builder(TVSGateOutActivity.this);
					builder.setTitle(getString(R.string.support_page_popup_title));
					builder.setItems(mySupportValue.get("Call").split(","), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							// Split again in the same order as the shown items, so the tapped
							// index picks the matching number.
							final String[] aPhoneNos = mySupportValue.get("Call").split(",");
							String aNumberStr = "tel:" + aPhoneNos[item];
							Intent aCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(aNumberStr));
							startActivity(aCallIntent);
							finish();
						}
					});
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					builder.create();
					builder.show();

				} else if (index == 1) {
					// The body is filled with the transaction key, server description, login id
					// and device id.
					String aBodyContent = getString(R.string.email_content);
					aBodyContent = String.format(aBodyContent, myTransactionKeyStr, myResponseDecStr, TVSSession.myLoginIdStr, TVSSession.myDeviceIdStr);
					String aSmsStr = "";
					final String[] aPhoneNos = mySupportValue.get("SMS").split(",");
					String aNumberStr;
					// Each number gets a trailing comma, so "a,b" becomes "smsto:a,b,".
					for (int i = 0; i < aPhoneNos.length; i++) {
						aSmsStr += aPhoneNos[i] + ",";
					}
					aNumberStr = "smsto:" + aSmsStr;
					Intent aSmsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(aNumberStr));
					aSmsIntent.putExtra("sms_body", aBodyContent);
					startActivity(aSmsIntent);
					finish();
				} else if (index == 2) {
					String aBodyContent = getString(R.string.email_content);
					aBodyContent = String.format(aBodyContent, myTransactionKeyStr, myResponseDecStr, TVSSession.myLoginIdStr, TVSSession.myDeviceIdStr);
					Intent aEmailIntent = new Intent(Intent.ACTION_SEND);
					// Recipients are the comma-separated "E-Mail" setting as an array, and the
					// chooser lets the user pick the mail app.
					aEmailIntent.putExtra(Intent.EXTRA_EMAIL, mySupportValue.get("E-Mail").split(","));
					aEmailIntent.setType("text/plain");
					aEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "TVSL | Mobile Apps - Gate Entry Failure");
					aEmailIntent.putExtra(Intent.EXTRA_TEXT, aBodyContent);
					startActivity(Intent.createChooser(aEmailIntent, "Send email..."));
					finish();
				}
			}
		});
		myDlg.show();
	}

	/*
	 * Server request and response management
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Made non-cancellable in onPreExecute and dismissed in onPostExecute on the main thread.
		 */
		ProgressDialog progressDialog;
		TVSGateEntryList myEntryList = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(TVSGateOutActivity.this);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("Submitting data to server...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Any exception leaves myEntryList null, which onPostExecute reports as the server
				// not being reachable.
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
				// "Y" stores the server's result on the gate-out record with the mobile id and
				// key; any other code only marks the gate-in entry updated.
				String aResponseCodeStr = myEntryList.getResponseCode().trim();
				myResponseDecStr = myEntryList.getResponseDesc().trim();
				if (aResponseCodeStr.contentEquals("Y")) {
					TVSSession.myDBHelper.updateGateOutVehicleEntry(myEntryList, myMobileUID, myTransactionKeyStr);
				} else {
					TVSSession.myDBHelper.updateVehicleINUpdatedEntry(myTransactionKeyStr);
				}
				// Codes 0 to 4, 6, N and D show the server's description with the support option
				// (flag 2).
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
					showAlert("Error", myResponseDecStr, 2);
				} else {
					// "Y" shows the server's description and closes the screen; any other unlisted
					// code, such as "5", shows a generic error with support.
					if (aResponseCodeStr.contentEquals("Y")) {
						aTitleStr = aTypeStr;
						aMsgStr = aTypeStr + " details succesfully submitted in server";
						showAlert(aTitleStr, myResponseDecStr, 1);
					} else {
						showAlert("Error", "There is a problem in entry. Please contact support people", 2);
					}
				}
			} else {
				showAlert("Error", "Server is not reachable. Please try again later", 2);
			}
		}
	}

	/*
	 * set up and hide keyboard
	 */
	public void setupUI(View view) {
		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			// Returning false lets each view still handle the touch after the keyboard is hidden.
			// EditTexts get no listener, so touching one keeps the keyboard open.
			view.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			// Recursion covers the whole view tree below the given view.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View aFocusView = activity.getCurrentFocus();
		// Nothing happens when no view has focus.
		if (aFocusView != null) {
			inputMethodManager.hideSoftInputFromWindow(aFocusView.getWindowToken(), 0);
		}
	}

	/**
	 * Rows come from the static myIconList, with titles taken from aTitle by position; callDlg
	 * keeps both lists at three entries.
	 */
	class DlgAdapetr extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;
		HashMap<String, Integer> aMap = new HashMap<String, Integer>();

		public DlgAdapetr(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return myIconList.size();
		}

		@Override
		public Object getItem(int position) {
			return myIconList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are all 0; the click listener in callDlg goes by position, not id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// A recycled row view is reused; only a new row is inflated.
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
}
