/*
 * Runs the example end to end under Robolectric: it starts the service through
 * SponsorServiceStandIn, grants the phone the library's required permissions, launches
 * ExampleActivity with the service's public key and then follows the screens the library starts.
 * Each started screen is opened through Phone.openStarted and its visible texts are printed, and
 * the loop stops at RegisterActivity or when no further screen starts.
 */
package com.veldano.apponsor.example;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.ClientConstants;
import com.veldano.apponsor.client.lib.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Phone;
import standin.SponsorServiceStandIn;

/**
 * The Android host for the example: starts the stand-in service, sets the phone up, launches the
 * example app and opens each screen the library starts, printing its texts, until the register
 * screen waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

	@Test
	public void run() throws Exception {
		SponsorServiceStandIn service = SponsorServiceStandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		// Granting ClientConstants.requiredPermissions first lets init's permission check pass;
		// with GET_ACCOUNTS denied init fails, as ReadStateTest shows.
		Phone.setUp(app, ClientConstants.requiredPermissions);
		Robolectric.buildActivity(ExampleActivity.class, new Intent(app, ExampleActivity.class)
				.putExtra(ExampleActivity.PUBLIC_KEY, service.publicKey())).setup();
		Activity screen = null;
		// screen starts as null, so the loop always runs at least once.
		while (!(screen instanceof RegisterActivity)) {
			// A one-element array lets the lambda below hand the opened controller back, since a
			// lambda cannot assign a local variable.
			ActivityController<?>[] opened = new ActivityController[1];
			// runUntil keeps calling open until it returns a controller; false means no further
			// screen was started.
			if (!Phone.runUntil(() -> (opened[0] = open(app)) != null)) {
				System.out.println("No further screen.");
				return;
			}
			screen = (Activity) opened[0].get();
			System.out.println("== Screen: " + screen.getClass().getSimpleName());
			print(screen.getWindow().getDecorView());
		}
		System.out.println("The register screen waits for the user.");
	}

	/**
	 * Rethrows any failure of Phone.openStarted unchecked, so it can be called inside the runUntil
	 * condition.
	 */
	private static ActivityController<?> open(Application app) {
		try {
			return Phone.openStarted(app);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Walks the view tree depth first; an invisible view is skipped together with its whole
	 * subtree, empty texts are left out and button labels are shown in brackets.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String kind = view instanceof android.widget.Button ? "[" + ((TextView) view).getText() + "]" : ((TextView) view).getText().toString();
			System.out.println("  " + kind);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
