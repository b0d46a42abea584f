package com.veldano.apponsor.client.lib;

/**
 * Indicates what type of event was dispatched. It may be of type RESPONSE or EXCEPTION. 
 *
 */

public enum EventType {

	/**
	 * There is an valid (but may be unsuccessful) response.
	 */
	RESPONSE,
	/**
	 * There is an exception that does not allow you to continue with business logic.
	 */
	EXCEPTION;
}
