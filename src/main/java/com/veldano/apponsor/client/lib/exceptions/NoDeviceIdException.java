/*
 * Signals that no device id is available, which the message says is needed to match earlier
 * registrations; both constructors use one message and resource key.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class NoDeviceIdException extends MessageException {

    public NoDeviceIdException(Throwable e) {
        super("A device id is required to identify former registrations. It will be one way encrypted.", "com.veldano.apponsor.exception.no.device.id", e);
    }

    public NoDeviceIdException() {
        super("A device id is required to identify former registrations. It will be one way encrypted.", "com.veldano.apponsor.exception.no.device.id");
    }
}
