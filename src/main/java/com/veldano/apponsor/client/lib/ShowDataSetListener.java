/*
 * On a click shows RegisterActivity's profileAttributes as a dialog list built by
 * ProfileAttributeAdapter.
 */
package com.veldano.apponsor.client.lib;

import android.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;

import com.veldano.apponsor.client.lib.profile.ProfileAttributeAdapter;

/**
 * Shows the profile data that the registration sends.
 *
 */

final class ShowDataSetListener implements OnClickListener {

	private RegisterActivity activity;
	
	ShowDataSetListener(RegisterActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		
		// The list is read from the activity at each click, and the OK button has no listener, so
		// it only closes the dialog.
		new AlertDialog.Builder(activity)
			.setTitle(R.string.apponsor_button_show_data_set)
			.setAdapter(new ProfileAttributeAdapter(activity, activity.profileAttributes), null)
			.setPositiveButton(R.string.apponsor_button_ok, null)
			.show();
	}
	
}
