package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exception is thrown if a JSON response could not be parsed.
 */
public class InvalidJSONResponseException extends MessageException {
    /**
     * Pass the parse error as cause; the message carries no part of the response.
     */
    public InvalidJSONResponseException(Throwable e) {
        super("JSON response could not be parsed", "com.veldano.apponsor.exception.invalid.json.response", e);
    }

    public InvalidJSONResponseException() {
        super("JSON response could not be parsed", "com.veldano.apponsor.exception.invalid.json.response");
    }
}
