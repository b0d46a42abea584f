/*
 * Gathers device values for the sponsor service: the country, a search filter of carrier, SIM
 * operator and mail domain, and the attribute values of a sponsor profile, which storeProfile also
 * encrypts with the service's public key. getValue is the single place each ProfileAttribute is
 * read from the device and always returns a string, an empty one when the device gives nothing.
 * The static isDisabled and enable read and clear a disable flag with an optional end time in the
 * given SharedPreferences.
 */
package com.veldano.apponsor.client.lib.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import com.veldano.apponsor.client.lib.ClientConstants;
import com.veldano.apponsor.client.lib.exceptions.AttributeEncryptionException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;
import com.veldano.apponsor.client.lib.net.ApiClient;
import com.veldano.apponsor.client.lib.util.CryptoUtils;
import com.veldano.apponsor.client.lib.util.MapUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's values for the sponsor search and the sponsor's profile.
 */
public final class ProfileSerializer {

    /**
     * Preference keys for the flag and for its end time in milliseconds; enable removes both.
     */
    private static final String DISABLE_STATE = "com.veldano.apponsor.client.context.disbale.state";
    private static final String DISABLE_UNTIL = "com.veldano.apponsor.client.context.disbale.until";

    /**
     * The class holds no state, so one shared instance serves every caller.
     */
    private static final ProfileSerializer instance = new ProfileSerializer();

    private ProfileSerializer() {
    }

    public static ProfileSerializer getInstance() {
        return instance;
    }

    /**
     * The first account whose name is an email address, null when there is none.
     */
    public static String getEmailAccount(Activity activity) {
        // Accounts are checked in the order AccountManager returns them, and names that are not
        // email addresses, such as plain user names, are skipped.
        for (Account account : AccountManager.get(activity).getAccounts()) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }

    /**
     * Disabled while the state is set and its date, if any (0 is none), has not passed.
     */
    public static boolean isDisabled(SharedPreferences sp) {
        if (!sp.getBoolean(DISABLE_STATE, false)) {
            return false;
        }
        // With no stored end time the value is 0 and the disable lasts until enable is called; an
        // end one minute ahead keeps it disabled, one a second past ends it, though the flag
        // itself stays stored.
        long until = sp.getLong(DISABLE_UNTIL, 0);
        return until == 0 || System.currentTimeMillis() < until;
    }

    public static void enable(SharedPreferences sp) {
        Editor ed = sp.edit();
        ed.remove(DISABLE_STATE);
        ed.remove(DISABLE_UNTIL);
        ed.commit();
    }

    /**
     * The SIM's, then the network's country; without either (an emulator) the configured code,
     * else the service's lookup. Null when none gives one.
     */
    public static String getCountry(Activity activity, String emulatorCountryISOCode, String locale, ApiClient client) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm.getSimCountryIso();
        // isEmpty also treats a blank string as missing, so a SIM that reports only spaces falls
        // through to the network's country.
        if (isEmpty(country)) {
            country = tm.getNetworkCountryIso();
        }
        if (isEmpty(country)) {
            country = emulatorCountryISOCode;
        }
        // The service is asked only when the device and the configuration give nothing, and a
        // failed lookup ends as null instead of an exception.
        if (isEmpty(country)) {
            try {
                country = client.lookupCountry(locale, ClientConstants.ApponsorProtocolVersion, ClientConstants.clientType);
            } catch (MessageException e) {
                country = null;
            }
        }
        // The country is trimmed, so " de " is returned as "de".
        return isEmpty(country) ? null : country.trim();
    }

    /**
     * The sponsor search filter: one String[]{name, value} per ClientConstants.sponsorSearchFields.
     */
    public List serialize(Activity activity) {
        String email = getValue(ProfileAttribute.EMAIL, activity, null);
        String[] values = { getValue(ProfileAttribute.CARRIER, activity, null), getValue(ProfileAttribute.SIMOPERATOR, activity, null),
                email.substring(email.indexOf('@') + 1) };
        Map filter = new HashMap();
        // Names and values are paired by position, so ClientConstants.sponsorSearchFields must
        // list carrier, SIM operator and mail domain in that order and hold no more than three
        // names.
        for (int i = 0; i < ClientConstants.sponsorSearchFields.length; i++) {
            filter.put(ClientConstants.sponsorSearchFields[i], values[i]);
        }
        // Being built from a HashMap, the list's order of pairs is not fixed.
        return MapUtils.toList(filter);
    }

    /**
     * Fills each attribute the profile asks for with the device's value, in plain form in the
     * attribute map and encrypted with the public key in the attribute value map.
     */
    public void storeProfile(SponsorProfile profile, Activity activity, String publicKey, String country) throws MessageException {
        // An unusable public key stops the call before any attribute is touched, wrapped in
        // AttributeEncryptionException.
        CryptoUtils cipher;
        try {
            cipher = CryptoUtils.getCipher(publicKey);
        } catch (Exception e) {
            throw new AttributeEncryptionException(e);
        }
        // Only values of names already in the attribute map are replaced; a name ProfileAttribute
        // does not know is stored and encrypted as "".
        Iterator<String> it = profile.getAttributeMap().keySet().iterator();
        while (it.hasNext()) {
            String name = it.next();
            String value = getValue(ProfileAttribute.getByAttributeName(name), activity, country);
            profile.getAttributeMap().put(name, value);
            try {
                profile.getAttributeValueMap().put(name, cipher.encrypt(value));
            } catch (Exception e) {
                // An encryption failure ends the loop, leaving the attributes handled before it
                // already replaced.
                throw new AttributeEncryptionException(e);
            }
        }
    }

    private static String getValue(ProfileAttribute attribute, Activity activity, String country) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String value = null;
        if (attribute != null) {
            switch (attribute) {
                case DISPLAYNAME:
                    value = Settings.Global.getString(activity.getContentResolver(), Settings.Global.DEVICE_NAME);
                    break;
                case LOCALE:
                    // Builds language_COUNTRY from the default language: language "en" with
                    // country "de" gives "en_DE", and a null country gives just "en".
                    value = new Locale(Locale.getDefault().getLanguage(), country == null ? "" : country.toUpperCase()).toString();
                    break;
                case EMAIL:
                    value = getEmailAccount(activity);
                    break;
                case CARRIER:
                    value = tm.getNetworkOperatorName();
                    break;
                case SIMOPERATOR:
                    value = tm.getSimOperatorName();
                    break;
                case MODEL:
                    value = Build.MODEL;
                    break;
                default:
                    break;
            }
        }
        // Null from any source, an unknown attribute or an unhandled one such as SPONSORTEXT all
        // become "".
        return value == null ? "" : value;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
