/*
 * Common contract of a lookup key plus a default readable message text.
 */
package com.veldano.apponsor.client.lib.messages;

public interface Message {

    public String getMessageKey();

    public String getMessage();
}
