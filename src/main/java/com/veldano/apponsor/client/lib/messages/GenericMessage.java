/*
 * Holds a message key and fallback text set through setters, and resolves the key to a localized
 * Android string when one exists.
 */
package com.veldano.apponsor.client.lib.messages;

import android.content.Context;
import android.content.res.Resources;

import com.veldano.apponsor.client.lib.util.AttributeUtils;

public class GenericMessage implements Message {

    private String messageKey, message;

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public String getMessageKey() {
        return messageKey;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public String getResourceStringMessage(Context context) {
        String resMessage;

        // If resolving the key fails with Resources.NotFoundException, the stored fallback text is
        // returned instead; unlike Response, nothing is logged.
        try {
            resMessage = context.getString(AttributeUtils.getStringResourceId(getMessageKey()));
        } catch (Resources.NotFoundException nfe) {
            resMessage = getMessage();
        }

        return resMessage;
    }
}
