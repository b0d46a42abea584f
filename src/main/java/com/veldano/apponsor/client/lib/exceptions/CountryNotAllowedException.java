package com.veldano.apponsor.client.lib.exceptions;

/**
 * Its key, unlike the others, lacks the com.veldano.apponsor prefix.
 */
public class CountryNotAllowedException extends MessageException {

    public CountryNotAllowedException(Throwable e) {
        super("You are in a not supported country.", "exceptions.country.not.allowed", e);
    }

    public CountryNotAllowedException() {
        super("You are in a not supported country.", "exceptions.country.not.allowed");
    }
}
