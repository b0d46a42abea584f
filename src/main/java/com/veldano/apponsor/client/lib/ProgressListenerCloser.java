/*
 * Runnable that calls close on each progress listener registered with the manager, for example a
 * WaitActivity, which then unregisters and finishes.
 */
package com.veldano.apponsor.client.lib;

import com.veldano.apponsor.client.lib.ApponsorManager.ProgressListener;

/**
 * Notifies progress listeners, i.e. closes them. 
 *
 */

final class ProgressListenerCloser implements Runnable {

	private ApponsorManager manager;
	
	ProgressListenerCloser(ApponsorManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		
		// Listeners are closed in the list's iteration order.
		for(ProgressListener pl : manager.progressListeners) {
			pl.close();
		}
	}
	
}
