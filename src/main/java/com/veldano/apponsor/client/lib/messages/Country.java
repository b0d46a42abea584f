package com.veldano.apponsor.client.lib.messages;

import lombok.Getter;

import org.json.JSONObject;

@Getter
public final class Country {
    private String isoCode;

    /**
     * Only the ISO code is stored; a missing key throws JSONException.
     */
    public Country(JSONObject jsonObject) {
        this.isoCode = jsonObject.getString("isoCode");
        // the name is required but not kept
        jsonObject.getString("name");
    }
}
