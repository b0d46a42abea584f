package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptions is thrown if an invalid registration is detected.
 *
 */
public class InvalidRegistrationException extends MessageException {
    /**
     * Message and key come from the caller, so each detection can localize differently.
     */
    public InvalidRegistrationException(String message, String messageKey, Throwable e) {
        super(message, messageKey, e);
    }

    public InvalidRegistrationException(String message, String messageKey) {
        super(message, messageKey);
    }
}
