package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptin is thrown if the locale object is missing.
 *
 */
public class NoLocaleException extends MessageException{
    /**
     * Shares the pattern of the other No* exceptions: fixed message and key, optional cause.
     */
    public NoLocaleException(Throwable e) {
        super("Locale is missing", "com.veldano.apponsor.exception.no.locale", e);
    }

    public NoLocaleException() {
        super("Locale is missing", "com.veldano.apponsor.exception.no.locale");
    }
}
