/*
 * On a click records the approve box's state in RegisterActivity's resultIntent and then closes
 * the screen.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Sends the approval and closes the register screen.
 *
 */

final class SubmitListener implements OnClickListener {

	private RegisterActivity activity;
	
	SubmitListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		// The broadcast of onDestroy carries the box's state as the user's approval.
		activity.resultIntent.putExtra(ClientConstants.REGISTERACTIVITY_EXTRA_REGISTER_BOOL, activity.approveCheckBox.isChecked());
		// Finishing comes only after the extra is set; an unchecked box is sent as false rather
		// than left out.
		activity.finish();
	}
	
}
