/*
 * Activity that exists only to show a low-battery alert raised by the alarm service and to close
 * itself once the user responds.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class TVSBatteryAlertDialog extends Activity{

	String myOldPwdStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_alert);
		
		showAlert("Please connect charger","The battery is getting low");
	}	
	
	/** Shows a non-cancelable alert that closes this activity when dismissed */
	void showAlert(String inTitleStr, String inMsgStr) {
		  
		AlertDialog aAlertDialog = new AlertDialog.Builder(TVSBatteryAlertDialog.this).create();  
		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.battery_low);
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);
		// Both the dismiss listener and the OK button finish the activity, so it closes however
		// the dialog goes away.
		aAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				
				finish();
			}
		});
		
		aAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {  

			public void onClick(DialogInterface dialog, int which) {  

				finish();
			}	   
		});  
		aAlertDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		
		// Clearing the session flag lets the alarm service raise the alert again at the next
		// matching battery level.
		TVSSession.isAlertDisplayed = false;
		super.onDestroy();
	}
	
}
