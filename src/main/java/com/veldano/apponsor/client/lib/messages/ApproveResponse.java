/*
 * Models the answer to an approval request as one boolean, which selects the title, the resource
 * key and an English fallback message.
 */
package com.veldano.apponsor.client.lib.messages;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@SuppressWarnings("serial")
public class ApproveResponse extends Response {

    private boolean approved = false;

    public ApproveResponse(boolean approved) {
        setApproved(approved);
    }

    @Override
    public String getTitle() {
        return "Approve response";
    }

    @Override
    public String getMessageKey() {
        // Key and fallback text branch on the same flag, so true pairs approve.response.yes with
        // the approved sentence.
        if (isApproved()) {
            return "approve.response.yes";
        } else {
            return "approve.response.no";
        }
    }

    @Override
    public String getMessage() {
        String message;

        if (approved) {
            message = "Registration for selected sponsor is approved.";
        } else {
            message = "Registration for selected sponsor is not approved.";
        }

        return message;
    }
}
