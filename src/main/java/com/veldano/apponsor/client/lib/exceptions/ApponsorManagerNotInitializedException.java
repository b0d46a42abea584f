package com.veldano.apponsor.client.lib.exceptions;

/**
 * Excpetion is thrown if an operation is made that needs Apponsor Manager initialization.
 */
public class ApponsorManagerNotInitializedException extends MessageException {

    /**
     * Wraps the cause; message and key match the no-cause form, so both resolve the same localized
     * string.
     */
    public ApponsorManagerNotInitializedException(Throwable e) {
        super("Apponsor manager is not initialized, please call init first.", "com.veldano.apponsor.exception.apponsor.manager.not.initialized", e);
    }

    public ApponsorManagerNotInitializedException() {
        super("Apponsor manager is not initialized, please call init first.", "com.veldano.apponsor.exception.apponsor.manager.not.initialized");
    }
}
