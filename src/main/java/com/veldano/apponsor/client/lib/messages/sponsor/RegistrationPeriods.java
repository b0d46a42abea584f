/*
 * Maps the registrationPeriod codes UNLIMITED and ONE_YEAR to string resource ids for their
 * labels.
 */
package com.veldano.apponsor.client.lib.messages.sponsor;

import com.veldano.apponsor.client.lib.R;

import java.util.HashMap;

public final class RegistrationPeriods extends HashMap<String, Integer> {

    public RegistrationPeriods() {

        this.put("UNLIMITED", R.string.apponsor_registration_period_unlimited);
        this.put("ONE_YEAR", R.string.apponsor_registration_period_one_year);
    }
}
