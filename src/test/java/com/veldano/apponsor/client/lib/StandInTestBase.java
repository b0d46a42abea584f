/*
 * Shared setup for the Robolectric tests: each test gets the one HTTPS service reset to its
 * defaults, a prepared phone, a plain activity and no manager until init. Tests then call manager
 * methods and take their results one by one with awaitEvent, which consumes the listener's events
 * in arrival order.
 */
package com.veldano.apponsor.client.lib;

import android.app.Activity;
import android.app.Application;

import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.Phone;
import standin.SponsorServiceStandIn;

/**
 * A phone with the app's activity, the stand-in service at its defaults and no manager yet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

	protected SponsorServiceStandIn service;
	protected Application app;
	protected Activity activity;
	/**
	 * A copy-on-write list, so awaitEvent can read it while another thread adds.
	 */
	protected final List<ResponseEvent> events = new CopyOnWriteArrayList<ResponseEvent>();
	protected final IApponsorListener listener = events::add;
	/**
	 * Index of the next event that awaitEvent has not handed out.
	 */
	private int awaited;

	@Before
	public void setUpPhone() throws Exception {
		service = SponsorServiceStandIn.start();
		// start gives the server already running in this JVM, so reset clears what the last test
		// set.
		service.reset();
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app, ClientConstants.requiredPermissions);
		// Clearing the singleton lets init build a fresh manager for every test.
		ReflectionHelpers.setStaticField(ApponsorManager.class, "instance", null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	protected ApponsorConfiguration configuration() {
		ApponsorConfiguration configuration = new ApponsorConfiguration();
		configuration.setAppKey("app-key-1");
		// The service's own key, so it can decrypt the profile data a registration sends.
		configuration.setPublicKey(service.publicKey());
		configuration.setAppName("Star Map");
		configuration.setAppDescription("the night sky at hand");
		configuration.setAppURL("http://starmap.example");
		configuration.setAlternativMarketLink("http://market.example/starmap");
		configuration.setAppEmail("stars@starmap.example");
		return configuration;
	}

	protected ApponsorManager init() {
		ApponsorManager.init(activity, configuration());
		ApponsorManager manager = ApponsorManager.getInstance();
		manager.addApponsorListener(listener);
		return manager;
	}

	/** Reads the state, which opens a session with the service. */
	protected void openSession(ApponsorManager manager) {
		manager.readState();
		awaitEvent();
	}

	/** The stand-in's sponsor, found through a session of its own. */
	protected Sponsor findSponsor(ApponsorManager manager) {
		openSession(manager);
		manager.findSponsor();
		return (Sponsor) ((SponsorResponse) awaitEvent().getResponse()).getSponsorList().get(0);
	}

	/** The next event the app's listener gets that no call here gave yet. */
	protected ResponseEvent awaitEvent() {
		Phone.runUntil(() -> events.size() > awaited);
		// Gives null when no new event came within 20 s. With two events and awaited at 1, it
		// returns the second and moves awaited to 2.
		return events.size() > awaited ? events.get(awaited++) : null;
	}
}
