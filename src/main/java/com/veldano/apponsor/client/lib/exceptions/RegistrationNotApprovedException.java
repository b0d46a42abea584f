/*
 * Signals that a registration went ahead without user approval, with a fixed default message and
 * resource key; the cause-taking constructor also chains the underlying failure.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class RegistrationNotApprovedException extends MessageException {

    public RegistrationNotApprovedException(Throwable e) {
        super("Registration is not approved! Please get user approval first", "com.veldano.apponsor.exception.registration.not.approved", e);
    }

    public RegistrationNotApprovedException() {
        super("Registration is not approved! Please get user approval first", "com.veldano.apponsor.exception.registration.not.approved");
    }
}
