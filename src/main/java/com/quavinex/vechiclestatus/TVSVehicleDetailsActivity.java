/*
 * Shows one vehicle gate record taken from TVSSession.myVehicleDetailsList, which the vehicle list
 * sets just before starting this activity. onCreate binds the views and then turns the record's
 * short codes into display text: movement type, hire source, loaded flag, tarpaulin status and
 * seal status. Every key read with equals or contentEquals must be in the map, because a missing
 * key gives null.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

public class TVSVehicleDetailsActivity extends Activity{

	TextView aVehicleHiredBy,aVehicleMT,aTarpaulinStatus,aSealStatus,myNoSeal,aTruckLoaded,aGpsdeviceId;
	TextView alocation,aIsThisTripLast,aDateAndTime,aVehiclename;
	ImageView aVehicleImage;
	String aDateTimeStr,aDateStr,aTimeStr,aRecordtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehicle_details);
		// Movement labels differ for TVS and for other hirers, so two arrays are loaded: the TVS
		// one needs three entries and the other needs two.
		String[] aMTTVSArray = getResources().getStringArray(R.array.vi_movement_tvs_array);
		String[] aMTOthersArray = getResources().getStringArray(R.array.vi_movement_others_array);
		TextView aText = (TextView) findViewById(R.id.UserIdTxt);
		aText.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);	
		aVehicleHiredBy =(TextView)findViewById(R.id.vehicleHiredBy_value);
		aVehicleMT =(TextView)findViewById(R.id.vehicleMT_value);
		aTarpaulinStatus =(TextView)findViewById(R.id.tarpaulin_status_value);
		aSealStatus =(TextView)findViewById(R.id.seal_status_value);
		myNoSeal =(TextView)findViewById(R.id.status_ok_value);
		alocation = (TextView) findViewById(R.id.location_value);
		aTruckLoaded =(TextView)findViewById(R.id.truck_loaded_value);
		aGpsdeviceId =(TextView)findViewById(R.id.gpsDeviceId_value);
		aIsThisTripLast =(TextView)findViewById(R.id.IsThisLastTrip_value);
		aVehiclename = (TextView) findViewById(R.id.vehicleNumber);
		aDateAndTime= (TextView) findViewById(R.id.dateAndTime);
		aVehicleImage =(ImageView)findViewById(R.id.vehicle_image);
		aDateStr = TVSSession.myVehicleDetailsList.get("Date");
		aTimeStr = TVSSession.myVehicleDetailsList.get("Time");
		aDateTimeStr = aDateStr+" | "+aTimeStr;
		aVehiclename.setText(TVSSession.myVehicleDetailsList.get("VehileNo"));
		aDateAndTime.setText(aDateTimeStr);
		aRecordtype = TVSSession.myVehicleDetailsList.get("RecordType");
		// RecordType "I" shows the in icon; any other value, including an unexpected one, shows
		// the out icon.
		if(aRecordtype.equals("I")) {	
			aVehicleImage.setBackgroundResource(R.drawable.vehicle_in);
		}else {
			aVehicleImage.setBackgroundResource(R.drawable.vehicle_out);
		}
		// Hire source "O" means Others, where MT "OP" picks entry 0 and any other MT picks entry
		// 1. Any other hire source means TVS, where "M" picks entry 0, "L" picks entry 1 and
		// anything else picks entry 2.
		if(TVSSession.myVehicleDetailsList.get("VehileHiredBy").contentEquals("O")){
			aVehicleHiredBy.setText("Others");
			if(TVSSession.myVehicleDetailsList.get("MT").contentEquals("OP")){
				aVehicleMT.setText(aMTOthersArray[0]);
			}else {
				aVehicleMT.setText(aMTOthersArray[1]);
			}
		} else {
			aVehicleHiredBy.setText("TVS");
			if(TVSSession.myVehicleDetailsList.get("MT").contentEquals("M")){
				aVehicleMT.setText(aMTTVSArray[0]);
			}else if(TVSSession.myVehicleDetailsList.get("MT").contentEquals("L")) {
				aVehicleMT.setText(aMTTVSArray[1]);
			}else {
				aVehicleMT.setText(aMTTVSArray[2]);
			}
		}
		// Only gateRecordFor "VL" counts as loaded, and every other value shows No.
		if(TVSSession.myVehicleDetailsList.get("gateRecordFor").contentEquals("VL")){
			aTruckLoaded.setText("Yes");
		} else {
			aTruckLoaded.setText("No");
		}
		// Any tarpaulin value other than "NA" or "NOTOK" is shown as OK.
		if(TVSSession.myVehicleDetailsList.get("TarpaulinStatus").contentEquals("NA")){
			aTarpaulinStatus.setText("NA");
		}else if(TVSSession.myVehicleDetailsList.get("TarpaulinStatus").contentEquals("NOTOK")){
			aTarpaulinStatus.setText("NOT OK");
		} else{
			aTarpaulinStatus.setText("OK");
		}

		Log.e("Seal ::", TVSSession.myVehicleDetailsList.get("SealStatus"));
		if(TVSSession.myVehicleDetailsList.get("SealStatus").contentEquals("NA")) {
			aSealStatus.setText("NA");
		}else if(TVSSession.myVehicleDetailsList.get("SealStatus").contentEquals("NOTOK")){
			aSealStatus.setText("NOT OK");
			// Only the NOTOK branch makes this row visible, and the row shows the count from
			// NoOfNotOkSeal.
			TableRow aRow = (TableRow) findViewById(R.id.row4);
			aRow.setVisibility(View.VISIBLE);
			myNoSeal.setText(TVSSession.myVehicleDetailsList.get("NoOfNotOkSeal"));
		} else {
			aSealStatus.setText("OK");
		}
		// These three values are shown exactly as stored, with no code translation.
		alocation.setText(TVSSession.myVehicleDetailsList.get("LocationCode"));
		aGpsdeviceId.setText(TVSSession.myVehicleDetailsList.get("GPS_DeviceId"));
		aIsThisTripLast.setText(TVSSession.myVehicleDetailsList.get("is_last_trip"));
	}
}
