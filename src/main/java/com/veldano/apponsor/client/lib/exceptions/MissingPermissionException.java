/*
 * Reports a missing permission and keeps its name, so the %1$s placeholder in both the localized
 * text and the English default can be filled.
 */
package com.veldano.apponsor.client.lib.exceptions;

import android.content.Context;
import android.content.res.Resources;

import com.veldano.apponsor.client.lib.util.AttributeUtils;

/**
 * Exception is thrown if a missing permission is detected for the library.
 */
public class MissingPermissionException extends MessageException {

    /**
     * Not merged into getMessage, which still returns the unformatted template.
     */
    private String permission;

    public MissingPermissionException(String permission, Throwable e) {
        super("The app needs the permission %1$s", "com.veldano.apponsor.exception.missing.permission", e);
        this.permission = permission;
    }

    public MissingPermissionException(String permission) {
        super("The app needs the permission %1$s", "com.veldano.apponsor.exception.missing.permission");
        this.permission = permission;
    }

    @Override
    public String getResourceStringMessage(Context context) {
        try {
            // The permission is passed as the format argument, so a resource with %1$s yields, for
            // example, text naming android.permission.INTERNET.
            return context.getString(AttributeUtils.getStringResourceId(getMessageKey()), permission);
        } catch (Resources.NotFoundException e) {
            // This fallback fills the permission into the unlocalized template.
            return String.format(getMessage(), permission);
        }
    }
}
