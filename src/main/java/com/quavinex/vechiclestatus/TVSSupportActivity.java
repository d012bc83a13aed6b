/*
 * Shows a three-cell support grid whose cells place a call, open an SMS draft or send an e-mail to
 * contacts read from the local database. onCreate fetches the support settings map once into
 * mySupportValues. Its "Call", "SMS" and "E-Mail" values are comma-separated lists that the click
 * handler reads. When the map is empty, showAlert runs with isActive false, so closing the alert
 * also closes the activity.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TVSSupportActivity extends Activity {
	
	String[] myMenuItems;
	HashMap<String, String> mySupportValues;
	/**
	 * Icons are paired by index with support_page_menu_items, so that array must not have more
	 * than three entries.
	 */
	int[] myMenuIcons ={R.drawable.main_icon7,R.drawable.main_icon8,R.drawable.main_icon9};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.support);
		myMenuItems = getResources().getStringArray(R.array.support_page_menu_items);
		TextView aText = (TextView) findViewById(R.id.UserIdTxt);
		aText.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);		
		// The map is read once here, and later clicks use this snapshot rather than fresh database
		// values.
		mySupportValues = TVSSession.myDBHelper.getSupportSettings();
		// With no stored support settings, an alert is shown and the activity closes on its OK.
		if(mySupportValues.size() > 0){
			List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < myMenuItems.length; i++) {
				HashMap<String, String> aHashMap = new HashMap<String, String>();
				aHashMap.put("txt", myMenuItems[i]);
				aHashMap.put("icon", Integer.toString(myMenuIcons[i]));
				aList.add(aHashMap);
			}

			String[] from = { "icon", "txt"};

			SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList,R.layout.gridview_layout, from,new int[] { R.id.flag, R.id.txt});

			GridView gridView =(GridView) findViewById(R.id.gridview);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					if (position == 0) {
						AlertDialog.Builder builder  = new AlertDialog.Builder(TVSSupportActivity.this);
						builder.setTitle(getString(R.string.support_page_popup_title)); 
						// Each comma-separated number becomes one dialog row; for "111,222" the
						// rows are "111" and "222".
						builder.setItems(mySupportValues.get("Call").split(","), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// The value is split again with the same separator, so which
								// points to the same number the tapped row showed.
								String[] aPhoneNos = mySupportValues.get("Call").split(",");
								String aNumberStr = "tel:"+aPhoneNos[which];
								// ACTION_CALL dials at once without the dialer's confirmation and
								// needs the CALL_PHONE permission.
								Intent aCallIntent = new Intent(Intent.ACTION_CALL, Uri.parse(aNumberStr));
								startActivity(aCallIntent);
							}
						});
						builder.create();
						builder.show();						
					} else if (position == 1) {					
						String aBodyContent = getString(R.string.support_signature);
						// The signature resource is a format string, filled with the login id and
						// then the device id.
						aBodyContent = String.format(aBodyContent, TVSSession.myLoginIdStr,TVSSession.myDeviceIdStr);
						String aSmsStr = "";
						String[] aPhoneNos = mySupportValues.get("SMS").split(",");

						for(int i=0;i<aPhoneNos.length;i++){
							// Every number is followed by a comma, so "111,222" gives the URI
							// "smsto:111,222,".
							aSmsStr = aSmsStr + aPhoneNos[i]+",";	
						}
						Intent aSmsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + aSmsStr));
						aSmsIntent.putExtra("sms_body", aBodyContent); 
						startActivity(aSmsIntent);						
					}else if (position == 2) {
						String aBodyContent = getString(R.string.support_signature);
						aBodyContent = String.format(aBodyContent, TVSSession.myLoginIdStr,TVSSession.myDeviceIdStr);
						Intent aEmailIntent = new Intent(Intent.ACTION_SEND);  
						// EXTRA_EMAIL takes a String array, so the split list is passed directly
						// as the recipients.
						aEmailIntent.putExtra(Intent.EXTRA_EMAIL,mySupportValues.get("E-Mail").split(","));
						aEmailIntent.setType("text/plain");  
						aEmailIntent.putExtra(Intent.EXTRA_SUBJECT, "TVSL | Mobile Apps | Support");  
						aEmailIntent.putExtra(Intent.EXTRA_TEXT,aBodyContent);  
						// The chooser lets the user pick any app that handles a plain-text
						// ACTION_SEND.
						startActivity(Intent.createChooser(aEmailIntent, "Send email...")); 
					}
				}
			});
		}else{
			showAlert(getString(R.string.support_page_alert_title), getString(R.string.support_page_alert_msg), false);
		}	
	}
	
	/**
	 * When isActive is false, both the OK button and any dismissal finish the activity, so the
	 * user cannot stay on the empty screen.
	 */
	void showAlert(String inTitleStr, String inMsgStr, final boolean isActive){
		AlertDialog aAlertDialog = new AlertDialog.Builder(TVSSupportActivity.this).create();
		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.support);
		// Blocking outside touches and the back key leaves OK as the only way to close the alert.
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);
		aAlertDialog.setButton("OK",new DialogInterface.OnClickListener() {   
			public void onClick(DialogInterface dialog, int which) {
				if(!isActive){
					finish();
				}
			}
		});

		aAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if(!isActive){
					finish();
				}
			}
		});
		aAlertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true lets an options menu show, though nothing is added to it.
		return true;
	}

}
