/*
 * Click handler for the policy screen's OK button, which finishes its PrivacyPolicyActivity.
 */
package com.veldano.apponsor.client.lib;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closes the policy view.
 *
 */

final class ClosePolicyListener implements OnClickListener {

	private PrivacyPolicyActivity activity;
	
	ClosePolicyListener(PrivacyPolicyActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		// Finishing removes the policy screen from the back stack.
		activity.finish();
	}
	
}
