/*
 * Signals that the Apponsor web services are unavailable or overloaded, with a fixed default
 * message and a resource key for localization.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class ApponsorServiceNotAvailableException extends MessageException {

    /**
     * Passes the triggering failure on as the cause.
     */
    public ApponsorServiceNotAvailableException(Throwable e) {
        super("The apponsor webservices seam not available or are to busy. Pleasy try again later.", "com.veldano.apponsor.exception.apponsor.service.not.available", e);
    }

    public ApponsorServiceNotAvailableException() {
        super("The apponsor webservices seam not available or are to busy. Pleasy try again later.", "com.veldano.apponsor.exception.apponsor.service.not.available");
    }
}
