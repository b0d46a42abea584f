package com.veldano.apponsor.client.lib.messages.sponsor;

import lombok.NoArgsConstructor;

import org.json.JSONObject;

@NoArgsConstructor
public final class ContentCategory {

    /**
     * Checks the category shape only; no fields are kept.
     */
    public ContentCategory(JSONObject jsonObject) {
        // name and description are required but not kept
        jsonObject.getString("name");
        jsonObject.getString("description");
    }

}
