package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exception is thrown if Apponsor server gives an error message back to the client.
 */
public class ErrorResponseException extends MessageException {
    /**
     * Caller supplies message and key; without a matching resource, getResourceStringMessage
     * returns the message.
     */
    public ErrorResponseException(String message, String messageKey, Throwable e) {
        super(message, messageKey, e);
    }
    public ErrorResponseException(String message, String messageKey) {
        super(message, messageKey);
    }
}
