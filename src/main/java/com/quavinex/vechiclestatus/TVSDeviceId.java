/*
 * Looks up the device identifier by fetching the telephony system service from the given context
 * and returning whatever identifier it reports.
 */
package com.quavinex.vechiclestatus;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TVSDeviceId {
	
	 public static String getDeviceId(Context inApplicationContext) {
	    	TelephonyManager aTeleManager = (TelephonyManager) inApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
	        return aTeleManager.getDeviceId();
	    } 

}
