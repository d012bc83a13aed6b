/*
 * Wraps a SQLite database that ships inside the app's raw resources. When no openable database
 * exists at construction, the bundled file is copied to the app's database path; open() then
 * stores a writable handle in mySqliteDataBase, which every query method uses, so construction and
 * open() must come before any other call. The methods read and write user login rows, device
 * configuration, warehouse locations, support contacts, about info and vehicle gate entries. Gate
 * entries move through the sync_status, success_status and is_completed flags, and rows of record
 * type 'O' and 'I' are matched through the key and transaction_key columns.
 */
package com.quavinex.vechiclestatus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class TVSDBHelper extends SQLiteOpenHelper
{
	/**
	 * Used both to resolve the database path and to open the raw resource, so it is kept for the
	 * helper's lifetime.
	 */
	private final Context myContext;
	/**
	 * The same name is given to SQLiteOpenHelper and used for the copy target path, so open()
	 * reads the copied file only while the two agree.
	 */
	private static final String DATABASE_NAME = "tvs_mobile_db.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which only runs the empty onCreate, so
	 * tables and data come solely from the bundled file.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Shared handle for all queries; isDBExist assigns and closes it, so it can hold a closed
	 * database until open() replaces it.
	 */
	private SQLiteDatabase mySqliteDataBase = null;
	
	public TVSDBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		myContext = context;
		
		// The check runs before the helper opens anything, so it sees only a file already on disk
		// from an earlier run.
		boolean aDbFlag = isDBExist();
		
		if(!aDbFlag)
		{
			Log.e("TVSL DB NOT FOUND", "db not found");
			// This call creates the databases directory and an empty file through the empty
			// onCreate, so the FileOutputStream below has a path to write to. The empty database
			// is closed before the copy overwrites that file, so open() reads the copy.
			getReadableDatabase();
			close();
			createFromRawDBFile();
		}
		else
			Log.e("TVSL DB FOUND", "db found");
	}
	
	/**
	 * No tables are created here; they exist only through the copied resource file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		
	}
	
	/**
	 * Delegating to the empty onCreate means a version change leaves the existing tables and rows
	 * untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
	
	//---checks if database exists---
		private boolean isDBExist()
		{
			try
			{
				// openDatabase throws SQLiteException when the file is absent or cannot be opened,
				// leaving the field null; NO_LOCALIZED_COLLATORS lets a file without locale
				// metadata open read-only.
				mySqliteDataBase = SQLiteDatabase.openDatabase(
						myContext.getDatabasePath(DATABASE_NAME).toString(),
						null, SQLiteDatabase.OPEN_READONLY
								| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			} 
			catch (SQLiteException e) 
			{
				// database doesn't exist yet.
			}
			finally 
			{
				if (mySqliteDataBase != null)
				{
					mySqliteDataBase.close();
				}
			}
			
			// True whenever the open succeeded, even though the handle is already closed here; the
			// non-null field only records that success.
			return mySqliteDataBase != null;
		}

		 /**
		  * Calling this on an existing database replaces its file with the bundled one, discarding
		  * any rows written since.
		  */
		 public void createFromRawDBFile()
		 {		     
		        String aDbFilePath = myContext.getDatabasePath(DATABASE_NAME)
						.toString();
		     constructNewFileFromResources(aDbFilePath);
		 }

		 // Copies the bundled raw database file over the given path
		 public void constructNewFileFromResources(String inFilePath)
		 {
		     int[] resourceList = {R.raw.tvs_mobile_db};
		     FileOutputStream aDbOut;
			try
			{
				// Append is false, so the file is truncated first and the copy replaces the empty
				// database rather than being added after it.
				aDbOut = new FileOutputStream(inFilePath, false);
				
				// Every id in the list is written in turn into the one output file; with the
				// single entry here the file is just that resource.
				for (int resourceId : resourceList)
				{
					InputStream myInput = myContext.getResources()
						.openRawResource(resourceId);
					int size = 0;
					byte[] buffer = new byte[1024];
					// Read to the end: one read may return only a part of the file
					try
					{
						// For example a 2500-byte resource is written as chunks of 1024, 1024 and
						// 452 bytes, after which read returns -1 and the loop ends.
						while ((size = myInput.read(buffer)) != -1)
							aDbOut.write(buffer, 0, size);
					} 
					catch (IOException e)
					{
					}
					myInput.close();
				}
				
				aDbOut.close();
			}
			catch (IOException e1)
			{
			}
		 }
		  
		public void open()
		{
			// After the constructor the database path holds the copied file, so this handle sees
			// the bundled tables; it must be set before any query method runs.
			mySqliteDataBase = this.getWritableDatabase();
		}
		
		public String getOldPassword()
		{
			String aOldPwdStr = "";
			// Only the first matching row is read; with no row the method returns the empty
			// string.
			Cursor aPwdCur = mySqliteDataBase.rawQuery("select password from tvs_user_info where user_id ='admin'", null);
			if((aPwdCur != null) && aPwdCur.moveToFirst())
			{
				aOldPwdStr = aPwdCur.getString(aPwdCur.getColumnIndex("password"));
			}
			aPwdCur.close();
			
			return aOldPwdStr;
		}
		
		public boolean updatePassword(String inNewPwdStr)
		{
			boolean aSaveStatus = false;
			String aUpdateQuery = "";
			try
			{
				// The new password is bound as an argument, so quotes in it need no escaping.
				aUpdateQuery = "update tvs_user_info set password = ? " + "where user_id ='admin'";
				mySqliteDataBase.execSQL(aUpdateQuery, new Object[]{inNewPwdStr});
				// True as soon as execSQL returns, including when no row matches the user id,
				// since an UPDATE that changes nothing is not an error.
				aSaveStatus = true;
			}
			catch(SQLiteException Ex)
			{
				
			}
			
			return aSaveStatus;
		}
		
		public boolean isValidUser(String inLoginIdStr)
		{
			boolean aValidFlag = false;
			
			// String.valueOf on a null id yields the text "null", so a null id is compared as that
			// string; an id whose row has status '0' also gives false.
			Cursor aLoginCur = mySqliteDataBase.rawQuery("select * from tvs_user_info where user_id = ?" +
					" and status ='1'", new String[]{String.valueOf(inLoginIdStr)});
			if(( aLoginCur != null && aLoginCur.moveToFirst()) && aLoginCur.getCount() > 0)
			{
				aValidFlag = true;
			}
			
			aLoginCur.close();
			return aValidFlag;
		}
		
		public void saveLoginInfo(String inLoginIdStr,String inActiveStatus)
		{
				
			
				// Deleting first keeps one row per id when this is called again; the password
				// column gets a fixed literal, and the stored status decides whether isValidUser
				// accepts the id, which needs "1".
				mySqliteDataBase.execSQL("Delete from tvs_user_info where user_id = ?", new Object[]{inLoginIdStr});
				String aInsert = "insert into tvs_user_info('user_id','password','status') " +
				"values(?,'admin',?)";
			
			mySqliteDataBase.execSQL(aInsert, new Object[]{inLoginIdStr, inActiveStatus});
										
		}
		
		public int getLoginCount()
		{
			int aLoginCount = 0;
			// Counts every user row regardless of status; an empty table gives 0.
			Cursor aLoginCur = mySqliteDataBase.rawQuery("select * from tvs_user_info", null);
			if(aLoginCur != null && aLoginCur.moveToFirst())
			{
				aLoginCount = aLoginCur.getCount();
			}
			aLoginCur.close();
			return aLoginCount;
		}
		
		public int getDeviceStatus(String aDeviceIdStr)
		{
			/*
			 Return status
			  1 : active status = 1
			 -3 : sync status = 0 (needs to be synchronized), or no row yet for this device
			 -1 : sync status is not 0 and active status = 0
			  0 : none of the above
			 When there is no row for the device, one is inserted with active and sync status 0.
			 */

			int aStatus = 0;
			Cursor aLoginCur = mySqliteDataBase.rawQuery("select * from tvs_configuration_settings" +
					" where device_id = ?", new String[]{String.valueOf(aDeviceIdStr)});
			if(aLoginCur  != null)
			{
				// Only the first row for the device is read if several exist.
				if(aLoginCur.moveToFirst())
				{
					String aStatusStr = aLoginCur.getString(aLoginCur.getColumnIndex("active_status"));
					String aSyncStatusStr = aLoginCur.getString(aLoginCur.getColumnIndex("sync_status"));

					// Order of tests matters: active "1" with sync "0" returns 1; active "0" with
					// sync "0" returns -3; active "0" with sync "1" returns -1; active "2" with
					// sync "1" returns 0.
					if(aStatusStr.contentEquals("1"))//active
						aStatus = 1;
					else if(aSyncStatusStr.contentEquals("0"))//needs sync
					{
						aStatus = -3;
					}
					else if(aStatusStr.contentEquals("0"))//inactive
					{
						aStatus = -1;
					}
				}
				else//Insert record
				{
					String aInsert = "insert into tvs_configuration_settings('device_id','app_code','active_status','sync_status') " +
					"values(?,'APP1','0', '0')";
				
				// The inserted row has sync_status '0', so later calls keep returning -3 until
				// updateDeviceStatus sets it to '1'.
				mySqliteDataBase.execSQL(aInsert, new Object[]{aDeviceIdStr});
				aStatus = -3;//Sync status is 0, in this case
				}
			}
			aLoginCur.close();
			
			return aStatus;
		}
		
		public boolean saveLocationInfo(ArrayList<String> inLocationList)
		{
			boolean aStatus = false;
			
			// The table is cleared before the inserts begin, so the stored locations always
			// reflect only the latest list.
			mySqliteDataBase.execSQL("Delete from tvs_wh_location");
			try
			{
				int aMaxSize = inLocationList.size();
				int iLoopCnt = 0;
				String aLocationCode = "";
				String aLongStr = "";
				String aLatitudeStr = "";
				String aRadiusStr = "";
				String aPasswordStr = "";
				String aStatusStr = "";
				
				// Each location takes six entries: code, password, longitude, latitude, radius, status
				for(iLoopCnt =0; iLoopCnt < aMaxSize;)
				{
					aLocationCode = inLocationList.get(iLoopCnt++);
					aPasswordStr = inLocationList.get(iLoopCnt++);
					aLongStr = inLocationList.get(iLoopCnt++);
					aLatitudeStr = inLocationList.get(iLoopCnt++);
					aRadiusStr = inLocationList.get(iLoopCnt++);
					aStatusStr = inLocationList.get(iLoopCnt++);
						
					String aQueryStr = "insert into tvs_wh_location('location_code','long','lat','radius','status','pwd') " +
								"values(?,?,?,?,?,?)";
					Log.e("TVSL Query String ::", aQueryStr);
					// The binding order follows the column list, not the list order, so the
					// password read second is bound last, to pwd.
					mySqliteDataBase.execSQL(aQueryStr, new Object[]{aLocationCode, aLongStr, aLatitudeStr,
								aRadiusStr, aStatusStr, aPasswordStr});
				}
				aStatus = true;
			}
			catch(SQLiteException Ex)
			{
				
			}
			
			return aStatus;
		}

		public void saveSupportInfo(ArrayList<String> inSupportList)
		{
			// Deleting first keeps at most one support row; the first three list entries become
			// phone_nos, mail_ids and sms_nos in that order.
			mySqliteDataBase.execSQL("Delete from tvs_support_info");
			try
			{
				
					String aQueryStr = "insert into tvs_support_info('phone_nos','mail_ids','sms_nos') " +
								"values(?,?,?)";
					Log.e("TVSL Query String ::", aQueryStr);
					mySqliteDataBase.execSQL(aQueryStr, new Object[]{inSupportList.get(0), inSupportList.get(1), inSupportList.get(2)});
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Query String ::", Ex.toString());
			}
		}

		public boolean saveEntryDetails(ArrayList<String> aStatusArrayList)
		{
			boolean aResult = false;
			
			try
			{
				// Sixteen caller values fill key through gps_device_id, then success_status,
				// error_msg, sync_status and is_completed start as '0', empty, '0' and '0', so
				// every new entry is unsynced and open; the list needs at least 18 entries.
				String aQueryStr = "insert into tvs_ventry_info('key','user_id','gate_record_for','record_type','location_code'," +
						"'date','time','vehicle_hired_by','vehicle_no','tarpaulin_status','seal_status','no_of_not_ok_seal'," +
						"'is_last_trip','device_id','app_code','gps_device_id','success_status','error_msg','sync_status','transaction_key','is_completed','movement_type') " +
									"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0','','0',?,'0',?)" ;
						
				Log.e("TVSL Query String ::", aQueryStr);
				// Entries 0 to 15 go to the first sixteen columns, entry 16 to transaction_key and
				// entry 17 to movement_type.
				mySqliteDataBase.execSQL(aQueryStr, new Object[]{aStatusArrayList.get(0), aStatusArrayList.get(1), aStatusArrayList.get(2),
									aStatusArrayList.get(3), aStatusArrayList.get(4), aStatusArrayList.get(5),
									aStatusArrayList.get(6), aStatusArrayList.get(7), aStatusArrayList.get(8),
									aStatusArrayList.get(9), aStatusArrayList.get(10), aStatusArrayList.get(11),
									aStatusArrayList.get(12), aStatusArrayList.get(13), aStatusArrayList.get(14),
									aStatusArrayList.get(15), aStatusArrayList.get(16),
									aStatusArrayList.get(17)});
				aResult = true;
			}
			catch(SQLiteException Ex)//if there is any error
			{
				Log.e("TVSL SQLiteException ::", Ex.toString());
			}
			return aResult;
		}

		public ArrayList<HashMap<String, String>> getVehicleList(String value)
		{
			ArrayList<HashMap<String, String>> aVehicleList = new ArrayList<HashMap<String, String>>();
			Cursor aVehicleNoCur = null;
			
			// Exactly "YES" selects only unsynced rows (sync_status '0'); any other value returns
			// every row.
			if(value.equals("YES"))
			{
				aVehicleNoCur = mySqliteDataBase.rawQuery("select * from tvs_ventry_info where sync_status = '0'", null);
			}
			else
			{
				aVehicleNoCur = mySqliteDataBase.rawQuery("select * from tvs_ventry_info", null);
			}
						
	        if((aVehicleNoCur != null) && aVehicleNoCur.moveToFirst())
	        {
	                do{
	                        // Callers must read these maps with the key spellings exactly as
	                        // written, such as "VehileNo" and "TID".
	                        HashMap<String, String> aMap = new HashMap<String, String>();
	                        aMap.put("Id",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("id")));
	                        aMap.put("KEY",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("key")));
	                        aMap.put("UserId",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("user_id")));
	                        aMap.put("gateRecordFor",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("gate_record_for")));
	                        aMap.put("RecordType",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("record_type")));
	                        aMap.put("LocationCode",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("location_code")));
	                        aMap.put("Date",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("date")));
	                        aMap.put("Time",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("time")));
	                        aMap.put("VehileHiredBy",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("vehicle_hired_by")));
	                        aMap.put("VehileNo",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("vehicle_no")));
	                        aMap.put("TarpaulinStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("tarpaulin_status")));
	                        aMap.put("SealStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("seal_status")));
	                        aMap.put("NoOfNotOkSeal",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("no_of_not_ok_seal")));
	                        aMap.put("GPS_DeviceId",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("gps_device_id")));
	                        aMap.put("AppCode",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("app_code")));
	                        aMap.put("SuccessStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("success_status")));
	                        aMap.put("errorStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("error_msg")));
	                        aMap.put("SyncStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("sync_status")));
	                        aMap.put("is_last_trip",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("is_last_trip")));
	                        aMap.put("DeviceId",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("device_id")));
	                        aMap.put("TID",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("transaction_key")));
	                        aMap.put("MT",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("movement_type")));
	                        
	                        aVehicleList.add(aMap);
	                }while(aVehicleNoCur.moveToNext());
	        }
	        aVehicleNoCur.close();

	        return aVehicleList;
		}

		public ArrayList<String> getRegNos()
		{
			ArrayList<String> aRegNoList = new ArrayList<String>();

			// Only 'I' rows that are synced, accepted with success_status 'Y' and still open are
			// listed; two such rows with the same vehicle number give that number twice.
			Cursor aVehicleNoCur = mySqliteDataBase.rawQuery("SELECT * FROM tvs_ventry_info where record_type ='I' and sync_status = '1' and success_status = 'Y' and is_completed = '0'", null);

	        if((aVehicleNoCur != null) && aVehicleNoCur.moveToFirst())
	        {
	                do{
	                        aRegNoList.add(aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("vehicle_no")));
	                }while(aVehicleNoCur.moveToNext());
	        }
	        aVehicleNoCur.close();
			
			return aRegNoList;
		}
		
		public HashMap<String, String> findByRegNo(String inRegNo)
		{
			HashMap<String, String> aMap = new HashMap<String, String>();
			// Only the first open 'I' row for the number is read; no match leaves the map empty,
			// which callers can test with isEmpty.
			Cursor aVehicleNoCur = mySqliteDataBase.rawQuery("select * from tvs_ventry_info where vehicle_no = ? and record_type ='I' and is_completed = '0'", new String[]{String.valueOf(inRegNo)});
			Log.e("TVSL LOG ::","select * from tvs_ventry_info where vehicle_no = ? and record_type ='I' and is_completed = '0'");
			if((aVehicleNoCur != null) && aVehicleNoCur.moveToFirst())
	             { 
				    aMap.put("KEY",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("key")));
	                aMap.put("VehileHiredBy",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("vehicle_hired_by")));
	                aMap.put("TarpaulinStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("tarpaulin_status")));
	                aMap.put("SealStatus",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("seal_status")));
	                aMap.put("NoOfNotOkSeal",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("no_of_not_ok_seal")));
	                aMap.put("LocationCode",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("location_code")));
	                aMap.put("gateRecordFor",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("gate_record_for")));
	                aMap.put("GPS_DeviceId",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("gps_device_id")));
	                aMap.put("is_last_trip",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("is_last_trip")));
				    aMap.put("MT",aVehicleNoCur.getString(aVehicleNoCur.getColumnIndex("movement_type")));
				    
	             }
			aVehicleNoCur.close();
			return aMap;
		}

		
		public void updateVehicleEntry(TVSGateEntryList inEntryInfo, String inUniqueKey)
		{
			String aGateEntryNo = inEntryInfo.getGateEntryNo().trim();
			String aSuccessStatus = inEntryInfo.getResponseCode().trim();
			String aMsg = inEntryInfo.getResponseDesc().trim();
			
			String updateStr;
			try
			{
				// is_completed is left unchanged, so an accepted row (success_status 'Y') stays
				// open and appears in getRegNos.
				updateStr = "update tvs_ventry_info " +
						"set sync_status = '1'," +
						"success_status = ?," +
						"gate_entry_no = ?," +
						"error_msg = ? where key = ?" +
						" and record_type ='I'";
					Log.e("TVSL Update Vehicle IN ENTRY", updateStr);

				mySqliteDataBase.execSQL(updateStr, new Object[]{aSuccessStatus, aGateEntryNo, aMsg, inUniqueKey});
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Error updateVehicleEntry", Ex.toString());
			}
		}
		
		public void deleteVehicleEntry(String inUniqueKey)
		{
			String updateStr;
			try
			{
				// All 'I' rows with this key are removed, whatever their sync state.
				updateStr = "delete from tvs_ventry_info where key = ?" +
						" and record_type ='I'";
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey});
				Log.e("TVSL Error query", updateStr);
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Error deleteVehicleEntry", Ex.toString());
			}
		}
		
		//vehicle out entry
		public void updateGateOutVehicleEntry(TVSGateEntryList inEntryInfo, String inUniqueKey, String inTransKey)
		{
			// After the 'O' row is marked and then deleted by the same key and transaction key, no
			// 'O' row for that pair remains; updateVehicleINEntry then handles the 'I' row whose
			// key equals inTransKey.
			String aGateEntryNo = inEntryInfo.getGateEntryNo().trim();
			String aSuccessStatus = inEntryInfo.getResponseCode().trim();
			String aMsg = inEntryInfo.getResponseDesc().trim();
				
			String updateStr;
			try
			{
				updateStr = "update tvs_ventry_info " +
						"set sync_status = '1'," +
						"is_completed = '1'," +
						"success_status = ?," +
						"gate_entry_no = ?," +
						"error_msg = ? where key = ? and transaction_key = ?" +
						" and record_type ='O'";
					Log.e("TVSL Update Vehicle OUT ENTRY", updateStr);

				mySqliteDataBase.execSQL(updateStr, new Object[]{aSuccessStatus, aGateEntryNo, aMsg, inUniqueKey, inTransKey});
				//Delete the out entry from the phone
				updateStr = "delete from tvs_ventry_info where key = ? and transaction_key = ?"+
												" and record_type ='O'";
				Log.e("TVSL Error updateVehicleEntry", updateStr);
				
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey, inTransKey});
				// If this call fails, the handler below only logs, and the 'O' row stays deleted.
				updateVehicleINEntry(inTransKey);
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Error updateVehicleEntry", Ex.toString());
			}
		}
		
		public void updateVehicleINEntry(String inUniqueKey)
		{
			String updateStr;
			try
			{
				// The row is marked synced and completed and then deleted by the same key, so the
				// net effect is that the 'I' row is removed.
				updateStr = "update tvs_ventry_info " +
						"set sync_status = '1'," +
						"is_completed = '1'" +
						" where key = ? and record_type ='I'";
					Log.e("TVSL Update Vehicle IN update ENTRY", updateStr);
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey});
								
				
				updateStr = "delete from tvs_ventry_info where key = ?"+
												" and record_type ='I'";
				Log.e("TVSL Error updateVehicleEntry", updateStr);
				
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey});
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Error updateVehicleEntry", Ex.toString());
			}
		}


		public void updateVehicleINOfflineEntry(String inUniqueKey)
		{
			String updateStr;
			try
			{
				// Setting '-1' drops the row from getRegNos, findByRegNo and isDuplicateEntry,
				// since all three require is_completed '0'.
				updateStr = "update tvs_ventry_info " +
						"set is_completed = '-1'" +
						" where key = ? and record_type ='I'";
					Log.e("TVSL Update Vehicle IN OFFLINE update ENTRY", updateStr);
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey});
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Error updateVehicleEntry", Ex.toString());
			}
		}
		

		public void updateVehicleINUpdatedEntry(String inUniqueKey)
		{
			String updateStr;
			try
			{
				// This matches on transaction_key rather than key: the 'I' rows are reopened with
				// '0', so they show again in those lookups, and the 'O' rows sharing that
				// transaction key are deleted.
				updateStr = "update tvs_ventry_info " +
						"set is_completed = '0'" +
						" where transaction_key = ? and record_type ='I'";
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey});
				Log.e("TVSL Error updateVehicleEntry", updateStr);
				updateStr = "delete from tvs_ventry_info where transaction_key = ?"+
								" and record_type ='O'";
				Log.e("TVSL Error updateVehicleEntry", updateStr);
				
				mySqliteDataBase.execSQL(updateStr, new Object[]{inUniqueKey});
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Error updateVehicleEntry", Ex.toString());
			}
		}

		public HashMap<String, String> getSupportSettings()
		{
			HashMap<String, String> aMap = new HashMap<String, String>();
			// Only the first support row is read; the map keys are "Call", "SMS" and "E-Mail", and
			// an empty table gives an empty map.
			Cursor aCursor = mySqliteDataBase.rawQuery("select * from tvs_support_info ", null);
			if((aCursor != null) && aCursor.moveToFirst())
	             {
                aMap.put("Call",aCursor.getString(aCursor.getColumnIndex("phone_nos")));
                aMap.put("SMS",aCursor.getString(aCursor.getColumnIndex("sms_nos")));
                aMap.put("E-Mail",aCursor.getString(aCursor.getColumnIndex("mail_ids")));
	             }
			aCursor.close();
			return aMap;
		}

		public void updateDeviceStatus(String inStatus)
		{
			String updateStr;
			try
			{
				// With no WHERE clause every configuration row is updated, and setting sync_status
				// to '1' stops getDeviceStatus from returning -3 for them.
				updateStr = "update tvs_configuration_settings " +
						"set sync_status = '1',active_status = ?";
					Log.e("TVSL updateDeviceStatus @@@@@@@@@@", updateStr);
				mySqliteDataBase.execSQL(updateStr, new Object[]{inStatus});
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL updateDeviceStatus @@@@@@@@@@", Ex.toString());
			}
	
		}
		
		public ArrayList<HashMap<String, String>> getLocationInfo()
		{
			ArrayList<HashMap<String, String>> aLocationList = new ArrayList<HashMap<String,String>>();
			
			// Only locations stored with status '1', the sixth entry of each group given to
			// saveLocationInfo, are returned.
			Cursor aLocationCur = mySqliteDataBase.rawQuery("select * from tvs_wh_location where status ='1'", null);
			if(aLocationCur != null)
			{
				if(aLocationCur.moveToFirst())
				{
					do
					{
						HashMap<String, String> aMap = new HashMap<String, String>();
						aMap.put("LocationCode",aLocationCur.getString(aLocationCur.getColumnIndex("location_code")));
						aMap.put("Latitude",aLocationCur.getString(aLocationCur.getColumnIndex("lat")));
						aMap.put("Longitude",aLocationCur.getString(aLocationCur.getColumnIndex("long")));
						aMap.put("Radius",aLocationCur.getString(aLocationCur.getColumnIndex("radius")));
						aMap.put("pwd",aLocationCur.getString(aLocationCur.getColumnIndex("pwd")));
						
						aLocationList.add(aMap);
					}
					while(aLocationCur.moveToNext());
				}
				aLocationCur.close();
			}
			return aLocationList;
		}
		
		public boolean updateConfiguration(ArrayList<String> inConfigList)
		{
			boolean aStatus = false;
			
			// The delete keeps at most one about row; the four list entries fill name, version,
			// link and date_time, with status fixed at '1'.
			mySqliteDataBase.execSQL("Delete from tvs_about_info");
			try
			{
				
					String aQueryStr = "insert into tvs_about_info('name','version','link','status','date_time') " +
								"values(?,?,?,'1',?)";
					Log.e("TVSL Query String ::", aQueryStr);
					mySqliteDataBase.execSQL(aQueryStr, new Object[]{inConfigList.get(0), inConfigList.get(1), inConfigList.get(2),
								inConfigList.get(3)});
				
				aStatus = true;
			}
			catch(SQLiteException Ex)
			{
				Log.e("TVSL Query String :: updateConfiguration", Ex.toString());
			}
			
			return aStatus;
		}
		
		public ArrayList<String> getSoftwareVersion()
		{
			ArrayList<String> aSofwareInfoList = new ArrayList<String>();
			
			Cursor aCursor = mySqliteDataBase.rawQuery("select * from tvs_about_info", null);
			// The five values come from the first row in the order name, version, link, status,
			// date_time; an empty table gives an empty list.
			if(aCursor != null)
			{
				if(aCursor.moveToFirst())
				{
					aSofwareInfoList.add(aCursor.getString(aCursor.getColumnIndex("name")));
					aSofwareInfoList.add(aCursor.getString(aCursor.getColumnIndex("version")));
					aSofwareInfoList.add(aCursor.getString(aCursor.getColumnIndex("link")));
					aSofwareInfoList.add(aCursor.getString(aCursor.getColumnIndex("status")));
					aSofwareInfoList.add(aCursor.getString(aCursor.getColumnIndex("date_time")));
				}
				aCursor.close();
			}
			
			return aSofwareInfoList;
		}
		
		public boolean isDuplicateEntry(String inVecRegNoStr,String inKeyStr)
		{
			boolean aResult = false;
			
			// Uses the same condition as findByRegNo, so true here means findByRegNo returns a
			// non-empty map for the same vehicle number.
			Cursor aLoginCur = mySqliteDataBase.rawQuery("select * from tvs_ventry_info where vehicle_no = ?" +
					" and record_type ='I'  and is_completed = '0'", new String[]{String.valueOf(inVecRegNoStr)});
			if(aLoginCur != null && aLoginCur.moveToFirst())
			{
				aResult = true;
			}
			aLoginCur.close();
			return aResult;
		}
		
		
}
