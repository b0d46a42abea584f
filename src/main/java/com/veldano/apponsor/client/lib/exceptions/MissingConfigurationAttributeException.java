package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exceptin is thrown if a required configuration attribute is missing.
 *
 */
public class MissingConfigurationAttributeException extends MessageException {

    /**
     * The key is the caller's, so it can identify the missing attribute; the message stays
     * generic.
     */
    public MissingConfigurationAttributeException(String messageKey, Throwable e) {
        super("Configuration is missing a required attribute", messageKey, e);
    }

    public MissingConfigurationAttributeException(String messageKey) {
        super("Configuration is missing a required attribute", messageKey);
    }
}
