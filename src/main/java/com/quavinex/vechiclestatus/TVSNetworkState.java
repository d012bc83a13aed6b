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

		// Check for network connections
		if (aConnecMan.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED
				|| aConnecMan.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING
				|| aConnecMan.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING
				|| aConnecMan.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
			aResult =true;
		} else if (aConnecMan.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED
				|| aConnecMan.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) 
		{
			aResult = false;
		}
		return aResult;
	}

}
