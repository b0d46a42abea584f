/*
 * Progress screen that shows a title and message from its extras and registers itself as a
 * progress listener with the manager singleton, so a ProgressListenerCloser run can close it.
 * Closing unregisters it and finishes the activity. Coming back after a stop registers it again.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.ApponsorManager.ProgressListener;

public class WaitActivity extends Activity implements ProgressListener {

	private TextView titleView;
	private TextView messageView;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wait);
		
		ImageView imgv = (ImageView)findViewById(R.id.apponsor_wait_imgv_logo);
		imgv.setOnClickListener(new LogoClickListener(WaitActivity.this));
		
		TextView txtv = (TextView)findViewById(R.id.apponsor_wait_txtv_home);
		txtv.setOnClickListener(new HomeClickListener(WaitActivity.this));	
		
		titleView = (TextView)findViewById(R.id.apponsor_wait_txtv_msg_title);
		messageView = (TextView)findViewById(R.id.apponsor_wait_txtv_msg_text);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			// getCharSequence keeps styled text, and a missing key leaves the view empty.
			titleView.setText(bundle.getCharSequence(ClientConstants.PROGRESS_TITLE));
			messageView.setText(bundle.getCharSequence(ClientConstants.PROGRESS_MESSAGE));
		}
		
		// Registration happens on every create.
		ApponsorManager.getInstance().addProgressListner(this);
	}
	
	/**
	 * Opens the vendor website
	 */
	public final void openWebsite() {
		Intent browser = new Intent(Intent.ACTION_VIEW);
		browser.setData(Uri.parse("http://www.vendor-site.example"));

		startActivity(browser);
	}

	@Override
	protected void onRestart() {
		// Re-registers when the activity returns from a stop, before the superclass restart runs.
		ApponsorManager.getInstance().addProgressListner(this);
		super.onRestart();
	}

	@Override
	public void close() {
		// Unregisters first, so later close runs do not reach this finishing activity.
		ApponsorManager.getInstance().removeProgressListner(this);
		this.finish();
	}
	
	
}
