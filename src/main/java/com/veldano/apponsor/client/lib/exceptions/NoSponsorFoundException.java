/*
 * Signals that no sponsor was found for the app, carrying a fixed default message and the resource
 * key for localization.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class NoSponsorFoundException extends MessageException {

    public NoSponsorFoundException(Throwable e) {
        super("No sponsor found for this app. Pleas try again later.", "com.veldano.apponsor.exception.not.sponsor.found", e);
    }

    public NoSponsorFoundException() {
        super("No sponsor found for this app. Pleas try again later.", "com.veldano.apponsor.exception.not.sponsor.found");
    }
}
