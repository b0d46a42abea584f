/*
 * Screen telling the user that the app is not offered in their country, built from launch extras:
 * app name and description, the country, and optional alternatives such as a market link, an email
 * or a web address. Each text is a formatted string resource rendered as HTML. The alternatives
 * block is hidden when none of them is given. When the screen is finally destroyed, it broadcasts
 * closeIntent, which carries only the unsupported-country action.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UnsupportedCountryActivity extends Activity {

	private String appName;
	private String appDescription;
	private String country;
	private String alternativeMarketLink;
	private String email;
	private String url;
	/**
	 * Created first in onCreate so that it exists before onDestroy broadcasts it.
	 */
	private Intent closeIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_unsupported_country);
		
		closeIntent = new Intent(ClientConstants.INTENT_ACTION_RESULT_UNSUPPORTED_COUNTRY);
		
		Bundle bundle = this.getIntent().getExtras();
		
		if(bundle!=null) {
			appName = bundle.getString(ClientConstants.CONTEXT_APP_NAME);
			appDescription = bundle.getString(ClientConstants.CONTEXT_APP_DESCRIPTION);
			country = bundle.getString(ClientConstants.CONTEXT_COUNTRY);
			alternativeMarketLink = bundle.getString(ClientConstants.CONTEXT_ALTERNATIV_MARKET_LINK);
			// The email and URL keys are literal strings, not ClientConstants fields, so a sender
			// must use exactly these literals.
			email = bundle.getString("com.veldano.apponsor.client.context.app.email");
			url = bundle.getString("com.veldano.apponsor.client.context.app.url");
		}
		
		// Without extras, appName is null, which string formatting renders as the text null. A
		// missing or empty description becomes an empty string.
		String appText = this.getResources().getString(R.string.apponsor_unsupported_country_act_app_text,
				appName, (appDescription != null && appDescription.length() > 0) ? appDescription : "");
		
		// The country is formatted as it stands, so a missing country also appears as null.
		String notSupportedText = this.getResources().getString(R.string.apponsor_unsupported_country_act_not_supported_text, country);
		
		String publisherAlternativesText = null;

		// Built only if at least one of the three values is non-empty, and each empty value fills
		// its slot with an empty string. For example, giving only an email yields the email plus
		// two blank slots.
		if((alternativeMarketLink != null && alternativeMarketLink.length() > 0) ||
			(email != null && email.length() > 0) ||
			(url !=null && url.length() > 0)) {
			
			publisherAlternativesText = this.getResources().getString(R.string.apponsor_unsupported_country_act_publisher_alternatives,
					(alternativeMarketLink != null && alternativeMarketLink.length() > 0) ? alternativeMarketLink : "",
					(email != null && email.length() > 0) ? email : "",
					(url != null && url.length() > 0) ? url : "");
		}
		
		TextView jTextField=(TextView)findViewById(R.id.unsupportedCountryTxtViewAppTxt);
	    jTextField.setText(Html.fromHtml(appText)); 
	    
	    jTextField=(TextView)findViewById(R.id.unsupportedCountryTxtViewNotSupportedTxt);
	    jTextField.setText(Html.fromHtml(notSupportedText));
	    
	    jTextField=(TextView)findViewById(R.id.unsupportedCountryTxtViewPublisherAlternativesTxt);
	    // The null case hides the view entirely instead of leaving its layout text in place.
	    if(publisherAlternativesText != null && publisherAlternativesText.length() > 0) {
	    	jTextField.setText(Html.fromHtml(publisherAlternativesText));
	    	// LinkMovementMethod makes links in the HTML text clickable.
	    	jTextField.setMovementMethod(LinkMovementMethod.getInstance());
	    }
	    else {
	    	jTextField.setVisibility(View.GONE);
	    }
	    
	    
	    
	    Button button = (Button)findViewById(R.id.unsupportedCountryBtnClose);
	    // The close button's handler receives this activity.
	    button.setOnClickListener(new CloseUnsupportedCountryListener(UnsupportedCountryActivity.this));
	    
	}
	
	@Override 
	protected void onDestroy() {
		
		// Sent on each destroy but a configuration change's, so receivers get it whether the user
		// pressed close or left the screen another way, and not while the screen is recreated.
		if (!isChangingConfigurations()) {
			this.sendBroadcast(closeIntent);
		}

		super.onDestroy();
	}
}
