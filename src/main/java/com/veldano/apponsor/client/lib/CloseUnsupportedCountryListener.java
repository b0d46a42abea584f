/*
 * Finishes UnsupportedCountryActivity on a click; nothing else is recorded, so closing the screen
 * is the whole signal.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closes the unsupported-country screen.
 *
 */

final class CloseUnsupportedCountryListener implements OnClickListener {

	private UnsupportedCountryActivity activity;
	
	CloseUnsupportedCountryListener(UnsupportedCountryActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		// Its onDestroy broadcast tells the manager that the screen is closed.
		activity.finish();
	}
	
}
