/*
 * Background task that registers the user with the selected sponsor and reports the outcome as a
 * single METHOD_REGISTER event. It checks, in order, that the register button was hit, that a
 * sponsor is selected, that the connection works and that a session exists. It then calls the API
 * client, validates and stores the response, and maps FAILED and INVALID states to exceptions.
 * Each path that ends normally dispatches one event and returns.
 */
package com.veldano.apponsor.client.lib;

import android.content.SharedPreferences;

import com.veldano.apponsor.client.lib.exceptions.ApponsorServiceNotAvailableException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidRegistrationException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.NoActiveSessionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorSelectedException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationFailedException;
import com.veldano.apponsor.client.lib.exceptions.RegistrationNotApprovedException;
import com.veldano.apponsor.client.lib.messages.RegistrationResponse;
import com.veldano.apponsor.client.lib.net.ApiClient;

/**
 * Register a sponsor to a user. 
 *
 */

final class RegisterRunnable implements Runnable {
   
    private ApponsorManager manager;
    
    RegisterRunnable(ApponsorManager manager) {
    	this.manager = manager;
    }
    
    @Override
    public final void run() {
    	
    	final SharedPreferences pref = ApponsorManager.getPreferences(manager);
    	
    	// Approval comes from the manager's flag; without it, no network work is done.
    	if(!manager.registerButtonHit) {
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new RegistrationNotApprovedException()));
    		return;
    	}
    	
    	if(manager.sponsor == null) {
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new NoSponsorSelectedException()));
    		return;
    	}
    	
    	try {
    		
        	// A failed connection check is sent unchanged as the event's exception.
        	ApponsorManager.checkConnection(manager, manager.locale);
        } catch (MessageException e) {

           	// The checkConnection exception is dispatched as is, not wrapped.
           	manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, e));
           	return;
        }
    	
    	String sessionId = ApponsorManager.getValidSessionId(pref);
    	
    	// An empty session id is treated the same as a missing one.
    	if(sessionId == null || sessionId.length() <= 0) {
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new NoActiveSessionException()));
    		return;
    	}
    	
    	ApiClient client = manager.getClient();
    	
    	RegistrationResponse response;
    	
    	try {
        	// Sends the sponsor's id and its profile attribute map, together with the locale,
        	// protocol and platform versions, package name and session id.
        	response = client.register(
        		manager.locale.toString(), ClientConstants.ApponsorProtocolVersion, ClientConstants.androidVersion, manager.packageName,
        		sessionId, manager.sponsor.getSponsorId(), manager.sponsor.getSponsorProfile().getAttributeValueMap());
        }
        catch(DoRequestException e) {
        	// Transport failures are wrapped as service-not-available; other message exceptions
        	// pass through unchanged.
        	manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new ApponsorServiceNotAvailableException(e)));
        	return;
        }
        catch(MessageException e) {
        	manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, e));
        	return;
        }
    	
    	try {
    		ApponsorManager.checkResponse(response);
    	}
    	catch(ErrorResponseException e) {
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, e));
    		return;
    	}
    	
    	// State is stored before the registration state is examined, so FAILED and INVALID
    	// responses are stored as well.
    	ApponsorManager.storeState(manager, response, pref);
    	
        // The response's message and key travel inside the exception. States not listed fall
        // through to the plain response event below.
        switch (response.getRegistrationState()) {
    	    case FAILED:
    		    manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new RegistrationFailedException(response.getMessage(), response.getMessageKey())));
    		    return;
    	    case INVALID:
    		    manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, new InvalidRegistrationException(response.getMessage(), response.getMessageKey())));
    		    return;
        }
        
    	manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_REGISTER, response));
    }
    
}
