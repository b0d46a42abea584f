package com.veldano.apponsor.client.lib.exceptions;

/**
 * Exception is thrown if the minimum permissions for apponsor library are not fulfilled.
 */
public class MinimumPermissionsException extends MessageException {

    /**
     * Covers the permission set as a whole; MissingPermissionException names a single missing
     * permission instead.
     */
    public MinimumPermissionsException(Throwable e) {
        super("The app doesn't have the minimum permissions to include this library", "com.veldano.apponsor.exception.minimum.permissions", e);
    }

    public MinimumPermissionsException() {
        super("The app doesn't have the minimum permissions to include this library", "com.veldano.apponsor.exception.minimum.permissions");
    }
}
