/*
 * Holds the intent-extra keys, broadcast actions and fixed client values that the library's
 * activities and background tasks share. Activities read the context keys from their launch
 * extras, and RegisterActivity and UnsupportedCountryActivity broadcast the action strings when
 * they are finally destroyed. The request runnables send the protocol and platform strings with
 * each service call.
 */
package com.veldano.apponsor.client.lib;

import android.os.Build;

import com.veldano.apponsor.client.lib.messages.sponsor.RegistrationPeriods;

/**
 * Constants shared by the client library.
 *
 */

public abstract class ClientConstants {
	
	/**
	 * Bundle keys for the sponsor logo bytes and the privacy-policy text. RegisterActivity reads
	 * both and forwards the policy to PrivacyPolicyActivity under the same key.
	 */
	public static final String SPONSOR_LOGO = "com.veldano.apponsor.client.context.sponsor.logo";
	public static final String SPONSOR_PRIVACY_POLICY = "com.veldano.apponsor.client.context.sponsor.privacy.policy";
	
	public static final String PROFILE_ATTRIBUTES = "com.veldano.apponsor.client.context.profile.attributes";
	
	public static final String REGISTRATION_PERIOD = "com.veldano.apponsor.client.context.registration.period";
	
	// client intent context
	public static final String CONTEXT_APP_NAME = "com.veldano.apponsor.client.context.app.name";
	public static final String CONTEXT_APP_DESCRIPTION = "com.veldano.apponsor.client.context.app.description";
	public static final String CONTEXT_COUNTRY = "com.veldano.apponsor.client.context.country";
	public static final String CONTEXT_ALTERNATIV_MARKET_LINK = "com.veldano.apponsor.client.context.alternativ.market.link";
	
	/**
	 * Action of the broadcast that RegisterActivity sends from onDestroy, with its boolean extra
	 * under the key below.
	 */
	public static final String INTENT_ACTION_RESULT_REGISTER = "com.veldano.apponsor.actions.register";
	/**
	 * RegisterActivity first sets this extra from the check box state at creation, before any user
	 * input.
	 */
	public static final String REGISTERACTIVITY_EXTRA_REGISTER_BOOL = "com.veldano.apponsor.registeractivity.extra.register.button.result";
	
	public static final String INTENT_ACTION_RESULT_UNSUPPORTED_COUNTRY = "com.veldano.apponsor.actions.unsupported.country";
	
	// client context progress
	public static final String PROGRESS_TITLE = "com.veldano.apponsor.client.context.progress.title";
	public static final String PROGRESS_MESSAGE = "com.veldano.apponsor.client.context.progress.message";
	
	// client context session
	public static final String SESSION_SPONSOR_TEXT = "com.veldano.apponsor.client.context.session.sponsor.text";
	
	
	/**
	 * Sent as the protocol version on every state, sponsor-search and register request.
	 */
	public static final String ApponsorProtocolVersion = "0.1.8b";
	/**
	 * Evaluated once, when the class loads, from the device's release string; for example, release
	 * 4.2 yields Android-4.2.
	 */
	public static final String androidVersion = "Android-" + Build.VERSION.RELEASE;
	/**
	 * The client kind sent by ping and countries.
	 */
	public static final String clientType = "Android";
	
	/**
	 * Profile field names and sponsor search fields are fixed arrays; their contents can still be
	 * changed at runtime because arrays are mutable.
	 */
	public static final String[] profileFieldNames = { "displayname", "locale", "email", "carrier", "simoperator", "model" };
	public static final String[] sponsorSearchFields = { "carrier", "simoperator", "emaildomain" };
	
	/**
	 * A single shared instance, created when this class is first loaded.
	 */
	public static final RegistrationPeriods registrationPeriods = new RegistrationPeriods();
	
	/**
	 * Platform permissions for network state, internet, phone state and accounts.
	 */
	public static final String[] requiredPermissions = {
		"android.permission.ACCESS_NETWORK_STATE",
		"android.permission.INTERNET",
		"android.permission.READ_PHONE_STATE",
		"android.permission.GET_ACCOUNTS",
	};
	
	
}
