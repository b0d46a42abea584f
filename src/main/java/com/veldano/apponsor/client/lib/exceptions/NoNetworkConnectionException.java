/*
 * Signals that the app has no network connection, with a fixed default message and a resource key
 * for its localized text.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class NoNetworkConnectionException extends MessageException {
    public NoNetworkConnectionException(Throwable e) {
        super("The app does not have a notwerk connection", "com.veldano.apponsor.exception.no.network.connection", e);
    }

    public NoNetworkConnectionException() {
        super("The app does not have a notwerk connection", "com.veldano.apponsor.exception.no.network.connection");
    }
}
