package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptions is throwen if an excxeption occured during a registration process
 */
public class RegistrationFailedException extends MessageException {


    /**
     * Caller chooses message and key so different registration failures can report their own text.
     */
    public RegistrationFailedException(String message, String messageKey, Throwable e) {
        super(message, messageKey, e);
    }

    public RegistrationFailedException(String message, String messageKey) {
        super(message, messageKey);
    }
}
