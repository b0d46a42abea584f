/*
 * Opens the vendor website through WaitActivity.openWebsite on a click, the same action
 * HomeClickListener takes for the home link.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the vendor website from the logo.
 *
 */

final class LogoClickListener implements OnClickListener {

	private WaitActivity activity;
	
	LogoClickListener(WaitActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		activity.openWebsite();
	}
	
}
