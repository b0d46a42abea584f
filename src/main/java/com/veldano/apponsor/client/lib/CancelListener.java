/*
 * Closes RegisterActivity on a click without putting the approval extra into its resultIntent,
 * unlike SubmitListener.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closes the register screen without approval.
 *
 */

final class CancelListener implements OnClickListener {

	private RegisterActivity activity;
	
	CancelListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		activity.finish();
	}
	
}
