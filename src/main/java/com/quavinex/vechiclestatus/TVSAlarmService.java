/*
 * Background service that, on each start, either reports the device's battery level, GPS position
 * and device id to the server or raises a low-battery alert, chosen by the intent's Flag extra.
 * onCreate builds the GPS, battery and HTTP helpers that onStart then uses, so onStart relies on
 * onCreate having succeeded. After a status post, a session device status of "1" triggers MyTask
 * to sync the vehicle list off the main thread.
 */
package com.quavinex.vechiclestatus;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;

public class TVSAlarmService extends Service {

	
	TVSBatteryStatus myBatteryStatus;
	TVSGPSTracker myGPSTracker;
	TVSHTTPManager myHttpManager;
	Context myContext = this;
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate()
	{
		try {
			myGPSTracker = new TVSGPSTracker(myContext);
			myBatteryStatus = new TVSBatteryStatus(myContext);
			myHttpManager = new TVSHTTPManager(myContext);
			
			// Falls back to the GPS provider when either coordinate reads 0, treating a zero value
			// as no fix yet.
			if(!((myGPSTracker.getLatitude() != 0) && (myGPSTracker.getLongitude() != 0))
					) {
				
				try {
					myGPSTracker.useGPSProvider();
				} catch(Exception e) {
					Log.e("TVSL ALARAM SERVICE ERROR ", "useGPSProvider");
				}
			}
		}catch (Exception e) {
            e.printStackTrace();
            Log.e("TVSL ALARAM SERVICE Error",e.toString());
		}
	}

	public void onStart(Intent intent, int startId)
	{
		// Without a database helper or an intent there is nothing to report, so the start is
		// ignored.
		if(TVSSession.myDBHelper == null)
			return;
		if(intent == null) {
			return;
		}
		
	      Bundle aBundle = intent.getExtras();
	      
	      // Default action; if the extras are null or lack a Flag, the exception is caught and "1"
	      // stays.
	      String aFlagValStr = "1";
	      
	      try {

		      if (!aBundle.isEmpty()){
		    	  
		    	  aFlagValStr = aBundle.get("Flag").toString();
		      }
	      }catch (Exception e) {
	            e.printStackTrace();
	            Log.e("TVSL ALARAM SERVICE Error",e.toString());
	      }
	      
	      if(aFlagValStr.contentEquals("1")){
	    	

			  ArrayList<String> aPostDataList = new ArrayList<String>();
				
				double aBatteryValueDbl = myBatteryStatus.getBatteryLevel();
				
				double aLatValue = myGPSTracker.getLatitude();
				double aLongValue = myGPSTracker.getLongitude();
				
				String aDeviceIdStr = TVSDeviceId.getDeviceId(myContext);
				
				// The list is built in the fixed order battery, latitude, longitude, device id
				// before being posted.
				aPostDataList.add(String.valueOf(aBatteryValueDbl));
				aPostDataList.add(String.valueOf(aLatValue));
				aPostDataList.add(String.valueOf(aLongValue));
				aPostDataList.add(aDeviceIdStr);
				
				try {
					
				    myHttpManager.postDeviceStatus(aPostDataList);
					
					if (TVSSession.myDeviceStatus.contentEquals("1"))
					{
						 new MyTask().execute();
					}
					
				} catch (Exception e) {
					
		            e.printStackTrace();
		            Log.e("TVSL ALARAM SERVICE Error",e.toString());
				}
			
	       } else if(aFlagValStr.contentEquals("2")){
	    	  
	    	  try {

	    		  // Alerts only while unplugged and while no alert activity is showing; the level
	    		  // must equal 50, 40, 30, 20, 10 or 5 exactly, so a reading of 45 shows nothing.
	    		  if(!TVSSession.isAlertDisplayed && !(myBatteryStatus.isConnected())){

	    			  if(myBatteryStatus.getBatteryLevel() == 50 || myBatteryStatus.getBatteryLevel() == 40 || myBatteryStatus.getBatteryLevel() == 30 || myBatteryStatus.getBatteryLevel() == 20 || myBatteryStatus.getBatteryLevel() == 10 || myBatteryStatus.getBatteryLevel() == 5) {
	    				  Intent aHomeIntent = new Intent(myContext, TVSBatteryAlertDialog.class);
	    				  // Set before launching so later alarms skip the check until
	    				  // TVSBatteryAlertDialog clears it in onDestroy; NEW_TASK is needed
	    				  // because the activity is started from a service context.
	    				  TVSSession.isAlertDisplayed = true;
	    				  aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				  aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    				  myContext.startActivity(aHomeIntent);

	    			  }
	    		  }
	    		  
	    		  
	    		  
	    	  } catch(Exception e) {

	    		  e.printStackTrace();
	    		  Log.e("TVSL ALARAM SERVICE Error",e.toString());
	    	  }
	       }
	       
	}
	
	private class MyTask extends AsyncTask<Void, Void, Void>{
		   
		   @Override
		   protected void onPreExecute() {
		    super.onPreExecute();
		   }
		   
		   @Override
		   protected Void doInBackground(Void... arg0) {
		    
			   try {
				// Syncs only the vehicles the database helper returns for the "YES" filter, on the
				// task's worker thread.
				myHttpManager.backgroundSync(TVSSession.myDBHelper.getVehicleList("YES"));
			} catch (Exception e) {
				
	            e.printStackTrace();
	            Log.e("TVSL ALARAM SERVICE Error",e.toString());
			}
			   

		    return null;
		   }
		   
		   @Override
		   protected void onPostExecute(Void result) {
		   }
		}
}
