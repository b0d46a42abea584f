/*
 * Screen that shows a sponsor's text, logo and registration period and asks the user to approve
 * registration with a check box. All data arrives through launch extras. The check box listener
 * toggles the submit button, and the submit, show-data-set and cancel listeners each receive this
 * activity and can reach its package-visible fields. The options menu opens the privacy policy.
 * When the screen is finally destroyed, it broadcasts resultIntent with its boolean register
 * extra.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;

public class RegisterActivity extends Activity {

	private String sponsorText;
	private byte[] logoBytes;
	/**
	 * Package-visible; null when there are no extras or when no profile was passed.
	 */
	SponsorProfile profileAttributes;
	private String privacyPolicy;
	private String registrationPeriod;
	Button submitButton;
	private Button showDataSetButton;
	private Button cancelButton;
	/**
	 * Built once in onCreate and broadcast in onDestroy. It is package-visible, so code in this
	 * package can change its extra in between.
	 */
	Intent resultIntent;
	CheckBox approveCheckBox;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// Extras, when present, are the only source for these fields; a missing sponsor text or
		// period takes its string default. Without a bundle, logo and profile stay null.
		if(bundle!=null) {
			sponsorText = bundle.getString(ClientConstants.SESSION_SPONSOR_TEXT, getString(R.string.apponsor_default_sponsortext));
			logoBytes = bundle.getByteArray(ClientConstants.SPONSOR_LOGO);
			// A missing key yields null; an extra of another serializable type makes this cast
			// throw ClassCastException.
			profileAttributes = (SponsorProfile)bundle.getSerializable(ClientConstants.PROFILE_ATTRIBUTES);
			// Unlike the no-extras branch, a missing policy stays null here, and
			// PrivacyPolicyActivity later substitutes its default text.
			privacyPolicy = bundle.getString(ClientConstants.SPONSOR_PRIVACY_POLICY);
			registrationPeriod =bundle.getString(ClientConstants.REGISTRATION_PERIOD, getString(R.string.apponsor_registration_period_default));
		}
		else {
			sponsorText = getString(R.string.apponsor_default_sponsortext);
			privacyPolicy = getString(R.string.apponsor_default_privacy_policy_text);
			registrationPeriod = getString(R.string.apponsor_registration_period_default);
		}
		
		
		TextView tv = (TextView)findViewById(R.id.textSponsorText);
		tv.setText(Html.fromHtml(sponsorText));
		tv.setMovementMethod(LinkMovementMethod.getInstance()); 
		
		ImageView imageView = (ImageView)findViewById(R.id.sponsorLogo);
		// no logo is passed when the activity is started without extras
		if(logoBytes != null) {
			// decodeByteArray returns null for bytes it cannot decode, and setImageBitmap with
			// null leaves the view without an image.
			Bitmap bmp = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
			imageView.setImageBitmap(bmp);
		}
		
		TextView registrationPeriodTxtView = (TextView)findViewById(R.id.apponsor_register_activity_txtv_registrion_period);
		// The period fills the resource string's placeholder, and the result is then rendered as
		// HTML.
		String registrionPeriodText = getString(R.string.apponsor_registration_period_text, registrationPeriod);
		registrationPeriodTxtView.setText(Html.fromHtml(registrionPeriodText));
		
		submitButton = (Button)findViewById(R.id.btnSubmit);
		approveCheckBox = (CheckBox)findViewById(R.id.chkBoxApprove);
		
		// Registered before any user input, so the submit button follows every later tick or
		// untick.
		approveCheckBox.setOnCheckedChangeListener(new ApproveCheckListener(this));
		
		resultIntent = new Intent(ClientConstants.INTENT_ACTION_RESULT_REGISTER);
		// Captures the check box state at creation only. Ticking the box later does not update
		// this extra, because ApproveCheckListener only toggles the button.
		resultIntent.putExtra(ClientConstants.REGISTERACTIVITY_EXTRA_REGISTER_BOOL, approveCheckBox.isChecked());
		
		showDataSetButton = (Button)findViewById(R.id.btnShowDataSet);
		showDataSetButton.setOnClickListener(new ShowDataSetListener(this));
		
		submitButton.setOnClickListener(new SubmitListener(RegisterActivity.this));
		
		cancelButton = (Button)findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(new CancelListener(RegisterActivity.this));
		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_register_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the privacy-policy item starts a screen, and it forwards the policy under the same
		// key even when the policy is null.
		if(item.getItemId() == R.id.menu_privacy_policys) {
			Intent privacyPolicyActivityIntent = new Intent(RegisterActivity.this, PrivacyPolicyActivity.class);
		    privacyPolicyActivityIntent.putExtra(ClientConstants.SPONSOR_PRIVACY_POLICY, privacyPolicy);
			startActivity(privacyPolicyActivityIntent);
		}
		// Always defers to the superclass, so the privacy item is not reported as consumed here.
		return super.onOptionsItemSelected(item);
	}
	
	@Override 
	protected void onDestroy() {
		
		// Sent on each destroy but a configuration change's, so the recreated screen sends the one
		// result.
		if (!isChangingConfigurations()) {
			// sendBroadcast returns without waiting for receivers, before the activity finishes
			// destroying.
			this.sendBroadcast(resultIntent);
		}

		super.onDestroy();
	}
	

}
