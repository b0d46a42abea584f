/*
 * Exercises ApponsorManager.init, readState and verify against the service from StandInTestBase,
 * and ApiClient directly. The tests cover init's order of checks, a state read online and then
 * answered from the cache, the offline and error-answer cases, bodies that are not JSON, plain
 * http, and the disable flag. events and awaitEvent are inherited from StandInTestBase.
 */
package com.veldano.apponsor.client.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;
import com.veldano.apponsor.client.lib.exceptions.ApponsorManagerNotInitializedException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.exceptions.MinimumPermissionsException;
import com.veldano.apponsor.client.lib.exceptions.MissingConfigurationAttributeException;
import com.veldano.apponsor.client.lib.exceptions.NoConfigurationException;
import com.veldano.apponsor.client.lib.exceptions.NoContextException;
import com.veldano.apponsor.client.lib.exceptions.UnknownOfflineStateException;
import com.veldano.apponsor.client.lib.messages.PaymentState;
import com.veldano.apponsor.client.lib.messages.RegistrationStatus;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.net.ApiClient;

import java.net.InetSocketAddress;
import java.util.Date;

import org.junit.Test;

import standin.Phone;

public class ReadStateTest extends StandInTestBase {

	/**
	 * init reports a failure as a RuntimeException with the real exception as its cause, and this
	 * returns that cause; fail throws an AssertionError, which the catch does not swallow, so a
	 * passing init fails the test.
	 */
	private static Throwable initFailure(Activity activity, ApponsorConfiguration configuration) {
		try {
			ApponsorManager.init(activity, configuration);
			fail("init passed");
			return null;
		} catch (RuntimeException e) {
			return e.getCause();
		}
	}

	@Test
	public void initChecksActivityConfigurationKeysAndPermissionsInOrder() {
		// The checks run in order: no activity, then no configuration, then absent keys, then
		// permissions.
		assertTrue(initFailure(null, null) instanceof NoContextException);
		assertTrue(initFailure(activity, null) instanceof NoConfigurationException);
		ApponsorConfiguration configuration = configuration();
		configuration.setAppKey("");
		configuration.setPublicKey(null);
		// Both keys are absent, yet only the app key is reported; the public key is reported once
		// the app key is set.
		Throwable missing = initFailure(activity, configuration);
		assertTrue(missing instanceof MissingConfigurationAttributeException);
		assertEquals("com.veldano.apponsor.exception.missing.configuration.attribute.appkey", ((MissingConfigurationAttributeException) missing).getMessageKey());
		configuration.setAppKey("app-key-1");
		missing = initFailure(activity, configuration);
		assertEquals("com.veldano.apponsor.exception.missing.configuration.attribute.publickey", ((MissingConfigurationAttributeException) missing).getMessageKey());
		// Denying GET_ACCOUNTS alone is enough to fail the minimum-permission check.
		shadowOf(app).denyPermissions("android.permission.GET_ACCOUNTS");
		assertTrue(initFailure(activity, configuration()) instanceof MinimumPermissionsException);
		// A failed init leaves no manager behind, so getInstance throws.
		try {
			ApponsorManager.getInstance();
			fail("no manager expected");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ApponsorManagerNotInitializedException);
		}
	}

	@Test
	public void readStateGetsTheServiceStateAndKeepsTheSession() {
		ApponsorManager manager = init();
		manager.readState();
		ResponseEvent e = awaitEvent();
		assertEquals(String.valueOf(e.getException()), EventType.RESPONSE, e.getEventType());
		assertEquals(ResponseEvent.METHOD_READ_STATE, e.getMethod());
		StateResponse state = (StateResponse) e.getResponse();
		assertEquals(RegistrationStatus.UNKNOWN, state.getState());
		assertEquals(PaymentState.NOTPAYED, state.getPayment());
		assertTrue(state.isOnline());
		// The session id from the answer is kept in the manager's preferences and still counts as
		// valid right after the read.
		assertEquals(state.getSessionId(), ApponsorManager.getValidSessionId(ApponsorManager.getPreferences(manager)));
	}

	@Test
	public void registeredStateIsCachedForAWeekAndAnsweredWithoutTheService() {
		// The service answers REGISTERED and PAYED for the first read.
		service.setState("REGISTERED", "PAYED");
		ApponsorManager manager = init();
		manager.readState();
		assertTrue(((StateResponse) awaitEvent().getResponse()).isOnline());
		// After reset the request count starts from zero, so the second answer, marked offline
		// with no request made, must come from the manager's cache.
		service.reset();
		manager.readState();
		StateResponse cached = (StateResponse) awaitEvent().getResponse();
		assertEquals(RegistrationStatus.REGISTERED, cached.getState());
		assertEquals(PaymentState.PAYED, cached.getPayment());
		assertFalse(cached.isOnline());
		assertEquals(0, service.requests());
	}

	@Test
	public void offlineWithNothingCachedGivesUnknownOfflineState() {
		ApponsorManager manager = init();
		// With the network off and nothing cached the manager sends no request and reports
		// UnknownOfflineStateException.
		Phone.setNetwork(app, false);
		manager.readState();
		assertTrue(awaitEvent().getException() instanceof UnknownOfflineStateException);
		assertEquals(0, service.requests());
	}

	@Test
	public void errorAnswerForAnUnknownSessionGivesErrorResponse() {
		ApponsorManager manager = init();
		// Stores a session id the service does not know, with its start time set to now, under the
		// manager's own preference keys.
		ApponsorManager.getPreferences(manager).edit()
				.putString("com.veldano.apponsor.client.context.session.id", "no-such-session")
				.putLong("com.veldano.apponsor.client.context.session.state.start", System.currentTimeMillis()).commit();
		manager.readState();
		ResponseEvent e = awaitEvent();
		assertTrue(e.getException() instanceof ErrorResponseException);
		// The service's error key arrives unchanged as the exception's message key.
		assertEquals("session.invalid", ((ErrorResponseException) e.getException()).getMessageKey());
	}

	@Test
	public void bodyThatIsNotJsonGivesInvalidJsonResponse() throws Exception {
		// Both an HTML page and an empty body must be rejected as invalid JSON rather than parsed.
		for (String body : new String[] { "<html>Service down</html>", "" }) {
			service.setBroken(body);
			try {
				new ApiClient("https", "ws.exampleco.example", "/exampleco/rest/exampleco/").readStateByHash("en", "0.1.8b", "Android-15", "hash");
				fail("parsed");
			} catch (InvalidJSONResponseException expected) {
			}
		}
	}

	@Test
	public void plainHttpClientCallsTheHttpPort() throws Exception {
		// Binds port 80 on the loopback address and answers every path with the two bytes "OK", so
		// the assertion holds only if the http client's request reaches this server.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("OK".getBytes());
			exchange.close();
		});
		server.start();
		try {
			assertEquals("OK", new ApiClient("http", "ws.exampleco.example", "/exampleco/rest/exampleco/").ping("en", "0.1.8b", "Android").getStatus());
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void verifyDoesNothingWhileTheManagerIsDisabled() throws Exception {
		ApponsorManager manager = init();
		// A null date disables the manager with no end.
		manager.disableManager(null);
		assertTrue(manager.isManagerDisabled());
		manager.verify(false);
		// The sleep and the idle of the main looper give any background work time to post its
		// events, so an empty list means verify really did nothing.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(events.isEmpty());
		assertEquals(0, service.requests());
		manager.enableManager();
		assertFalse(manager.isManagerDisabled());
		// A date one second past leaves the manager enabled and one a minute ahead disables it,
		// the same outcomes ProfileSerializer.isDisabled gives for such end times.
		manager.disableManager(new Date(System.currentTimeMillis() - 1000));
		assertFalse(manager.isManagerDisabled());
		manager.disableManager(new Date(System.currentTimeMillis() + 60000));
		assertTrue(manager.isManagerDisabled());
	}
}
