/*
 * Callback for the manager's events; ExampleActivity registers one through addApponsorListener.
 */
package com.veldano.apponsor.client.lib;

/**
 * Gets every event the manager dispatches, on the UI thread.
 *
 */

public interface IApponsorListener {

	public void onResponse(ResponseEvent e);
}
