package com.veldano.apponsor.client.lib;

import com.veldano.apponsor.client.lib.messages.Response;

/**
 * The ResponseEvent class gives information about what method was called
 * with which response.
 *
 */


public class ResponseEvent {

	/**
	 * Values for the method field; METHOD_UNDEFINED marks an event built without a method.
	 */
	public static final int METHOD_UNDEFINED = -1;
	public static final int METHOD_READ_STATE = 0;
	public static final int METHOD_FIND_SPONSOR = 1;
	public static final int METHOD_APPROVE = 2;
	public static final int METHOD_REGISTER = 3;
	
	private EventType eventType;
	/**
	 * Denotes the method which was called. Constants are declared of type ResponseEvent. 
	 */
	private int method = METHOD_UNDEFINED;
	
	/**
	 * A response which was triggered by a call of a manager method.
	 */
	private Response response;
	
	/**
	 * If an error occurred because of an service call exception
	 * or an other runtime exception an exception is set. 
	 */
	private Exception exception;
	
	
	/**
	 * Leaves eventType null and method METHOD_UNDEFINED until the setters are called.
	 */
	public ResponseEvent() {

	}
	
	/**
	 * A response event has a null exception, and an exception event has a null response. Branch on
	 * getEventType before reading either.
	 */
	public ResponseEvent(int method, Response response) {
		this.eventType = EventType.RESPONSE;
		this.method = method;
		this.response = response;
	}
	
	public ResponseEvent(int method, Exception exception) {
		this.eventType = EventType.EXCEPTION;
		this.method = method;
		this.exception = exception;
	}
	
	/**
	 * Indicates what type of event was dispatched. It may be of type RESPONSE or EXCEPTION.
	 * @see EventType
	 * @return the event type
	 */
	public EventType getEventType() {
		return eventType;
	}
	
	public void setEventType(EventType eventType) {
		this.eventType = eventType;
	}
	
	public int getMethod() {
		return method;
	}
	
	public void setMethod(int method) {
		this.method = method;
	}
	
	public Response getResponse() {
		return response;
	}
	
	public void setResponse(Response response) {
		this.response = response;
	}
	
	public Exception getException() {
		return exception;
	}
	
	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	
}
