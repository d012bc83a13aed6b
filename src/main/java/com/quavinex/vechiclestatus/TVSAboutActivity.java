/*
 * Shows the app name, version, app code and device id, and lets the user download and install a
 * newer APK when the session marks an update. onCreate fills the views and stores the download URL
 * taken from index 2 of the session's software info list. The update button starts DownloadTask,
 * which opens the progress dialog built in onCreateDialog, streams the file to external storage
 * and hands it to the package installer. When the installer returns RESULT_OK, onActivityResult
 * saves the session's software info to the database and restarts the app from its launch intent.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class TVSAboutActivity extends Activity {

	Context myAppContext;
	TextView myAppNameTView;
	TextView myAppVerTView;
	TextView myAppCodeTView;
	TextView myDeviceIdTView;
	Button myUpdateBtn;
	
	ArrayList<String> mySofwareInfoList;
	
	/**
	 * Download URL for the update; it stays null when the database list is empty or the session
	 * list is null, in which case the URL constructor in DownloadTask throws and no installer is
	 * started.
	 */
	String myFilePathStr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		myAppContext = TVSAboutActivity.this;
		
		TextView aTitleTView = (TextView) findViewById(R.id.UserIdTxt);
		aTitleTView.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);
		myAppNameTView =  (TextView) findViewById(R.id.txtViewNameValue);
		myAppVerTView =  (TextView) findViewById(R.id.txtViewVersionValue);
		myAppCodeTView =  (TextView) findViewById(R.id.txtViewAppCodeValue);
		myDeviceIdTView =  (TextView) findViewById(R.id.txtViewDeviceIdValue);
		myUpdateBtn = (Button) findViewById(R.id.softwareUpdateBtn);
		
		// Only an update state of 2 enables the button; every other state shows the disabled,
		// already-updated look.
		if (TVSSession.myUpdateState == 2){
			myUpdateBtn.setEnabled(true);
			myUpdateBtn.setBackgroundResource(R.drawable.about_software_update);
		} else { 
			if (TVSSession.mySofwareInfoList == null){
				myUpdateBtn.setEnabled(false);
				myUpdateBtn.setBackgroundResource(R.drawable.updated);
			} else { 
				myUpdateBtn.setEnabled(false);
				myUpdateBtn.setBackgroundResource(R.drawable.updated);
			}
		}
		
		// The database list supplies only the displayed name at index 0; the version text comes
		// from the session instead.
		mySofwareInfoList = TVSSession.myDBHelper.getSoftwareVersion();
	
		if (mySofwareInfoList.size() > 0){
			
			myAppNameTView.setText(mySofwareInfoList.get(0));
			myAppCodeTView.setText(getApplicationContext().getString(R.string.app_code));
			myAppVerTView.setText(TVSSession.myVersionName);
			myDeviceIdTView.setText(TVSDeviceId.getDeviceId(myAppContext));
			
			if (TVSSession.mySofwareInfoList != null){
				myFilePathStr = TVSSession.mySofwareInfoList.get(2);
			}
		} else {
			Log.e("not found", "TVSL ABOUT");
		}	
		
		myUpdateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				new DownloadTask().execute(myFilePathStr);
			}
		});
		
		
		
	}
	
	/**
	 * Passed to showDialog and dismissDialog so both reach the dialog that onCreateDialog creates.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0; //set id for ProgressDialog
	    @SuppressWarnings("deprecation")
		protected Dialog onCreateDialog(int id) {
	    	Dialog aProgressDialog = null;
	    	switch (id) {
	    	
	        case DIALOG_DOWNLOAD_PROGRESS:
	            // Kept in the field so onProgressUpdate can move its bar as DownloadTask publishes
	            // percentages.
	            myProgressDlg = new ProgressDialog(this);
	            myProgressDlg.setMessage(getString(R.string.about_software_update_str));
	            myProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	            myProgressDlg.setCancelable(false);
	            myProgressDlg.show();
	            aProgressDialog = myProgressDlg; 
	        default:
	    	
	    }
	    	return aProgressDialog;
	}
	
	private ProgressDialog myProgressDlg;
	    
	private class DownloadTask extends AsyncTask<String, String, String> {

			 /**
			  * Becomes 1 only after the whole file is copied and both streams are closed;
			  * onPostExecute reads it to decide whether to launch the installer.
			  */
			 int downloadstate = 0;

			 @Override
			   protected void onPreExecute() {
			       super.onPreExecute();
			       showDialog(DIALOG_DOWNLOAD_PROGRESS); //Show Dialog with progress bar
			 }

					    
				/**
				* Downloading file in background thread
				* */
				@Override
				protected String doInBackground(String... aurl) {
					
					
				        try{
				        	
					        URL url = new URL(aurl[0]);
					        
					        URLConnection conexion = url.openConnection();
					        conexion.connect();
					        // total size, used for the 0-100% progress bar
					        int lenghtOfFile = conexion.getContentLength();
					
					        
					        InputStream input = new BufferedInputStream(url.openStream());
					        // Every download writes the same file name, overwriting any earlier
					        // copy; onPostExecute opens this exact path.
					        OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()+"/TVSMobileApp.apk");
					
					        byte data[] = new byte[1024];
					
					        long total = 0;
					        int count = 0;
					        
					           while ((count = input.read(data)) != -1) {
					               // total is a long so total*100 cannot overflow an int; for a
					               // 2048-byte file the first 1024-byte read publishes
					               // 1024*100/2048 = 50. When the server reports no length (-1 or
					               // 0), no progress is published and the bar stays put.
					               total += count;
					               // publishing the progress, when the server gives the length....
					               if (lenghtOfFile > 0)
					            	   publishProgress(""+(int)((total*100)/lenghtOfFile));
					               output.write(data, 0, count);
					           }
					       
					        output.flush();
					        output.close();
					        input.close();
					        downloadstate = 1;
				         }catch(Exception e){
				        	 // Any failure, including a null or malformed URL, leaves
				        	 // downloadstate at 0, so no installer is opened.
				        	 Log.e("TVSL File Download Error",e.toString());
				         }
					    
						return null;
						
				 }
			 
			 
			 /**
			* Updating progress bar
			* */
				protected void onProgressUpdate(String... progress) {
					// setting progress percentage
					myProgressDlg.setProgress(Integer.parseInt(progress[0]));
			}
				
				@Override
				protected void onPostExecute(String unused) {
				    dismissDialog(DIALOG_DOWNLOAD_PROGRESS);
				    // Only a whole download goes to the installer
				    if (downloadstate == 0)
				    	return;
				
				    Intent aIntent = new Intent(Intent.ACTION_VIEW);
				    aIntent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory()+"/TVSMobileApp.apk")), "application/vnd.android.package-archive");
				    // Waiting for a result lets onActivityResult react when the installer
				    // finishes.
				    startActivityForResult(aIntent, 1);
				}
					 	
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	     // On success the button returns to its updated look, the views show the session's name
	     // and version (indices 0 and 1), the database configuration is overwritten with that
	     // list, and the app relaunches with CLEAR_TOP so activities above its launch activity are
	     // cleared.
	     if (resultCode == RESULT_OK) {  
	    	 
	    	myUpdateBtn.setEnabled(false);
	 		myUpdateBtn.setBackgroundResource(R.drawable.updated);
	    	 
	    	if (TVSSession.mySofwareInfoList.size() > 0){
				
				myAppNameTView.setText(TVSSession.mySofwareInfoList.get(0));
				myAppVerTView.setText(TVSSession.mySofwareInfoList.get(1));
			}
	    	 
	    	 /** Update the Application Info */
			
			TVSSession.myDBHelper.updateConfiguration(TVSSession.mySofwareInfoList);
	    	 Intent aIntent = getBaseContext().getPackageManager()
	         .getLaunchIntentForPackage( getBaseContext().getPackageName() );
	    	 aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	 startActivity(aIntent);
	     }
	 }
	
}
