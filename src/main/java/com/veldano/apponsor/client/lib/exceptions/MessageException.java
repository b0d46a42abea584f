/*
 * Base for the library's exceptions: each pairs an English default message with a resource key, so
 * getResourceStringMessage can return a localized text and fall back to the default.
 */
package com.veldano.apponsor.client.lib.exceptions;

import android.content.Context;
import android.content.res.Resources;

import com.veldano.apponsor.client.lib.util.AttributeUtils;
import com.veldano.apponsor.client.lib.messages.Message;

public abstract class MessageException extends Exception implements Message {
    /**
     * Held separately from Throwable's detail message so getMessage can return it and setMessage
     * can replace it.
     */
    private String message;
    private String messageKey;

    public MessageException(String message, String messageKey) {
        super(message);
        setMessage(message);
        setMessageKey(messageKey);
    }

    public MessageException(String message, String messageKey, Throwable e) {
        super(message, e);
        setMessage(message);
        setMessageKey(messageKey);
    }

    @Override
    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    /**
     * A new message changes what getMessage and toString return, but not the detail text given to
     * super.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * Looks up the localized message by its message key; falls back to the default message.
     */
    public String getResourceStringMessage(Context context) {
        try {
            return context.getString(AttributeUtils.getStringResourceId(getMessageKey()));
        } catch (Resources.NotFoundException e) {
            return getMessage();
        }
    }
}
