/*
 * Thrown when registration is attempted without a selected sponsor; both constructors use the same
 * message and localization key.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class NoSponsorSelectedException extends MessageException {

    public NoSponsorSelectedException(Throwable e) {
        super("No sponsor selected for registration.", "com.veldano.apponsor.exception.no.sponsor.selected", e);
    }

    public NoSponsorSelectedException() {
        super("No sponsor selected for registration.", "com.veldano.apponsor.exception.no.sponsor.selected");
    }
}
