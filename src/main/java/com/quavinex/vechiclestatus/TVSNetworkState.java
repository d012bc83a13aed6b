package com.quavinex.vechiclestatus;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TVSNetworkState 
{
	public static boolean isInternetOn(Context inApplicationContext) {
		// get Connectivity Manager object to check connection
		boolean aResult = false;
		ConnectivityManager aConnecMan = (ConnectivityManager) inApplicationContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Check for network connections; a device without a mobile radio (or Wi-Fi) has no info for it
		NetworkInfo aMobileInfo = aConnecMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo aWifiInfo = aConnecMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (aMobileInfo != null && (aMobileInfo.getState() == NetworkInfo.State.CONNECTED
				|| aMobileInfo.getState() == NetworkInfo.State.CONNECTING)
				|| aWifiInfo != null && (aWifiInfo.getState() == NetworkInfo.State.CONNECTING
				|| aWifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
			aResult =true;
		} else if (aMobileInfo != null && aMobileInfo.getState() == NetworkInfo.State.DISCONNECTED
				|| aWifiInfo != null && aWifiInfo.getState() == NetworkInfo.State.DISCONNECTED) 
		{
			aResult = false;
		}
		return aResult;
	}

}
