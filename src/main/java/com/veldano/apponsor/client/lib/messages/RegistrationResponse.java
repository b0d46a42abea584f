/*
 * Parses a registration reply into its outcome and payment state, on top of the common response
 * fields.
 */
package com.veldano.apponsor.client.lib.messages;

import com.veldano.apponsor.client.lib.util.AttributeUtils;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
@NoArgsConstructor
public class RegistrationResponse extends Response {

    private RegistrationResult registrationState;
    private PaymentState payment;

    public RegistrationResponse(JSONObject jsonObject) {
        // Common fields are read first, so a reply lacking sessionId fails before the registration
        // fields are examined.
        super(jsonObject);

        // Both "registrationState" and "payment" are required, or getString throws.
        this.setRegistrationState(AttributeUtils.findByName(RegistrationResult.values(), jsonObject.getString("registrationState")));
        // Both strings are resolved through AttributeUtils.findByName against their enum's
        // constants, for example payment against PENDING, PAYED, NOTPAYED and UNKNOWN.
        this.setPayment(AttributeUtils.findByName(PaymentState.values(), jsonObject.getString("payment")));
    }

    @Override
    public String getTitle() {
        return "Registration response";
    }
}
