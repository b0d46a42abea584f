package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptin is thrown if an exception occured during a Apponsor server request.
 */
public class DoRequestException extends MessageException {
    /**
     * Wraps the failure from the server request so callers keep its stack trace through getCause.
     */
    public DoRequestException(Throwable e) {
        super("Could not make a server request, to the apponsor server.", "com.veldano.apponsor.exception.do.request", e);
    }

    public DoRequestException() {
        super("Could not make a server request, to the apponsor server.", "com.veldano.apponsor.exception.do.request");
    }
}
