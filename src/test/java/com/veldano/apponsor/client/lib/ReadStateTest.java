package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.veldano.apponsor.client.lib.messages.RegistrationStatus;
import com.veldano.apponsor.client.lib.messages.StateResponse;

import org.junit.Test;

public class ReadStateTest extends StandInTestBase {

	@Test
	public void readStateGetsTheServiceStateAndKeepsTheSession() {
		ApponsorManager manager = init();
		manager.readState();
		ResponseEvent e = awaitEvent();
		assertNotNull(e);
		assertEquals(String.valueOf(e.getException()), EventType.RESPONSE, e.getEventType());
		assertEquals(ResponseEvent.METHOD_READ_STATE, e.getMethod());
		StateResponse state = (StateResponse) e.getResponse();
		assertEquals(RegistrationStatus.UNKNOWN, state.getState());
		assertTrue(state.isOnline());
		assertEquals(state.getSessionId(), ApponsorManager.getValidSessionId(ApponsorManager.getPreferences(manager)));
	}
}
