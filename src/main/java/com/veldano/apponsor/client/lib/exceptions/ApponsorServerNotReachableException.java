/*
 * Signals that no Apponsor web service could be reached, carrying a fixed English message and the
 * resource key used for its localized text.
 */
package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exception is thrown if no Apponsor server can be reached.
 */
public class ApponsorServerNotReachableException extends MessageException {
    /**
     * Keeps the underlying failure as the cause.
     */
    public ApponsorServerNotReachableException(Throwable e) {
        super("There is no internetconnection or the apponsor webservices are not reachable.", "com.veldano.apponsor.exception.apponsor.server.not.reachable", e);
    }

    public ApponsorServerNotReachableException() {
        super("There is no internetconnection or the apponsor webservices are not reachable.", "com.veldano.apponsor.exception.apponsor.server.not.reachable");
    }
}
