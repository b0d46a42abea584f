/*
 * Payment states looked up from the payment field of registration and state replies.
 */
package com.veldano.apponsor.client.lib.messages;

public enum PaymentState {
    PENDING,
    PAYED,
    NOTPAYED, UNKNOWN;
}
