/*
 * Reports a failure while encrypting an attribute, with a fixed default message and a localization
 * key; the one-argument form keeps the cause.
 */
package com.veldano.apponsor.client.lib.exceptions;

public class AttributeEncryptionException extends MessageException {

    public AttributeEncryptionException(Throwable e) {
        super("An error accoured during attribute encryption.", "com.veldano.apponsor.exception.attribute.encryption", e);
    }

    public AttributeEncryptionException() {
        super("An error accoured during attribute encryption.", "com.veldano.apponsor.exception.attribute.encryption");
    }
}
