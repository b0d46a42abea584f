/*
 * Marks whether a response carries data or reports an error.
 */
package com.veldano.apponsor.client.lib.messages;

public enum ResponseType {
    DATA,
    ERROR;
}
