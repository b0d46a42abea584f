package com.veldano.apponsor.client.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Waits for the unsupported-country screen to close. It then closes the app if closeAppOnError is
 * set.
 */
public class ApponsorManager$ApponsorUnsupportedCountryBroadcastReceiver extends BroadcastReceiver {
	
	public static final String APPONSOR_UNSUPPORTED_COUNTRY_ACTION = "com.veldano.apponsor.actions.unsupported.country";

	private ApponsorManager manager;
	
	public ApponsorManager$ApponsorUnsupportedCountryBroadcastReceiver(ApponsorManager manager) {
		super();
		this.manager = manager;
	}
		

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(ApponsorManager.class.getSimpleName(), "Got broadcast event from unsupported country activity that it's closed");
		// Unregisters itself after the first broadcast it receives. The intent's action is not
		// checked.
		context.unregisterReceiver(manager.unsupportedCountryReceiver);
		ApponsorManager.closeAppIfRequested(manager);
		
	}
	
	

}
