/*
 * Links the register screen's approval check box to its submit button. Ticking the box enables the
 * button, and unticking it disables the button again.
 */
package com.veldano.apponsor.client.lib;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class ApproveCheckListener implements OnCheckedChangeListener {

	private RegisterActivity activity;
	
	ApproveCheckListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		
		// The enabled state mirrors isChecked after each change, written straight into the
		// activity's package-visible field.
		if(isChecked) {
			activity.submitButton.setEnabled(true);
			
		}
		else {
			activity.submitButton.setEnabled(false);
		}
	}

}
