/*
 * Shows a privacy policy as HTML-rendered text taken from the launch extras, falling back to a
 * string resource, with one button that closes the screen.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

public class PrivacyPolicyActivity extends Activity {

	private String policyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_policy);
		
		Bundle bundle = this.getIntent().getExtras();
				
		// The default text is used when there are no extras, or no policy among them.
		if(bundle!=null) {
			// The two-argument getString returns the default when the key is absent or mapped to
			// null. A null policy forwarded by RegisterActivity therefore also shows the default
			// text.
			policyText = bundle.getString(ClientConstants.SPONSOR_PRIVACY_POLICY, getString(R.string.apponsor_default_privacy_policy_text));
		}
	    else {
	    	policyText = getString(R.string.apponsor_default_privacy_policy_text);
	    }
		
	    TextView jTextField=(TextView)findViewById(R.id.textPrivacyPolicy);
	    // Html.fromHtml turns tags into styled text; plain text passes through unchanged.
	    jTextField.setText(Html.fromHtml(policyText)); 
		
	    Button closeBtn = (Button)findViewById(R.id.btnPrivacyPolicyOk);
	    closeBtn.setOnClickListener(new ClosePolicyListener(PrivacyPolicyActivity.this));
	}

}
