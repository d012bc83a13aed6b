/*
 * Screen for changing the logged-in user's password. It shows the user id from the shared session
 * and loads the stored password once at creation. On submit it validates the input, then writes
 * the new password through the session's database helper. Each failed check shows a dialog and
 * focuses the offending field; success opens settings and closes this screen.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class TVSChangePwdActivity extends  Activity
{
	String myOldPwdStr;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.change_pwd);
		
		TextView aTitleTView = (TextView)findViewById(R.id.UserIdTxt);
		aTitleTView.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);
		
		myOldPwdStr = TVSSession.myDBHelper.getOldPassword();
		
		Button aSubmitBtn = (Button)findViewById(R.id.submit_btn);
		aSubmitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				EditText aOldPWdETxt = (EditText)findViewById(R.id.oldPwdID);
				EditText aNewPWdETxt = (EditText)findViewById(R.id.newPwdID);
				EditText aConfPWdETxt = (EditText)findViewById(R.id.retypePwdID);
				
				String aOldPwdStr = aOldPWdETxt.getText().toString();
				String aNewPwdStr = aNewPWdETxt.getText().toString();
				String aConfPwdStr = aConfPWdETxt.getText().toString();
				
				// Checks run in order and stop at the first failure; this comparison is exact and
				// case sensitive.
				if(aOldPwdStr.contentEquals(myOldPwdStr) == false)
				{
					showAlert(getString(R.string.change_passwd_error_title), getString(R.string.change_passwd_aler1));
					aOldPWdETxt.requestFocus();
				}
				else if(aNewPwdStr.trim().length() < 4)
				{
					// Length is counted after trimming, so "  ab  " counts as 2 and is rejected.
					showAlert(getString(R.string.change_passwd_error_title), getString(R.string.change_passwd_aler2));
					aNewPWdETxt.requestFocus();
				}
				else if(aNewPwdStr.contentEquals(aConfPwdStr) == false)
				{
					showAlert(getString(R.string.change_passwd_error_title), getString(R.string.change_passwd_aler3));
					aConfPWdETxt.requestFocus();
				}
				else
				{
					// If the update reports failure, nothing is shown and the form stays open.
					if(TVSSession.myDBHelper.updatePassword(aNewPwdStr) == true)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.change_passwd_success_msg), Toast.LENGTH_SHORT).show();
						
						Intent aIntent = new Intent(v.getContext(), TVSSettingsActivity.class);
						startActivityForResult(aIntent, 0);
						
						// Finishing drops this screen, so Back from settings does not return to
						// the form.
						finish();
					}
				}
			}
		});
	}
	
	void showAlert(String inTitleStr, String inMsgStr)
    {
		AlertDialog aAlertDialog = new AlertDialog.Builder(TVSChangePwdActivity.this).create();  
		aAlertDialog.setTitle(inTitleStr);  
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.change_password);
		// The listener is empty; pressing OK only dismisses the dialog.
		aAlertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{  
		    public void onClick(DialogInterface dialog, int which) 
		    {  
		    	
		    }  
			});  
		    aAlertDialog.show();
	    }
}
