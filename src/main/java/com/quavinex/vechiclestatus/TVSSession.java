/*
 * Holds process-wide static state shared between screens, including the logged-in user, chosen
 * location and database helper. myDBHelper starts null and must be assigned before the login
 * screen reads it.
 */
package com.quavinex.vechiclestatus;

import java.util.ArrayList;
import java.util.HashMap;

public class TVSSession 
{
	public static HashMap<String, String> myVehicleDetailsList = new HashMap<String, String>();
	public static String locationName = null;
	public static String myLoginIdStr = "";
	public static String myDeviceIdStr = "";
	public static String myVersionName = "1.0";
	public static String myDeviceStatus = "1";
	public static int myUpdateState = 0;
	public static boolean isAlertDisplayed = false;
	public static TVSDBHelper myDBHelper = null;
	public static ArrayList<String> mySofwareInfoList = null;
}
