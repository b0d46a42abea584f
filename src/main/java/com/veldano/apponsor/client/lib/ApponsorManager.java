/*
 * Runs a sponsor-based registration check for the host activity and reports each step to
 * listeners. A single manager is built by init after its configuration and permissions are
 * checked. verify then puts itself in place of the caller's listeners and starts a background
 * state read. onResponse chains the steps: read state, find sponsor, approve through a register
 * screen and a broadcast, then register, with wait screens shown in between. The caller's
 * listeners are put back before the final event is forwarded. Static helpers that take the manager
 * share one preferences file holding a hashed identity, a cached state hash trusted for a week and
 * a session id reused for five minutes.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.veldano.apponsor.client.lib.profile.ProfileAttribute;
import com.veldano.apponsor.client.lib.profile.ProfileSerializer;
import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;
import com.veldano.apponsor.client.lib.util.AttributeUtils;
import com.veldano.apponsor.client.lib.util.CryptoUtils;
import com.veldano.apponsor.client.lib.util.ErrorDialogListener;
import com.veldano.apponsor.client.lib.exceptions.ApponsorManagerNotInitializedException;
import com.veldano.apponsor.client.lib.exceptions.ApponsorServerNotReachableException;
import com.veldano.apponsor.client.lib.exceptions.AttributeEncryptionException;
import com.veldano.apponsor.client.lib.exceptions.CountryNotAllowedException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.MinimumPermissionsException;
import com.veldano.apponsor.client.lib.exceptions.MissingConfigurationAttributeException;
import com.veldano.apponsor.client.lib.exceptions.NoConfigurationException;
import com.veldano.apponsor.client.lib.exceptions.NoContextException;
import com.veldano.apponsor.client.lib.exceptions.NoDeviceIdException;
import com.veldano.apponsor.client.lib.exceptions.NoEmailAccountException;
import com.veldano.apponsor.client.lib.exceptions.NoNetworkConnectionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorSelectedException;
import com.veldano.apponsor.client.lib.messages.ApproveResponse;
import com.veldano.apponsor.client.lib.messages.Country;
import com.veldano.apponsor.client.lib.messages.PaymentState;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.RegistrationStatus;
import com.veldano.apponsor.client.lib.messages.Response;
import com.veldano.apponsor.client.lib.messages.ResponseType;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;
import com.veldano.apponsor.client.lib.net.ApiClient;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Listens to its own dispatched events so verify can drive the flow step by step. As the
 * error-dialog listener, it closes the app when a dialog is dismissed and closeAppOnError is set.
 */
public final class ApponsorManager implements IApponsorListener, ErrorDialogListener {
	
	/**
	 * Set only by init; getInstance throws until init has succeeded.
	 */
	private static ApponsorManager instance;
	
	ApponsorConfiguration configuration;
	
	String packageName;	
	
	Locale locale;
		
	Activity activity;
	
	/**
	 * Filled by determineCountry. It is compared case-insensitively in checkCountry and passed to
	 * storeProfile and to the unsupported-country screen.
	 */
	String country;

	/**
	 * Set true by verify. While it is false, onResponse and onErrorDialogClose do nothing.
	 */
	private boolean verifying = false;

	Set<IApponsorListener> listeners = new HashSet<IApponsorListener>();

	/**
	 * Holds the caller's listeners while verify runs, so intermediate events reach only the
	 * manager. restoreListeners moves them back.
	 */
	private HashSet<IApponsorListener> savedListeners;

	Sponsor sponsor;

	ApiClient client;
	
	/**
	 * Chosen per verify call. It decides whether a declined approval, an error dialog or an
	 * unsupported country ends the process.
	 */
	boolean closeAppOnError = false;
	
	boolean registerButtonHit;
	
	/**
	 * Progress screens that can be closed when a step ends. The add and remove methods keep the
	 * set free of duplicates.
	 */
	HashSet<ProgressListener> progressListeners = new HashSet<ProgressListener>();
	
	/**
	 * Kept in fields so each receiver can unregister itself through the manager once its broadcast
	 * arrives.
	 */
	ApponsorRegistrationBroadcastReceiver registrationReceiver;
	ApponsorUnsupportedCountryBroadcastReceiver unsupportedCountryReceiver;

	/**
	 * A progress screen, closed by the manager when a step ends.
	 */
	public interface ProgressListener {
		void close();
	}

	/**
	 * Checks run in a fixed order: activity, app key, public key, then permissions. Each failure
	 * throws its own MessageException subtype, and an empty key counts as missing.
	 */
	private ApponsorManager(Activity activity, ApponsorConfiguration configuration) throws MessageException {
		if (activity == null) {
			throw new NoContextException();
		} else {
			this.activity = activity;
		}
		// Captured once here; its string form is sent with the server calls in the helpers below.
		this.locale = Locale.getDefault();
		if (configuration == null) {
			throw new NoConfigurationException();
		} else {
			String key = configuration.getAppKey();
			if (key == null || !(key.length()>0)) {
				throw new MissingConfigurationAttributeException("com.veldano.apponsor.exception.missing.configuration.attribute.appkey");
			}
			key = configuration.getPublicKey();
			if (key == null || !(key.length()>0)) {
				throw new MissingConfigurationAttributeException("com.veldano.apponsor.exception.missing.configuration.attribute.publickey");
			}
			this.configuration = configuration;
		}
		
		this.packageName = activity.getPackageName();
		
		if (!AttributeUtils.hasMinimumPermissions(activity)) {
			throw new MinimumPermissionsException();
		}
		
		
	}
	
	/**
	 * Only the first successful call builds the manager; later calls are ignored even if they pass
	 * other arguments. Constructor failures are wrapped in a RuntimeException, so a failed init
	 * leaves instance null.
	 */
	public static synchronized void init(Activity activity, ApponsorConfiguration configuration) {
		if (instance == null) {
			try {
				instance = new ApponsorManager(activity, configuration);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}	
		} 
	}
	
	public static synchronized ApponsorManager getInstance() {
		if (instance != null) {
			return instance;
		} else {
			throw new RuntimeException(new ApponsorManagerNotInitializedException());
		}
	}
	
	/**
	 * Does nothing while the preferences mark the manager as disabled. Otherwise it swaps out the
	 * listeners and starts the flow with a background state read.
	 */
	public final void verify(boolean closeApp) {
		if (!ProfileSerializer.isDisabled(this.activity.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE))) {
			this.closeAppOnError = closeApp;
			verifying = true;
			if (listeners.size() > 0) {
				// Copied before the clear below, because the clear would otherwise empty the saved
				// set too.
				savedListeners = new HashSet<IApponsorListener>(listeners);
				listeners.clear();
			}
			// Added after the clear, so the manager is the only listener until restoreListeners
			// runs.
			addApponsorListener(this);
			readState();	
		}
	}
	
	/**
	 * A null sponsor is reported as an approval-method (2) event and no screen is shown. The
	 * receiver is registered before the profile is checked, so the register screen's broadcast can
	 * reach it, and unregistered again when a check fails.
	 */
	public final void approve(Sponsor sponsorLocal) {		
		
		if (sponsorLocal == null) {
			dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, new NoSponsorSelectedException()));
			return;
		}
		this.sponsor = sponsorLocal;
		registrationReceiver = new ApponsorRegistrationBroadcastReceiver(this);
		activity.registerReceiver(registrationReceiver, new IntentFilter(ApponsorRegistrationBroadcastReceiver.APPONSOR_REGISTRATION_ACTION), Context.RECEIVER_NOT_EXPORTED);
		ProfileSerializer ps = ProfileSerializer.getInstance();		
		String sponsorText;
		try {
			// A MessageException from these checks, from storing the profile or from encryption
			// lands in the catch below. That catch undoes the receiver registration.
			AttributeUtils.checkPermissions(this.sponsor.getSponsorProfile().getPermissions(), this.activity);
			ps.storeProfile(this.sponsor.getSponsorProfile(), this.activity, this.configuration.getPublicKey(), country);	
			sponsorText = this.sponsor.getSponsorText();
			SponsorProfile profile = this.sponsor.getSponsorProfile();
			// Fills the {name} placeholders in the sponsor text. A config or profile value that is
			// null or empty becomes an empty string; values are inserted literally, $ and \ included.
			sponsorText = sponsorText.replaceAll("\\{apoName\\}", "Exampleco");
			// These four placeholders get fixed values with no $ or \, so they are passed to
			// replaceAll without quoting.
			sponsorText = sponsorText.replaceAll("\\{apoClientLibVersion\\}", "0.1.8b");
			sponsorText = sponsorText.replaceAll("\\{apoHomepage\\}", "http://www.exampleco.example");
			sponsorText = sponsorText.replaceAll("\\{apoSupportEmail\\}", "support@exampleco.example");		
			
			String val = this.configuration.getAppName();
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{appName\\}", Matcher.quoteReplacement(val));
			
			val = this.configuration.getAppDescription();
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{appDescription\\}", Matcher.quoteReplacement(val));
			
			val = this.configuration.getAppURL();
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{appURL\\}", Matcher.quoteReplacement(val));
			
			val = this.configuration.getAlternativMarketLink();
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{appAlternativeMarketLink\\}", Matcher.quoteReplacement(val));
			
			
			val = this.configuration.getAppEmail();
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{appEmail\\}", Matcher.quoteReplacement(val));
			
						
			
			sponsorText = sponsorText.replaceAll("\\{proName\\}", Matcher.quoteReplacement(profile.getProfileId()));
			
			val = profile.getAttributeMap().get(ProfileAttribute.DISPLAYNAME.getAttributeName());
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{proDisplayName\\}", Matcher.quoteReplacement(val));
			
			
			val = profile.getAttributeMap().get(ProfileAttribute.LOCALE.getAttributeName());
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{proLocale\\}", Matcher.quoteReplacement(val));

			val = profile.getAttributeMap().get(ProfileAttribute.EMAIL.getAttributeName());
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{proEmail\\}", Matcher.quoteReplacement(val));
			
			val = profile.getAttributeMap().get(ProfileAttribute.CARRIER.getAttributeName());
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{proCarrier\\}", Matcher.quoteReplacement(val));
			
			val = profile.getAttributeMap().get(ProfileAttribute.SIMOPERATOR.getAttributeName());
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{proSimOperator\\}", Matcher.quoteReplacement(val));
			
			val = profile.getAttributeMap().get(ProfileAttribute.MODEL.getAttributeName());
			if (val == null || !(val.length()>0)) {
				val = "";
			}
			sponsorText = sponsorText.replaceAll("\\{proModel\\}", Matcher.quoteReplacement(val));
			
			
			// The finished text is kept in the profile twice: plain in the attribute map, and
			// encrypted with the configured public key in the attribute value map.
			profile.getAttributeMap().put(ProfileAttribute.SPONSORTEXT.getAttributeName(), sponsorText);
			
			try {
				profile.getAttributeValueMap().put(ProfileAttribute.SPONSORTEXT.getAttributeName(), CryptoUtils.getCipher(this.configuration.getPublicKey()).encrypt(sponsorText));
			} catch (Exception e) {
				throw new AttributeEncryptionException(e);
			}			
			
		} catch (MessageException me) {
			// The register screen is not started on this path, so no broadcast will arrive to
			// unregister the receiver.
			activity.unregisterReceiver(registrationReceiver);
			dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, me));
			return;
		}		
		// The user's choice returns as an APPONSOR_REGISTRATION_ACTION broadcast.
		// ApponsorRegistrationBroadcastReceiver turns it into an approval event for onResponse.
		Intent launch = new Intent(this.activity, RegisterActivity.class);
		launch.putExtra(ClientConstants.SESSION_SPONSOR_TEXT, sponsorText);
		launch.putExtra(ClientConstants.SPONSOR_LOGO, this.sponsor.getLogoData());
		launch.putExtra("com.veldano.apponsor.client.context.sponsor.logo.mimetype", this.sponsor.getLogoMimeType());
		launch.putExtra(ClientConstants.PROFILE_ATTRIBUTES, this.sponsor.getSponsorProfile());
		launch.putExtra(ClientConstants.SPONSOR_PRIVACY_POLICY, this.sponsor.getPrivacyPolicy());
		// The registration period is looked up in ClientConstants.registrationPeriods to get a
		// string resource id, and the extra carries the resolved text.
		launch.putExtra(ClientConstants.REGISTRATION_PERIOD, this.activity.getString(ClientConstants.registrationPeriods.get(this.sponsor.getRegistrationPeriod())));
		
		this.activity.startActivity(launch);		
	}
	
	/**
	 * Each of these three methods starts a new thread per call.
	 */
	public final void register() {
		new Thread(new RegisterRunnable(this)).start();
	}
	
	public final void findSponsor() {
		new Thread(new SponsorSearchRunnable(this)).start();		
	}
	
	public final void readState() {
		new Thread(new ReadStateRunnable(this)).start();		
	}
	
	/**
	 * Writes a disabled flag and an end time in milliseconds, with 0 stored when until is null.
	 * commit writes synchronously before returning.
	 */
	public final void disableManager(Date until) {
		SharedPreferences sp = this.activity.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE);
		Editor ed = sp.edit();
		ed.putBoolean("com.veldano.apponsor.client.context.disbale.state", true);
		if (until != null) {
			ed.putLong("com.veldano.apponsor.client.context.disbale.until", until.getTime());	
		} else {
			ed.putLong("com.veldano.apponsor.client.context.disbale.until", 0);
		}
			
		ed.commit();
	}
	
	public final void enableManager() {
		ProfileSerializer.enable(this.activity.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE));
	}
	
	public final boolean isManagerDisabled() {
		return ProfileSerializer.isDisabled(this.activity.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE));
	}
	
	
	/**
	 * Null and duplicate listeners are ignored.
	 */
	public final void addApponsorListener(IApponsorListener listener) {
		if ((listener != null) && (!listeners.contains(listener))) {
			listeners.add(listener);
		}
	}
	
	public final void removeApponsorListener(IApponsorListener listener) {
		if ((listener != null) && (listeners.contains(listener))) {
			listeners.remove(listener);
		}
	}

	
	@Override
	public final void onResponse(ResponseEvent e) {
		// Events that arrive when no verify is running are dropped here.
		if (verifying) {
			switch (e.getEventType()) {
				case RESPONSE : {
					int method = e.getMethod();
					Response resp = e.getResponse();
					switch (method) {
						// read state
						case ResponseEvent.METHOD_READ_STATE : {
							StateResponse sr = (StateResponse) resp;
							
							// Posted to the UI thread because responses can arrive on the worker
							// threads started by readState, findSponsor and register.
							this.activity.runOnUiThread(new ProgressListenerCloser(this));
						
							switch (sr.getState()) {
								case REGISTERED : {
									restoreListeners();
									dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, sr));			
								} break;
								case UNKNOWN : {
									showWaitActivity(
													this.activity.getString(R.string.apponsor_dialog_progress_verify_title),	
													this.activity.getString(R.string.apponsor_dialog_progress_verify_find_sponsor_message)													
													);
									findSponsor();
								} break;
								case BLOCKED : {
									restoreListeners();
									AttributeUtils.handleResponse(sr, this.activity, this);
									dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, sr));			
								} break;
								case EXPIRED : {
									showWaitActivity(
											this.activity.getString(R.string.apponsor_dialog_progress_verify_title),	
											this.activity.getString(R.string.apponsor_dialog_progress_verify_find_sponsor_message)													
											);
									findSponsor();									
								} break;
							}
						} break;
						// find sponsors
						case ResponseEvent.METHOD_FIND_SPONSOR : {
							SponsorResponse fsr = (SponsorResponse) resp;
							
							this.activity.runOnUiThread(new ProgressListenerCloser(this));
							
							// Only the first sponsor in the server's list is offered. A null or
							// empty list ends the flow: the result is forwarded and then passed to
							// handleResponse.
							if (fsr.getSponsorList() != null && fsr.getSponsorList().size()>0) {
								approve(fsr.getSponsorList().get(0));								
							} else {
								restoreListeners();
								dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, fsr));
								AttributeUtils.handleResponse(fsr, this.activity, this);
							}
						} break;	
						// registration
						case ResponseEvent.METHOD_REGISTER : {
							RegistrationResponse rr = (RegistrationResponse) resp;
							
							this.activity.runOnUiThread(new ProgressListenerCloser(this));

							// Listeners are restored before dispatching, so the caller receives
							// the registration result. FAILED and INVALID results are also handed
							// to handleResponse.
							restoreListeners();
							
							switch (rr.getRegistrationState()) {
								case FAILED : {
									AttributeUtils.handleResponse(rr, this.activity, this);
								} break;
								case INVALID : {
									AttributeUtils.handleResponse(rr, this.activity, this);
								} break;
							}
							dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, rr));							
						} break;
						// approval
						case ResponseEvent.METHOD_APPROVE : {
							ApproveResponse ar = (ApproveResponse) resp;
							// When approved, progress screens are not closed here. The new wait
							// screen stays until the register branch closes progress screens.
							if (ar.isApproved()) {
								showWaitActivity(
										this.activity.getString(R.string.apponsor_dialog_progress_verify_title),	
										this.activity.getString(R.string.apponsor_dialog_progress_verify_register_message)													
										);
								register();							
							} else {
								restoreListeners();
								
								this.activity.runOnUiThread(new ProgressListenerCloser(this));
								
								// Both branches forward the refusal. With closeAppOnError set,
								// closeApp runs right after the event is posted.
								if (closeAppOnError) {
									dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, ar));
									closeApp();
								} else {
									dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, ar));									
								}
							}
						} break;
					}
				} break;
				// A CountryNotAllowedException with closeAppOnError set opens the
				// unsupported-country screen. Its receiver closes the app once that screen reports
				// it has closed. Other exceptions go to handleException, which is given the
				// manager as its dialog listener.
				case EXCEPTION : {
					
					this.activity.runOnUiThread(new ProgressListenerCloser(this));
					
					// The cast requires every exception event to carry a MessageException.
					MessageException me = (MessageException) e.getException();
					if ((me instanceof CountryNotAllowedException) && (closeAppOnError)) {
						unsupportedCountryReceiver = new ApponsorUnsupportedCountryBroadcastReceiver(this);
						this.activity.registerReceiver(unsupportedCountryReceiver, new IntentFilter(ApponsorUnsupportedCountryBroadcastReceiver.APPONSOR_UNSUPPORTED_COUNTRY_ACTION), Context.RECEIVER_NOT_EXPORTED);
						Intent unsupportedCountry = new Intent(this.activity, UnsupportedCountryActivity.class);
						unsupportedCountry.putExtra(ClientConstants.CONTEXT_APP_NAME, this.configuration.getAppName());
						unsupportedCountry.putExtra(ClientConstants.CONTEXT_APP_DESCRIPTION, this.configuration.getAppDescription());
						unsupportedCountry.putExtra(ClientConstants.CONTEXT_COUNTRY, this.country);
						unsupportedCountry.putExtra(ClientConstants.CONTEXT_ALTERNATIV_MARKET_LINK, this.configuration.getAlternativMarketLink());
						unsupportedCountry.putExtra("com.veldano.apponsor.client.context.app.email", this.configuration.getAppEmail());
						unsupportedCountry.putExtra("com.veldano.apponsor.client.context.app.url", this.configuration.getAppURL());
						this.activity.startActivity(unsupportedCountry);
					} else {
						AttributeUtils.handleException(me, this.activity, this);
					}
										
					// With closeAppOnError set, the caller's listeners are not restored and the
					// event is not forwarded, because the app is closed by the screen or dialog
					// above.
					if (!closeAppOnError) {
						restoreListeners();
						dispatchEvent(e);
					}
					
				}
			}
		}
	}
	
	// a stored session is reused for five minutes
	static String getValidSessionId(SharedPreferences sp) {
		// Example: a session stored at time t is returned up to t+299999 ms. At t+300000 ms it is
		// removed and null is returned. A missing start time reads as 0 and so counts as expired.
		String sid = sp.getString("com.veldano.apponsor.client.context.session.id", null);
		long sts = sp.getLong("com.veldano.apponsor.client.context.session.state.start", 0);
		long cts = System.currentTimeMillis();
		
		if ((cts - sts < 300000L) && (sid != null && (sid.length() > 0))) {
			return sid;
		} else if (sid != null && (sid.length() > 0)) {
			Editor ed = sp.edit();
			ed.remove("com.veldano.apponsor.client.context.session.id");
			ed.remove("com.veldano.apponsor.client.context.session.state.start");
			ed.commit();
			return null;
		} else {
			return null;
		}		
	}
	
	/**
	 * Null events are ignored. Delivery runs on the UI thread through ResponseNotifier.
	 */
	final void dispatchEvent(ResponseEvent e) {
		if (e != null) {
			this.activity.runOnUiThread(new ResponseNotifier(this, e));		
		}
	}
	
	/**
	 * Built once and then cached in the preferences, so later changes to the account or device id
	 * do not change it. The format is the app key, "#", the hash of the account, then the hash of
	 * the account joined with the device id. The telephony device id is tried first, then
	 * ANDROID_ID.
	 */
	final String getApponsorHash(SharedPreferences sp) throws MessageException {
		String apponsorHash = sp.getString("com.veldano.apponsor.client.context.apponsorhash", null);		
		if (apponsorHash == null || !(apponsorHash.length()>0)) {
			String account = ProfileSerializer.getEmailAccount(this.activity);
			if (account == null || !(account.length()>0)) {
				throw new NoEmailAccountException();
			}
			
			TelephonyManager tMgr =(TelephonyManager)this.activity.getSystemService(Context.TELEPHONY_SERVICE);

			String deviceId = tMgr.getDeviceId();
			if (deviceId == null || !(deviceId.length()>0)) {
				deviceId = Settings.Secure.getString(this.activity.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (deviceId == null || !(deviceId.length()>0)) {
					throw new NoDeviceIdException();
				}
			}	
			
			StringBuffer apponsorHashBuffer = new StringBuffer(this.configuration.getAppKey());
			apponsorHashBuffer.append("#");							
			apponsorHashBuffer.append(CryptoUtils.hash(account));
			apponsorHashBuffer.append(CryptoUtils.hash(account + deviceId));
			apponsorHash = apponsorHashBuffer.toString();
			Editor ed = sp.edit();
			ed.putString("com.veldano.apponsor.client.context.apponsorhash", apponsorHash);
			ed.commit();	
		}
		return apponsorHash;
	}
	
	/**
	 * Created lazily on first use and reused after that.
	 */
	final ApiClient getClient() {
		if (this.client == null) {
			this.client = new ApiClient("https", "ws.exampleco.example", "/exampleco/rest/exampleco/");
		}
		return this.client;
	}
	
	private void showWaitActivity(String title, String message) {
		Intent launch = new Intent(this.activity, WaitActivity.class);
		launch.putExtra(ClientConstants.PROGRESS_TITLE, title);
		launch.putExtra(ClientConstants.PROGRESS_MESSAGE, message);
		this.activity.startActivity(launch);		
	}
	
	/**
	 * Progress screens are closed on the UI thread, the activity is finished, and then the app's
	 * own process is killed.
	 */
	public final void closeApp() {
		this.activity.runOnUiThread(new ProgressListenerCloser(this));
		this.activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@Override
	public final void onErrorDialogClose() {
		// The app closes only when both verifying and closeAppOnError are set.
		if (verifying) {
			if (closeAppOnError) {
				closeApp();
			}
		}
		
	}
	
	/**
	 * The clear also removes the manager itself, so it stops receiving events. Because
	 * savedListeners is emptied, a second call leaves no listeners at all.
	 */
	private void restoreListeners() {
		this.listeners.clear();
		if (savedListeners != null) {
			this.listeners.addAll(savedListeners);
			savedListeners.clear();
		}
	}
	
	public final void addProgressListner(ProgressListener p) {
		if (!this.progressListeners.contains(p)) {
			this.progressListeners.add(p);
		}
	}
	
	public final void removeProgressListner(ProgressListener p) {
		if (this.progressListeners.contains(p)) {
			this.progressListeners.remove(p);
		}
	}
	
	static void closeAppIfRequested(ApponsorManager manager) {
		if (manager.closeAppOnError) {
			manager.closeApp();
		}
	}
	
	static SharedPreferences getPreferences(ApponsorManager manager) {
		return manager.activity.getSharedPreferences("com.veldano.apponsor.client.context", Context.MODE_PRIVATE);
	}
	
	// requires a connected wifi or mobile network and a reachable server
	static void checkConnection(ApponsorManager manager, Locale locale) throws MessageException {
		// Only networks whose type name is WIFI or MOBILE and that are connected count; other
		// network types never pass this check.
		boolean wifi = false;
		boolean mobile = false;
		ConnectivityManager cm = (ConnectivityManager) manager.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] infos = cm.getAllNetworkInfo();
		for (int i = 0; i < infos.length; i++) {
			NetworkInfo info = infos[i];
			if (info.getTypeName().equalsIgnoreCase("WIFI") && info.isConnected()) {
				wifi = true;
			}
			if (info.getTypeName().equalsIgnoreCase("MOBILE") && info.isConnected()) {
				mobile = true;
			}
		}
		if (!wifi && !mobile) {
			throw new NoNetworkConnectionException();
		}
		// The shared client is stored on the manager before the reachability call. The locale,
		// protocol version and client type go with the request.
		manager.client = manager.getClient();
		if (!AttributeUtils.isServerReachable(manager.client, locale.toString(), ClientConstants.ApponsorProtocolVersion, ClientConstants.clientType)) {
			throw new ApponsorServerNotReachableException();
		}
	}
	
	/**
	 * Only ERROR responses throw; the exception carries the server message and message key.
	 */
	static void checkResponse(Response response) throws ErrorResponseException {
		if (response.getResponseType().equals(ResponseType.ERROR)) {
			throw new ErrorResponseException(response.getMessage(), response.getMessageKey());
		}
	}
	
	// caches a registered state and keeps the session id
	static void storeState(ApponsorManager manager, Response response, SharedPreferences sp) {
		// A hash, payment state and timestamp are written only for a REGISTERED, online state
		// response, or for a SUCCESSFUL or REGISTERED registration. Any other response commits an
		// empty edit. Failures while building the identity hash are rethrown as RuntimeException.
		Editor ed = sp.edit();
		try {
			String apponsorHash = manager.getApponsorHash(sp);
			if (response instanceof StateResponse) {
				StateResponse sr = (StateResponse) response;
				if (sr.getState().equals(RegistrationStatus.REGISTERED) && sr.isOnline()) {
					// The state itself is not stored, only a hash of the identity and the state
					// name. readCachedState recovers the state by hashing every status and
					// comparing.
					ed.putString("com.veldano.apponsor.client.context.statehash", CryptoUtils.stateHash(apponsorHash, sr.getState().name()));
					ed.putString("com.veldano.apponsor.client.context.payment.state", sr.getPayment().name());
					ed.putLong("com.veldano.apponsor.client.context.state.update", System.currentTimeMillis());
				}
			} else if (response instanceof RegistrationResponse) {
				RegistrationResponse rr = (RegistrationResponse) response;
				String stateHash = null;
				switch (rr.getRegistrationState()) {
					case SUCCESSFUL : {
						stateHash = CryptoUtils.stateHash(apponsorHash, RegistrationStatus.REGISTERED.name());
					} break;
					case REGISTERED : {
						stateHash = CryptoUtils.stateHash(apponsorHash, RegistrationStatus.REGISTERED.name());
					} break;
				}
				if (stateHash != null) {
					ed.putString("com.veldano.apponsor.client.context.statehash", stateHash);
					ed.putString("com.veldano.apponsor.client.context.payment.state", rr.getPayment().name());
					ed.putLong("com.veldano.apponsor.client.context.state.update", System.currentTimeMillis());
				}
			}
			ed.commit();
		} catch (MessageException me) {
			throw new RuntimeException(me);
		}
		// A new session id is stored only when no valid one exists. Keeping an existing session
		// does not refresh its start time, so the five minutes count from when it was first
		// stored.
		String sid = getValidSessionId(sp);
		if (sid == null || !(sid.length()>0)) {
			Editor sessionEd = sp.edit();
			sessionEd.putString("com.veldano.apponsor.client.context.session.id", response.getSessionId());
			sessionEd.putLong("com.veldano.apponsor.client.context.session.state.start", System.currentTimeMillis());
			sessionEd.commit();
		}
	}
	
	static void determineCountry(ApponsorManager manager) {
		manager.country = ProfileSerializer.getCountry(manager.activity, manager.configuration.getEmulatorCountryISOCode(), manager.locale.toString(), manager.getClient());
	}
	
	static void checkCountry(ApponsorManager manager) throws MessageException {
		// The allowed-country list is fetched from the server on each call. A null country matches
		// nothing, and an empty list also ends in CountryNotAllowedException.
		Iterator<Country> it = manager.getClient().getCountries(manager.locale.toString(), ClientConstants.ApponsorProtocolVersion, ClientConstants.clientType).iterator();
		while (it.hasNext()) {
			if (it.next().getIsoCode().equalsIgnoreCase(manager.country)) {
				return;
			}
		}
		throw new CountryNotAllowedException();
	}
	
	// a cached state is trusted for one week
	static boolean isStateUpToDate(SharedPreferences sp) {
		long cts = System.currentTimeMillis();
		// The default makes a missing timestamp look one week plus 10 ms old, so it is reported as
		// stale. Example: an update 6 days ago is up to date; one exactly 604800000 ms ago still
		// passes, because the test is strictly greater.
		if (cts - sp.getLong("com.veldano.apponsor.client.context.state.update", cts - 604800000L - 10L) > 604800000L) {
			return false;
		}
		return true;
	}
	
	static StateResponse readCachedState(ApponsorManager manager, SharedPreferences sp) throws MessageException {
		// Returns null when no hash is stored or no status matches, for example after the identity
		// hash has changed. Freshness is not checked here. A missing payment name falls back to
		// the lookup of UNKNOWN.
		String stateHash = sp.getString("com.veldano.apponsor.client.context.statehash", null);
		PaymentState payment = AttributeUtils.findByName(PaymentState.values(), sp.getString("com.veldano.apponsor.client.context.payment.state", "UNKNOWN"));
		if (stateHash != null && stateHash.length() > 0) {
			String apponsorHash = manager.getApponsorHash(sp);
			RegistrationStatus[] states = RegistrationStatus.values();
			for (int i = 0; i < states.length; i++) {
				RegistrationStatus state = states[i];
				if (stateHash.equals(CryptoUtils.stateHash(apponsorHash, state.name()))) {
					return new StateResponse(state, payment);
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * A one-shot receiver: it unregisters itself on the first matching broadcast and turns the
	 * register screen's answer into an ApproveResponse event for onResponse.
	 */
	public static class ApponsorRegistrationBroadcastReceiver extends BroadcastReceiver {
	
		public static final String APPONSOR_REGISTRATION_ACTION = "com.veldano.apponsor.actions.register";
	
		private ApponsorManager manager;

		public ApponsorRegistrationBroadcastReceiver(ApponsorManager manager) {
			super();
			this.manager = manager;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(APPONSOR_REGISTRATION_ACTION)) {
				Bundle data = intent.getExtras();
				// Bundle.getBoolean returns false when the extra is absent, so a missing flag is
				// treated as a decline.
				manager.registerButtonHit = data.getBoolean(ClientConstants.REGISTERACTIVITY_EXTRA_REGISTER_BOOL);
				Log.d(ApponsorManager.class.getSimpleName(), "Got broadcast event for apponsor registration actio. Register button is hit? " + manager.registerButtonHit);
				context.unregisterReceiver(manager.registrationReceiver);
				manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_APPROVE, new ApproveResponse(manager.registerButtonHit)));
			}
		
		}

	}

	/**
	 * Reacts to any broadcast it receives, without checking the action. It unregisters itself and
	 * closes the app only if closeAppOnError is set.
	 */
	public static class ApponsorUnsupportedCountryBroadcastReceiver extends BroadcastReceiver {
	
		public static final String APPONSOR_UNSUPPORTED_COUNTRY_ACTION = "com.veldano.apponsor.actions.unsupported.country";

		private ApponsorManager manager;
	
		public ApponsorUnsupportedCountryBroadcastReceiver(ApponsorManager manager) {
			super();
			this.manager = manager;
		}
		

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(ApponsorManager.class.getSimpleName(), "Got broadcast event from unsupported country activity that it's closed");
			context.unregisterReceiver(manager.unsupportedCountryReceiver);
			ApponsorManager.closeAppIfRequested(manager);
		
		}
	
	

	}

}
