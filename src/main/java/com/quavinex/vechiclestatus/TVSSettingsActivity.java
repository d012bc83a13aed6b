/*
 * Shows the settings grid for the logged-in user and sends each tapped cell to the about screen,
 * the change-password screen or a logout confirmation. onCreate builds the grid rows from a
 * string-array resource, paired by index with myMenuIcons. It leaves out array entry 1, so the
 * second cell shows array entry 2. Confirming logout cancels the two TVSAlarmService alarm
 * PendingIntents, opens the login screen, sets result code 2 and closes this activity.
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

public class TVSSettingsActivity extends Activity {

	String[] myMenuItems;
	/**
	 * Icon resource ids are matched by index to the menu strings, so the string array must have at
	 * most three entries or the loop reads past this array.
	 */
	int[] myMenuIcons ={R.drawable.main_icon10,R.drawable.main_icon11,R.drawable.main_icon12};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		myMenuItems = getResources().getStringArray(R.array.setting_page_menu_items);
		TextView aUserIdTView = (TextView)findViewById(R.id.UserIdTxt);
		aUserIdTView.setText(getString(R.string.user_id_Title_txt)+" "+TVSSession.myLoginIdStr);
		List<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < myMenuItems.length; i++) {
			// Entry 1 is dropped, so a three-entry array gives two cells: position 0 holds entry 0
			// and position 1 holds entry 2.
			if (i != 1) {
				HashMap<String, String> aHashMap = new HashMap<String, String>();
				aHashMap.put("txt", myMenuItems[i]);
				// SimpleAdapter binds a string to an ImageView by parsing it as a resource id, so
				// the id is stored as its decimal text.
				aHashMap.put("icon", Integer.toString(myMenuIcons[i]));
				aList.add(aHashMap);
			}
		}
		String[] from = { "icon", "txt"};

		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList,R.layout.gridview_layout, from,new int[] { R.id.flag, R.id.txt});

		GridView gridView =(GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions are grid cells, not array indexes; cell 1 is the logout entry.
				if (position == 0) {
					Intent aHomeIntent = new Intent(view.getContext(),TVSAboutActivity.class);
					aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(aHomeIntent,0);
				} else if (position == 2) {
					Intent aHomeIntent = new Intent(view.getContext(),TVSChangePwdActivity.class);
					aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivityForResult(aHomeIntent, 0);					
				} else if (position == 1) {
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
					builder.setTitle(getString(R.string.settings_page_logout_title));
					builder.setMessage(getString(R.string.settings_page_logout_msg));
					builder.setIcon(R.drawable.log_out);
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							Intent aIntent = new Intent(TVSSettingsActivity.this, TVSAlarmService.class);
							// Cancel removes only an alarm whose PendingIntent matches by request
							// code and intent, so codes 0 and 1 here must equal the ones used when
							// the alarms were set.
							PendingIntent aPendingIntent = PendingIntent.getService(
									TVSSettingsActivity.this, 0, aIntent, 0);
							AlarmManager alarmManagerstop = (AlarmManager) 
									getSystemService(Context.ALARM_SERVICE);
							alarmManagerstop.cancel(aPendingIntent);
							
							Intent aBatteryIntent = new Intent(TVSSettingsActivity.this, TVSAlarmService.class);
							PendingIntent aBatteryPendingIntent = PendingIntent.getService(
									TVSSettingsActivity.this, 1, aBatteryIntent, 0);
							AlarmManager alarmBattertyManagerstop = (AlarmManager) 
									getSystemService(Context.ALARM_SERVICE);
							alarmBattertyManagerstop.cancel(aBatteryPendingIntent);
							
							// If a login instance already runs in this task, CLEAR_TOP closes the
							// activities above it before it is brought forward.
							Intent aHomeIntent = new Intent(getBaseContext(),TVSLoginActivity.class);
							aHomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(aHomeIntent);
							// Result code 2 goes back to the activity that started this one for a
							// result.
							setResult(2);
							finish();
						}
					});
					builder.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added, but returning true still lets the options menu show.
		return true;
	}

}
