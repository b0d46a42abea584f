/*
 * Checks ApponsorManager.approve against the service from StandInTestBase: a selected sponsor
 * leads to RegisterActivity being started with the filled sponsor text, period, logo and profile,
 * while a missing sponsor or permission is reported as an approval event without starting any
 * screen.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.veldano.apponsor.client.lib.exceptions.MissingPermissionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorSelectedException;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;

import org.junit.Test;

import standin.Phone;

public class ApproveTest extends StandInTestBase {

	@Test
	public void approveOpensTheRegisterScreenWithTheFilledSponsorText() throws Exception {
		ApponsorManager manager = init();
		Sponsor sponsor = findSponsor(manager);
		// The description holds $1 and a backslash, which are special in Java regex replacement
		// strings; the sponsor text must still contain them literally.
		manager.configuration.setAppDescription("the night sky at hand for $1 \\ month");
		manager.approve(sponsor);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
		String text = intent.getStringExtra(ClientConstants.SESSION_SPONSOR_TEXT);
		// No brace left means every placeholder in the sponsor text was filled.
		assertFalse(text, text.contains("{"));
		for (String expected : new String[] { "Star Map", "the night sky at hand for $1 \\ month", Phone.EMAIL, "Example Mobile", "Example SIM", "Alex", java.util.Locale.getDefault().getLanguage() + "_DE", "example-sponsor-profile" }) {
			assertTrue(expected, text.contains(expected));
		}
		assertEquals("one year", intent.getStringExtra(ClientConstants.REGISTRATION_PERIOD));
		assertArrayEquals(sponsor.getLogoData(), intent.getByteArrayExtra(ClientConstants.SPONSOR_LOGO));
		SponsorProfile profile = (SponsorProfile) intent.getSerializableExtra(ClientConstants.PROFILE_ATTRIBUTES);
		assertEquals(text, profile.getAttributeMap().get("sponsortext"));
		// Each encrypted attribute value must decrypt with the service's key back to its plain
		// value, which ties storeProfile's two maps together.
		for (Object name : profile.getAttributeMap().keySet()) {
			assertEquals(profile.getAttributeMap().get(name), service.decrypt((String) profile.getAttributeValueMap().get(name)));
		}
	}

	@Test
	public void approveReportsNoSponsorAndMissingPermissionAsApprovalEvents() throws Exception {
		ApponsorManager manager = init();
		manager.approve(null);
		ResponseEvent e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_APPROVE, e.getMethod());
		assertTrue(e.getException() instanceof NoSponsorSelectedException);
		Sponsor sponsor = findSponsor(manager);
		// The profile asks for READ_CONTACTS, which the test phone is not given, so approval has
		// to stop at the permission check.
		sponsor.setSponsorProfile(new SponsorProfile("p", new String[] { "email" }, new String[] { "android.permission.READ_CONTACTS" }));
		manager.approve(sponsor);
		e = awaitEvent();
		assertEquals(ResponseEvent.METHOD_APPROVE, e.getMethod());
		assertTrue(e.getException() instanceof MissingPermissionException);
		assertTrue(((MissingPermissionException) e.getException()).getResourceStringMessage(activity).contains("android.permission.READ_CONTACTS"));
		// Neither failure may start RegisterActivity.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
	}
}
