package com.veldano.apponsor.client.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.veldano.apponsor.client.lib.messages.ApproveResponse;

/**
 * Gets the register screen's result for one approve() call. It dispatches that result as an
 * approval-method (2) event.
 */
public class ApponsorManager$ApponsorRegistrationBroadcastReceiver extends BroadcastReceiver {
	
	public static final String APPONSOR_REGISTRATION_ACTION = "com.veldano.apponsor.actions.register";
	
	private ApponsorManager manager;

	public ApponsorManager$ApponsorRegistrationBroadcastReceiver(ApponsorManager manager) {
		super();
		this.manager = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(APPONSOR_REGISTRATION_ACTION)) {
			Bundle data = intent.getExtras();
			// A missing extra reads as false, which is handled as not approved.
			manager.registerButtonHit = data.getBoolean("com.veldano.apponsor.registeractivity.extra.register.button.result");
			Log.d(ApponsorManager.class.getSimpleName(), "Got broadcast event for apponsor registration actio. Register button is hit? " + manager.registerButtonHit);
			// Unregisters itself, so only the first broadcast is acted on.
			context.unregisterReceiver(manager.registrationReceiver);
			manager.dispatchEvent(new ResponseEvent(2, new ApproveResponse(manager.registerButtonHit)));
		}
		
	}

}
