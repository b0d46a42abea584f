/*
 * Runnable that delivers one fixed ResponseEvent to each listener on the manager, in list order.
 */
package com.veldano.apponsor.client.lib;

/**
 * Passes a response event to all registered listeners. 
 *
 */

final class ResponseNotifier implements Runnable {
	
	private ApponsorManager manager;
	private final ResponseEvent event;
	
	ResponseNotifier(ApponsorManager manager, ResponseEvent event) {
		this.manager = manager;
		this.event = event;
	}

	@Override
	public final void run() {
		
    	// A listener that throws stops delivery to the listeners after it in the list.
    	for(IApponsorListener responseListener : manager.listeners) {
    		
    		responseListener.onResponse(event);
    	}
	}
	
}
