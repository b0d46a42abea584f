/*
 * Background task that searches sponsors for the current user and reports one METHOD_FIND_SPONSOR
 * event. It resolves the country, checks the connection and country support, requires a session,
 * then sends the serialized device profile to the API client. A valid response is stored as state.
 * It is dispatched if it lists at least one sponsor; otherwise a no-sponsor exception is sent.
 */
package com.veldano.apponsor.client.lib;

import android.content.SharedPreferences;

import com.veldano.apponsor.client.lib.exceptions.ApponsorServiceNotAvailableException;
import com.veldano.apponsor.client.lib.exceptions.DoRequestException;
import com.veldano.apponsor.client.lib.exceptions.ErrorResponseException;
import com.veldano.apponsor.client.lib.exceptions.InvalidJSONResponseException;
import com.veldano.apponsor.client.lib.exceptions.MessageException;
import com.veldano.apponsor.client.lib.exceptions.NoActiveSessionException;
import com.veldano.apponsor.client.lib.exceptions.NoSponsorFoundException;
import com.veldano.apponsor.client.lib.messages.SponsorResponse;
import com.veldano.apponsor.client.lib.net.ApiClient;
import com.veldano.apponsor.client.lib.profile.ProfileSerializer;

/**
 * Searches a sponsor for registration.
 * 
 *
 */

final class SponsorSearchRunnable implements Runnable {
	
	private ApponsorManager manager;
	
	SponsorSearchRunnable(ApponsorManager manager) {
		this.manager = manager;
	}
	
    @Override
    public final void run() {
    	
    	final SharedPreferences pref = ApponsorManager.getPreferences(manager);
    	
    	// Country lookup, connection check and country check run in this order; the first
    	// MessageException ends the search.
    	try {
    		// try to get country
    		ApponsorManager.determineCountry(manager);
    		// The connection check runs after determineCountry and before checkCountry, inside the
    		// same try block.
    		ApponsorManager.checkConnection(manager, manager.locale);
    		ApponsorManager.checkCountry(manager);
    	} catch (MessageException e) {

    	   	manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, e));
    	   	return;
    	}
    	
    	// try to get a valid access token
		String sessionId = ApponsorManager.getValidSessionId(pref);
    	
		// Null and empty session ids both end the search with a no-session exception.
		if(sessionId == null || sessionId.length() <= 0) {
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, new NoActiveSessionException()));
    		return;
    	}
		
		final ApiClient client = manager.getClient();
		
        // The profile is serialized from manager.activity at request time, inside the findSponsor
        // call.
        final ProfileSerializer serializer = ProfileSerializer.getInstance();
		
        SponsorResponse sponsorResponse;
        
        try {
    	    // Sends manager.country along with the locale, protocol and platform versions, session
    	    // id and serialized profile.
    	    sponsorResponse = client.findSponsor(manager.locale.toString(), manager.country,
    	    		ClientConstants.ApponsorProtocolVersion, ClientConstants.androidVersion, sessionId, serializer.serialize(manager.activity));
		} catch (DoRequestException e) {

			// Transport failures are wrapped as service-not-available, while an invalid JSON
			// response is passed on unchanged.
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, new ApponsorServiceNotAvailableException(e)));
			return;
			
		} catch (InvalidJSONResponseException e) {
			
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, e));
			return;
		}
		
		try {
    		ApponsorManager.checkResponse(sponsorResponse);
    	} catch(ErrorResponseException e) {
    		manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, e));
    		return;
    	}
		
		// State is stored even when the sponsor list turns out to be empty or null.
		ApponsorManager.storeState(manager, sponsorResponse, pref);
		
		// A null list and an empty list are both reported as no sponsor found.
		if (sponsorResponse.getSponsorList() != null && sponsorResponse.getSponsorList().size() > 0) {
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, sponsorResponse));
		} else {
			manager.dispatchEvent(new ResponseEvent(ResponseEvent.METHOD_FIND_SPONSOR, new NoSponsorFoundException()));
		}
		
    }
	
}
