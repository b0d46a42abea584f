/*
 * Signals that the device is offline and no locally stored registration state is available, with a
 * fixed message and resource key.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class UnknownOfflineStateException extends MessageException {

    public UnknownOfflineStateException(Throwable e) {
        super("You are offline and has no locale registration state.", "com.veldano.apponsor.exception.unknown.offline.state", e);
    }

    public UnknownOfflineStateException() {
        super("You are offline and has no locale registration state.", "com.veldano.apponsor.exception.unknown.offline.state");
    }
}
