/*
 * Checks how findSponsor and country detection behave against the service's answers, with each
 * failure arriving as an exception on the listener event. A session is opened first through
 * readState, except in the test that checks what happens without one.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.veldano.apponsor.client.lib.exceptions.CountryNotAllowedException;
import com.veldano.apponsor.client.lib.exceptions.NoActiveSessionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorFoundException;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SponsorSearchTest extends StandInTestBase {

	@Test
	public void findSponsorGivesTheServiceSponsorsForTheDeviceCountry() {
		ApponsorManager manager = init();
		openSession(manager);
		manager.findSponsor();
		ResponseEvent e = awaitEvent();
		assertEquals(String.valueOf(e.getException()), ResponseEvent.METHOD_FIND_SPONSOR, e.getMethod());
		Sponsor sponsor = (Sponsor) ((SponsorResponse) e.getResponse()).getSponsorList().get(0);
		// These values come from the sponsor file the service reads on every findSponsor call.
		assertEquals(Long.valueOf(4711), sponsor.getSponsorId());
		assertEquals("ONE_YEAR", sponsor.getRegistrationPeriod());
		assertEquals("example-sponsor-profile", sponsor.getSponsorProfile().getProfileId());
		// The country is the SIM's, which Phone.setUp sets to de.
		assertEquals("de", manager.country);
	}

	@Test
	public void countryComesFromSimThenEmulatorCodeThenService() {
		ApponsorManager manager = init();
		// With the SIM country emptied, the emulator code from the configuration comes next, and
		// once that is null, the service's lookupCountry answer.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("");
		manager.configuration.setEmulatorCountryISOCode("AT");
		ApponsorManager.determineCountry(manager);
		assertEquals("AT", manager.country);
		manager.configuration.setEmulatorCountryISOCode(null);
		service.setLookupCountry("CH");
		ApponsorManager.determineCountry(manager);
		assertEquals("CH", manager.country);
	}

	@Test
	public void countryOutsideTheServiceListIsNotAllowed() {
		ApponsorManager manager = init();
		openSession(manager);
		// The device is still de, which is not among FR and IT.
		service.setCountries("FR", "IT");
		manager.findSponsor();
		assertTrue(awaitEvent().getException() instanceof CountryNotAllowedException);
	}

	@Test
	public void emptySponsorListGivesNoSponsorFound() throws Exception {
		ApponsorManager manager = init();
		openSession(manager);
		// The service then leaves sponsorList out of its answer and sends sponsor.response.none.
		service.setSponsors(false);
		manager.findSponsor();
		assertTrue(awaitEvent().getException() instanceof NoSponsorFoundException);
		JSONObject answer = new JSONObject().put("sessionId", "s").put("responseType", "DATA").put("messageKey", "k").put("message", "m");
		// A list that is present but empty parses to an empty list, not to an error.
		assertTrue(new SponsorResponse(answer.put("sponsorList", new JSONArray())).getSponsorList().isEmpty());
	}

	@Test
	public void searchWithoutSessionGivesNoActiveSession() {
		ApponsorManager manager = init();
		// There is no readState first, so there is no session to search with.
		manager.findSponsor();
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_FIND_SPONSOR, e.getMethod());
		assertTrue(e.getException() instanceof NoActiveSessionException);
	}
}
