/*
 * Signals that no email address is available, which the message says is needed to match earlier
 * registrations; either constructor sets the same message and resource key.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class NoEmailAccountException extends MessageException {

    public NoEmailAccountException(Throwable e) {
        super("An email address is required to identify former registrations. It will be one way encrypted.", "com.veldano.apponsor.exception.no.email.account", e);
    }

    public NoEmailAccountException() {
        super("An email address is required to identify former registrations. It will be one way encrypted.", "com.veldano.apponsor.exception.no.email.account");
    }
}
