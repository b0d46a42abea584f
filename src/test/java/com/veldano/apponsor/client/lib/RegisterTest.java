/*
 * Drives ApponsorManager.register against SponsorServiceStandIn and checks the event each call
 * hands the test listener. approvedManager sets the manager's sponsor, stored profile and button
 * flag directly, and opens a session through findSponsor, so register has what it needs. Each test
 * then picks the service's answer with setRegistration.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veldano.apponsor.client.lib.exceptions.InvalidRegistrationException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationFailedException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationNotApprovedException;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.messages.RegistrationResult;
import com.veldano.apponsor.client.lib.messages.RegistrationStatus;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.profile.ProfileSerializer;

import org.junit.Test;

import standin.Phone;

public class RegisterTest extends StandInTestBase {

	/** A manager whose user approved the stand-in's sponsor, with the device's profile. */
	private ApponsorManager approvedManager() throws Exception {
		ApponsorManager manager = init();
		manager.sponsor = findSponsor(manager);
		ProfileSerializer.getInstance().storeProfile(manager.sponsor.getSponsorProfile(), activity, service.publicKey(), manager.country);
		manager.registerButtonHit = true;
		return manager;
	}

	@Test
	public void registerWithoutApprovalSendsNothing() {
		ApponsorManager manager = init();
		manager.register();
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_REGISTER, e.getMethod());
		assertTrue(e.getException() instanceof RegistrationNotApprovedException);
		// requests counts every HTTP exchange since the reset in setUp, so zero means register
		// made no call at all.
		assertEquals(0, service.requests());
	}

	@Test
	public void unpaidRegistrationFails() throws Exception {
		ApponsorManager manager = approvedManager();
		manager.register();
		ResponseEvent e = awaitEvent();
		assertTrue(String.valueOf(e.getException()), e.getException() instanceof RegistrationFailedException);
		// The service's default answer is FAILED, so its message key is registration.response.
		// followed by failed in lower case.
		assertEquals("registration.response.failed", ((RegistrationFailedException) e.getException()).getMessageKey());
	}

	@Test
	public void successfulRegistrationIsCachedAsRegistered() throws Exception {
		ApponsorManager manager = approvedManager();
		service.setRegistration("SUCCESSFUL", "PAYED");
		manager.register();
		ResponseEvent e = awaitEvent();
		assertEquals(String.valueOf(e.getException()), RegistrationResult.SUCCESSFUL, ((RegistrationResponse) e.getResponse()).getRegistrationState());
		// profileData holds what the service decrypted from the last register call, so this checks
		// that every attribute arrived intact.
		assertEquals(manager.sponsor.getSponsorProfile().getAttributeMap(), service.profileData());
		assertEquals(Phone.EMAIL, service.profileData().get("email"));
		// With the network down and the service still set to answer UNKNOWN for state, REGISTERED
		// can only come from what the manager kept from the registration.
		Phone.setNetwork(app, false);
		manager.readState();
		StateResponse state = (StateResponse) awaitEvent().getResponse();
		assertEquals(RegistrationStatus.REGISTERED, state.getState());
		assertFalse(state.isOnline());
	}

	@Test
	public void invalidRegistrationGivesInvalidRegistration() throws Exception {
		ApponsorManager manager = approvedManager();
		// Unlike the default FAILED, an INVALID result gives its own exception type.
		service.setRegistration("INVALID", "NOTPAYED");
		manager.register();
		assertTrue(awaitEvent().getException() instanceof InvalidRegistrationException);
	}
}
