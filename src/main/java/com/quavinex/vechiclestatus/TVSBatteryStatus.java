/*
 * Reads battery charge as a percentage and whether AC or USB power is plugged in, each call
 * pulling a fresh copy of the sticky battery-change broadcast through the stored context.
 */
package com.quavinex.vechiclestatus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class TVSBatteryStatus 
{
	private final Context myContext;
	
	public TVSBatteryStatus(Context inApplicationContext)
	{
		this.myContext = inApplicationContext;
	}


	
	
	public final double getBatteryLevel()
	{
		double aBatterLevel = 0.0;
		
		Intent aBatteryIntent = myContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		int aRawlevel = aBatteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		double aScale = aBatteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        
        if (aRawlevel >= 0 && aScale > 0) 
        {
        	// Scale is a double, so there is no integer truncation: level 45 of scale 50 gives
        	// 90.0, and missing extras leave the result at 0.0.
        	aBatterLevel = (aRawlevel * 100) / aScale;
        }
        return aBatterLevel;
	}
	
	
	
	public final boolean isConnected()
	{
		boolean isLinkConnected = false;
		
		Intent aPluggedIntent = myContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		int aPlug = aPluggedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		
		// Wireless or other plug types, and a missing extra (-1), all count as not connected.
		isLinkConnected = ((aPlug == BatteryManager.BATTERY_PLUGGED_AC) || (aPlug == BatteryManager.BATTERY_PLUGGED_USB) );
		
		return isLinkConnected;
	}

}
