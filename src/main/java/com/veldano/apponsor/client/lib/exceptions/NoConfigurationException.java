package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptin is thrown if the configuration object is missing.
 *
 */
public class NoConfigurationException extends MessageException {
    /**
     * Raised for a null configuration object, not for a missing attribute, which has its own
     * exception.
     */
    public NoConfigurationException(Throwable e) {
        super("Configuration object is null", "com.veldano.apponsor.exception.no.configuration", e);
    }

    public NoConfigurationException() {
        super("Configuration object is null", "com.veldano.apponsor.exception.no.configuration");
    }
}
