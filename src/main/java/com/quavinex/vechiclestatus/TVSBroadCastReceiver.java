/*
 * Reacts to any broadcast it is registered for by launching the welcome screen.
 */
package com.quavinex.vechiclestatus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TVSBroadCastReceiver extends BroadcastReceiver 
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Intent aIntent = new Intent(context, TVSWelcomeActivity.class);
		// Needed because the receiver's context is not an activity.
		aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(aIntent);
	}

}
