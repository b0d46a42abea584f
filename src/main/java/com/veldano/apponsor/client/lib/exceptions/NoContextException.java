package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptin is thrown if the context object is missing
 *
 */
public class NoContextException  extends MessageException {
    /**
     * Without a context, getResourceStringMessage cannot localize, so only getMessage gives this
     * text.
     */
    public NoContextException(Throwable e) {
        super("Context object is null", "com.veldano.apponsor.exception.no.context", e);
    }

    public NoContextException() {
        super("Context object is null", "com.veldano.apponsor.exception.no.context");
    }
}
