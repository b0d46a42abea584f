/*
 * Response to a ping that carries a status string, set directly or read from JSON.
 */
package com.veldano.apponsor.client.lib.messages;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import org.json.JSONObject;

@Getter
@Setter
@NoArgsConstructor
public class PingResponse extends Response {

    public static final String STATUS_OK = "OK";
    private String status;

    public PingResponse(JSONObject jsonObject) {
        // The superclass reads its four common keys first; a missing status key then makes
        // getString throw.
        super(jsonObject);
        this.setStatus(jsonObject.getString("status"));
    }

    public PingResponse(String status) {
        this.setStatus(status);
    }

    @Override
    public String getTitle() {
        return "Ping response";
    }
}
