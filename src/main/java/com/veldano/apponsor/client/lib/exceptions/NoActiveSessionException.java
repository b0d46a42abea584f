/*
 * Thrown when an operation needs an active session and none exists; both constructors share one
 * message and localization key.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class NoActiveSessionException extends MessageException {


    public NoActiveSessionException(Throwable e) {
        super("You need an active session.", "com.veldano.apponsor.exception.not.active.session", e);
    }

    public NoActiveSessionException() {
        super("You need an active session.", "com.veldano.apponsor.exception.not.active.session");
    }
}
