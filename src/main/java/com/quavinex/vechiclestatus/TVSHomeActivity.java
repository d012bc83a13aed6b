/*
 * Shows the home screen as a grid of menu entries built from a string-array resource paired by
 * index with icon resources, with the logged-in user id from TVSSession above it. A grid tap is
 * first checked against TVSSession.myDeviceStatus, then opens gate-in, gate-out, vehicle list,
 * settings or an exit confirmation. Screens are started for result, and any child that returns
 * result code 2 also closes this activity. Exiting cancels two alarm-service pending intents
 * before finishing, and the back key is ignored.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

public class TVSHomeActivity extends Activity 
{

   String[] myMenuItems;
   
   /**
    * Indexed in step with myMenuItems, so the menu string array must have no more than these five
    * entries or building the grid throws ArrayIndexOutOfBoundsException.
    */
   int[] myMenuIcons = new int[] 
   {
		      R.drawable.main_icon1, R.drawable.main_icon2, R.drawable.main_icon3, 
		      R.drawable.main_icon5, R.drawable.main_icon6};
	    
	@Override
	 public void onCreate(Bundle savedInstanceState) {
		    
	        super.onCreate(savedInstanceState);
	       
	        setContentView(R.layout.home);
	        myMenuItems=getResources().getStringArray(R.array.home_page_menu_items);
	        
	        TextView aText = (TextView) findViewById(R.id.UserIdTxt);
	        // Reads the login id from shared session state, so it must be set before this screen
	        // is created.
	        aText.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);
	         
	        List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		      
		      for(int i=0;i<myMenuItems.length;i++){
		           HashMap<String, String> aHashMap = new HashMap<String, String>();
		           aHashMap.put("txt", myMenuItems[i]);
		           // The resource id is stored as a string; SimpleAdapter binds a string to an
		           // ImageView by parsing it as a resource id.
		           aHashMap.put("icon", Integer.toString(myMenuIcons[i]) );
		           aList.add(aHashMap);
		      }
	      
		      // Order matters: "icon" binds to R.id.flag and "txt" binds to R.id.txt in each
		      // gridview_layout cell.
		      String[] from = {"icon","txt"};
		      int[] to = {R.id.flag,R.id.txt};
		        
		      SimpleAdapter myAdapter = new SimpleAdapter(getBaseContext(), aList, 
		    		  R.layout.gridview_layout, from, to);
		      GridView gridView = (GridView)findViewById(R.id.gridview);
		      gridView.setAdapter(myAdapter);
		      gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		      {

				public void onItemClick(AdapterView<?> inParentObj, View inView, int inPosition,
						long inRowId)
				{
					// A deactivated device or app may only open the settings entry
					if(TVSSession.myDeviceStatus.contentEquals("0") && inPosition != 3 && inPosition != 5)
					{
					   // Passing false means pressing OK opens the support screen. For example,
					   // with status "0", tapping entry 0 lands here instead of opening gate-in,
					   // while tapping entry 3 skips both checks and opens settings.
					   showAlert("Device Status", 
								"Your device is deactivated in server. Please contact administrator", false);
					}
					
					else if(TVSSession.myDeviceStatus.contentEquals("-1") && inPosition != 3 && inPosition != 5)
					{
					   showAlert("App Status", 
								"Your app is deactivated in server. Please contact administrator", false);
					}
					
					else if(inPosition==0)
					{
						Intent aHomeIntent = new Intent(inView.getContext(), TVSGateInActivity.class);
						// The "STATUS" extra carries "IN" here and "OUT" for the gate-out entry.
						aHomeIntent.putExtra("STATUS", "IN");
			            aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            
			            // Every child is started with request code 0; onActivityResult looks only
			            // at the result code.
			            startActivityForResult(aHomeIntent, 0);			            
					}
					else if(inPosition==1)
					{
						Intent aHomeIntent = new Intent(inView.getContext(), TVSGateOutActivity.class);
						aHomeIntent.putExtra("STATUS", "OUT");
			            aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            
			            startActivityForResult(aHomeIntent, 0);			            
					}
					else if(inPosition==2)
					{
						Intent aHomeIntent = new Intent(inView.getContext(), TVSVehicleListActivity.class);
			            aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			           
			            startActivityForResult(aHomeIntent, 0);			            
					}
					else if(inPosition==3)
					{
						// Unlike the other entries, settings is started without CLEAR_TOP or
						// NEW_TASK flags.
						Intent aHomeIntent = new Intent(inView.getContext(), TVSSettingsActivity.class);
			            
			            startActivityForResult(aHomeIntent, 0);			            
					}
					else if(inPosition==4){
						
						 AlertDialog.Builder landingPageMenu = new AlertDialog.Builder(inView.getContext());
						 landingPageMenu.setTitle(getString(R.string.home_page_exit_title)); 
						 landingPageMenu.setMessage(getString(R.string.home_page_exit_msg));
						 landingPageMenu.setIcon(R.drawable.log_out);
						 
						 landingPageMenu.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								 dialog.dismiss();
								 
						 
								 // Cancel only removes an alarm whose pending intent matches in
								 // request code and intent, so this must mirror how the alarm was
								 // scheduled. Here that is request code 0.
								 Intent aIntent = new Intent(TVSHomeActivity.this, TVSAlarmService.class);
						         PendingIntent aPendingIntent = PendingIntent.getService(TVSHomeActivity.this, 0, aIntent ,0);
						         AlarmManager alarmManagerstop = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						         alarmManagerstop.cancel(aPendingIntent);
						         
						         
						         Intent aBatteryIntent = new Intent(TVSHomeActivity.this, TVSAlarmService.class);
						         // Request code 1 makes this a separate pending intent from the
						         // one above, even though both target TVSAlarmService.
						         PendingIntent aBatteryPendingIntent = PendingIntent.getService(TVSHomeActivity.this, 1, aBatteryIntent, 0);
						         AlarmManager alarmBattertyManagerstop = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
						         alarmBattertyManagerstop.cancel(aBatteryPendingIntent);
						         
								 
								 // Finishing runs after both cancels, so no scheduled service
								 // alarms remain once the user exits.
								 finish();
											                        
							 }
						 });
						 
						 landingPageMenu.setNegativeButton("No",new DialogInterface.OnClickListener() {
							 public void onClick(DialogInterface dialog, int which) {
								            dialog.dismiss();
							 }
						 });
						  AlertDialog alert = landingPageMenu.create();
						  alert.show();
					}
				}
				   
			});
	      	       
	 }
	  
	@Override 
	public boolean onCreateOptionsMenu(Menu inMenu) {
	        // Returning true with no items added leaves the options menu empty.
	        return true;
	 }

	/**
	 * Back presses are consumed, so this screen closes only through the exit dialog or a child
	 * returning result code 2.
	 */
	@Override
	public void onBackPressed()
	{
	}
	
	protected void onResume()
	{
	    super.onResume();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    	   // Result code 2 from any child started here closes the home screen too, whatever
	    	   // the request code.
	    	   if (resultCode == 2) 
		       {
	    		   finish();
	    	   }
	    }

	
	/**
	 * Shows a modal message; when isActive is false, OK sends the user to the support screen.
	 */
	void  showAlert(String inTitleStr, String inMsgStr, final boolean isActive)
	 {
	  	
      	  final AlertDialog aAlertDialog = new AlertDialog.Builder(this).create();
	       
	    	  aAlertDialog.setTitle(inTitleStr);
	    	  aAlertDialog.setMessage(inMsgStr);
	    	  aAlertDialog.setIcon(R.drawable.ic_launcher);
	    	  // With both outside-touch and back cancellation disabled, the OK button is the only
	    	  // way to dismiss the dialog.
	    	  aAlertDialog.setCanceledOnTouchOutside(false);
	    	  aAlertDialog.setCancelable(false);
	    	  
	           aAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog, int which) {
	            	  
	            	  	 if (!isActive)
	            	  	 {
	                  	    		Intent aHomeIntent = new Intent(TVSHomeActivity.this, TVSSupportActivity.class);
	            	                aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	                aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	                
	            	                startActivityForResult(aHomeIntent, 0);
	            	  	       	 }
	                }
	            });
	            
	           aAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

	      	    	@Override
	       	   		public void onDismiss(DialogInterface dialog) {
	              	        	if(!isActive)
	              	        	{
	              	        	}
	              	        	
	           	    	}
	           	   });
	            aAlertDialog.show();
	  }
}
