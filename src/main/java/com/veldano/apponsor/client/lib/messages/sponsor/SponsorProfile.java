/*
 * Holds a profile id, its permissions and two maps keyed by attribute name, each starting with an
 * empty string for every attribute.
 */
package com.veldano.apponsor.client.lib.messages.sponsor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
public final class SponsorProfile implements Serializable {

    private String profileId;
    private String[] permissions;
    private Map<String, String> attributeMap;
    private Map<String, String> attributeValueMap;

    public SponsorProfile(String profileId, String[] attributes, String[] permissions) {
        this.profileId = profileId;
        this.attributeMap = new HashMap<String, String>();
        this.attributeValueMap = new HashMap<String, String>();
        // Duplicate attribute names collapse into a single entry in each map.
        for (String attrName : attributes) {
            this.getAttributeMap().put(attrName, "");
            this.attributeValueMap.put(attrName, "");
        }
        // Permissions are stored as given and may be null.
        this.permissions = permissions;
    }
}
