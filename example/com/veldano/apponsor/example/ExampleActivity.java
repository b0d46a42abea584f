/*
 * Sets up the library when the screen is created and prints every event it dispatches. onCreate
 * fills an ApponsorConfiguration, hands it to ApponsorManager.init, registers itself as listener
 * and only then calls verify, so the events that verify produces already reach onResponse.
 */
package com.veldano.apponsor.example;

import android.app.Activity;
import android.os.Bundle;

import com.veldano.apponsor.client.lib.ApponsorManager;
import com.veldano.apponsor.client.lib.EventType;
import com.veldano.apponsor.client.lib.IApponsorListener;
import com.veldano.apponsor.client.lib.ResponseEvent;
import com.veldano.apponsor.client.lib.conf.ApponsorConfiguration;

/**
 * An app that uses the library: it inits the manager, listens and verifies at start.
 */
public class ExampleActivity extends Activity implements IApponsorListener {

	/** The service's public key, as the app's installer hands it on. */
	public static final String PUBLIC_KEY = "com.veldano.apponsor.example.public.key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApponsorConfiguration configuration = new ApponsorConfiguration();
		configuration.setAppKey("example-app-key");
		// The extra named by PUBLIC_KEY carries the service's key; without it the public key stays
		// null and init fails with a missing public key attribute, as ReadStateTest shows.
		configuration.setPublicKey(getIntent().getStringExtra(PUBLIC_KEY));
		configuration.setAppName("Star Map");
		configuration.setAppDescription("the night sky at hand");
		configuration.setAppURL("http://starmap.example");
		configuration.setAppEmail("stars@starmap.example");
		configuration.setAlternativMarketLink("http://market.example/starmap");
		ApponsorManager.init(this, configuration);
		ApponsorManager.getInstance().addApponsorListener(this);
		ApponsorManager.getInstance().verify(false);
	}

	@Override
	public void onResponse(ResponseEvent e) {
		// A RESPONSE event carries a response and any other event an exception, so the message is
		// taken from whichever one the type says is present.
		String message = e.getEventType() == EventType.RESPONSE ? e.getResponse().getMessage() : e.getException().getMessage();
		System.out.println("event: method " + e.getMethod() + ", " + e.getEventType() + ": " + message);
	}
}
