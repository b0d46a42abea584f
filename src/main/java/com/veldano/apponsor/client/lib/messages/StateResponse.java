/*
 * Describes the registration status and payment state, either parsed from a server reply or built
 * locally from known values. The JSON path marks the response online; the local path leaves online
 * false and supplies its own message, key and DATA type.
 */
package com.veldano.apponsor.client.lib.messages;

import org.json.JSONObject;

import com.veldano.apponsor.client.lib.util.AttributeUtils;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class StateResponse extends Response {

    private RegistrationStatus state;
    private PaymentState payment;
    private boolean online = false;

    public StateResponse(JSONObject jsonObject) {
        super(jsonObject);

        // Both fields are optional here, unlike in RegistrationResponse; an absent key leaves the
        // field null.
        if (jsonObject.has("state")) {
            this.setState(AttributeUtils.findByName(RegistrationStatus.values(), jsonObject.getString("state")));
        }
        if (jsonObject.has("payment")) {
            this.setPayment(AttributeUtils.findByName(PaymentState.values(), jsonObject.getString("payment")));
        }
        // Only replies parsed from JSON are flagged online, which tells them apart from locally
        // built states.
        this.setOnline(true);
    }

    public StateResponse(RegistrationStatus state, PaymentState payment) {
        this.setState(state);
        this.setPayment(payment);
        // Each status picks an English fallback and a resource key; for EXPIRED,
        // getResourceStringMessage tries state.response.state.expired before that text. The
        // payment value does not affect the message.
        switch (state) {
            case REGISTERED:
                this.setMessage("You are registered.");
                this.setMessageKey("state.response.state.registered");
                break;
            case BLOCKED:
                this.setMessage("Your email address or in combination with your device is blocked by examplecorp. Registration is impossible.");
                this.setMessageKey("state.response.state.blocked");
                break;
            case EXPIRED:
                this.setMessage("Your registration state is expired. Please register");
                this.setMessageKey("state.response.state.expired");
                break;
            case UNKNOWN:
                this.setMessage("Your registration state is unknown. Please register first");
                this.setMessageKey("state.response.state.unknown");
                break;
        }
        this.setResponseType(ResponseType.DATA);
    }

    @Override
    public String getTitle() {
        return "State response";
    }
}
