/*
 * Base for the server replies in this package: subclasses add their own fields and a title, while
 * this class holds the session id, response type, message key and fallback message. Replies built
 * from JSON fill these from four required keys, each read with getString; replies built otherwise
 * start empty and set what they need.
 */
package com.veldano.apponsor.client.lib.messages;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.veldano.apponsor.client.lib.util.AttributeUtils;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
@NoArgsConstructor
public abstract class Response implements Message {

    public abstract String getTitle();

    private String sessionId;
    private ResponseType responseType;
    private String messageKey;
    private String message;

    public Response(JSONObject jsonObject) {
        this.setSessionId(jsonObject.getString("sessionId"));
        // The responseType string is resolved against the DATA and ERROR constants.
        this.setResponseType(AttributeUtils.findByName(ResponseType.values(), jsonObject.getString("responseType")));
        this.setMessageKey(jsonObject.getString("messageKey"));
        this.setMessage(jsonObject.getString("message"));
    }

    /**
     * Helper method to get string resource message
     */
    public String getResourceStringMessage(Context context) {
        String resMessage;

        try {
            resMessage = context.getString(AttributeUtils.getStringResourceId(getMessageKey()));
        } catch (Resources.NotFoundException nfe) {
            // A missing resource is logged together with the fallback text before that text is
            // returned.
            Log.e("Response", "No resource string found returning default message: "+getMessage());
            resMessage = getMessage();
        }

        return resMessage;
    }
}
