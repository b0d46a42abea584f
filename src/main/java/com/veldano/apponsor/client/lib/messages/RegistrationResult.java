/*
 * Possible outcomes of a registration request, carried by RegistrationResponse.
 */
package com.veldano.apponsor.client.lib.messages;

public enum RegistrationResult {
    SUCCESSFUL,
    FAILED,
    REGISTERED, INVALID;
}
