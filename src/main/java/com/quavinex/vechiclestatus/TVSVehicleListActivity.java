/*
 * Lists the vehicle records returned by getVehicleList("YES") and lets the user open one record or
 * sync them all. onCreate loads the rows into myList, which LazyAdapetr reads by position. A
 * tapped row is placed in TVSSession.myVehicleDetailsList before TVSVehicleDetailsActivity starts.
 * The sync button runs MyTask only when TVSNetworkState reports a connection, and the task reports
 * through showAlert, whose OK button calls goHome.
 */
package com.quavinex.vechiclestatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class TVSVehicleListActivity extends Activity {

	/**
	 * Loaded once in onCreate and shared by the adapter and the click listener; it is not
	 * refreshed after a sync.
	 */
	ArrayList<HashMap<String, String>> myList;
	Button mySyncAll;
	TVSHTTPManager httpManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vehicle_list);
		TextView aText = (TextView) findViewById(R.id.UserIdTxt);
		aText.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);	

		httpManager = new TVSHTTPManager(getApplicationContext());
		ListView aList = (ListView) findViewById(R.id.listView1);

		mySyncAll = (Button)findViewById(R.id.sync_all_btn);
		// An empty result hides the sync button and shows the "Pending data not found" alert,
		// whose OK leaves for the home screen.
		myList = TVSSession.myDBHelper.getVehicleList("YES");
		mySyncAll.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if(TVSNetworkState.isInternetOn(TVSVehicleListActivity.this)){
					new MyTask().execute();
				}else
					showAlert("Error", "Network is not available. Please try again later");
			}
		});
		if(myList.size()>0){
			mySyncAll.setVisibility(View.VISIBLE);
			aList.setAdapter(new LazyAdapetr(getApplicationContext()));
		} else {
			mySyncAll.setVisibility(View.GONE);
			showAlert("Pending status", "Pending data not found");
		}
		aList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// The details screen reads the record from this static session field, so the field
				// must be set before the activity starts.
				TVSSession.myVehicleDetailsList = myList.get(position);
				Intent aVehicleDetailsIntent = new Intent(getApplicationContext(), TVSVehicleDetailsActivity.class);
				startActivity(aVehicleDetailsIntent);
			}
		});
	}

	/**
	 * The alert cannot be cancelled and its OK calls goHome, so each success, error or empty-list
	 * message ends this screen.
	 */
	void showAlert(String inTitleStr, String inMsgStr){
		AlertDialog aAlertDialog = new AlertDialog.Builder(
				TVSVehicleListActivity.this).create();
		aAlertDialog.setTitle(inTitleStr);
		aAlertDialog.setMessage(inMsgStr);
		aAlertDialog.setIcon(R.drawable.status_icon);
		aAlertDialog.setCanceledOnTouchOutside(false);
		aAlertDialog.setCancelable(false);
		aAlertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				goHome();
			}
		});
		aAlertDialog.show();
	}
	public void goHome(){
		// CLEAR_TOP with NEW_TASK brings back a running home instance by closing what sits above
		// it, and finish also removes this screen.
		Intent aIntent = new Intent(this, TVSHomeActivity.class);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(aIntent);
		finish();
	}
	class LazyAdapetr extends BaseAdapter{
		String aDateStr,aTimeStr,aDateTimeStr,aRecordtype;
		private final Context mContext;
		private final LayoutInflater mInflater;
		/**
		 * These scratch fields are overwritten on each getView call and carry nothing between
		 * rows.
		 */
		HashMap<String, String> aMap = new HashMap<String, String>();
		public LazyAdapetr(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return myList.size();
		}

		public Object getItem(int position) {
			return myList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0, so the click listener relies on the position instead.
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// A recycled row view is reused as it is, so every field below is set again to
			// overwrite the previous row's values.
			if (convertView == null) {
				view = mInflater.inflate(R.layout.vehicle_list_item, null);
			}
			TextView aMaintxt = (TextView) view.findViewById(R.id.vehicleNumber);
			TextView aDate = (TextView) view.findViewById(R.id.dateAndTime);
			ImageView aImage = (ImageView)view.findViewById(R.id.imageView1);
			aMap = myList.get(position);
			aMaintxt.setText(aMap.get("VehileNo"));
			aDateStr = aMap.get("Date");
			aTimeStr = aMap.get("Time");
			aDateTimeStr = aDateStr+" | "+aTimeStr;
			aDate.setText(aDateTimeStr);
			aRecordtype = aMap.get("RecordType");
			if(aRecordtype.equals("I")){	
				aImage.setBackgroundResource(R.drawable.vehicle_in);
			}else {
				aImage.setBackgroundResource(R.drawable.vehicle_out);
			}
			return view;
		}
	}
	private class MyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		boolean mySyncStatus = false;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(TVSVehicleListActivity.this);
			progressDialog.setMessage("Syncing...");
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The list is read again from the database on the background thread instead of
				// reusing myList.
				mySyncStatus = httpManager.backgroundSync(TVSSession.myDBHelper.getVehicleList("YES"));	
			} catch(Exception e) {
				// Any exception leaves mySyncStatus false, which leads to the server-not-reachable
				// message.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog is closed before the result alert, so only one dialog is on
			// screen at a time.
			progressDialog.dismiss();
			if(mySyncStatus){
				showAlert("Sync Status", "Synced successfully");
			} else
				showAlert("Error", "Server is not reachable. Please try again later");
		}
	}
}
