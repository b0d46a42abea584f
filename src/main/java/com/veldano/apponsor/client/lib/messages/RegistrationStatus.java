package com.veldano.apponsor.client.lib.messages;

/**
 * Enum class for state
 */
public enum RegistrationStatus {
    /**
     * StateResponse sets local message text per constant; an unlisted one leaves it null.
     */
    UNKNOWN,
    REGISTERED,
    BLOCKED,
    EXPIRED;
}
