package com.veldano.apponsor.client.lib;

import android.content.SharedPreferences;

import com.veldano.apponsor.client.lib.exceptions.ApponsorServiceNotAvailableException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.UnknownOfflineStateException;
import com.veldano.apponsor.client.lib.messages.StateResponse;
import com.veldano.apponsor.client.lib.net.ApiClient;

/**
 * Reads the state from the service, or an offline state if the service
 * must not be called.
 *
 */

final class ReadStateRunnable implements Runnable {

	private ApponsorManager manager;
	
	ReadStateRunnable(ApponsorManager manager) {
		this.manager = manager;
	}
	
	@Override
	public final void run() {
		
		final SharedPreferences pref = ApponsorManager.getPreferences(manager);
		
		// Dezide whether it is ok to call service or to send offline response.
		if(ApponsorManager.isStateUpToDate(pref)) {
			
			StateResponse response;
			try {
			    response = ApponsorManager.readCachedState(manager, pref);
			}
			catch(MessageException e) {
				manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, e));
				return;
			}
			
			// Maybe we have an offline response.
			if(response != null) {
				manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, response));
				return;
			}
			
			// Send error response with unknown offline state.
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, new UnknownOfflineStateException()));
			return;
		}
		
		
		try {
			// A failed connection check falls back to the offline state in the same way, and the
			// check's own exception is not dispatched.
			ApponsorManager.checkConnection(manager, manager.locale);
		}
		catch(MessageException e) {
			// Maybe we have at least an offline response.
			StateResponse response;
			try {
			    response = ApponsorManager.readCachedState(manager, pref);
			}
			catch(MessageException ex) {
				manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, ex));
				return;
			}
			
			// Either an specific exception if no offline response available or
			// the offline response itself.
			if(response != null) {
				manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, response));
			}
			else {
				manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, new UnknownOfflineStateException()));
			}
			
			return;
		}
		
		// Get the sessionId or hash.
    	final String sessionId = ApponsorManager.getValidSessionId(pref);
    	final ApiClient client = manager.getClient();
    	
		StateResponse response;
    	
    	try {
    		
			// A non-empty session id reads state by session; otherwise the stored hash is used.
			if(sessionId != null && sessionId.length() > 0) {
				response = client.readStateBySession(manager.locale.toString(), ClientConstants.ApponsorProtocolVersion, ClientConstants.androidVersion, sessionId);
			}
			else {
			    response = client.readStateByHash(manager.locale.toString(), ClientConstants.ApponsorProtocolVersion, ClientConstants.androidVersion, manager.getApponsorHash(pref));
			}
		}
		catch(DoRequestException e) {
			
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, new ApponsorServiceNotAvailableException(e)));
			return;
		}
		catch(MessageException e) {
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, e));
			return;
		}
    	
    	try {
    		ApponsorManager.checkResponse(response);
    	}
    	catch(ErrorResponseException e) {
    		
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, e));
    		return;
    	}
    	
    	// Attributes are saved only after checkResponse passes.
    	ApponsorManager.storeState(manager, response, pref);
    	manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_READ_STATE, response));
	}

}
