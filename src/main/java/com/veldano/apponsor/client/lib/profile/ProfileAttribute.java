/*
 * Maps each attribute name a sponsor profile uses to its constant and to the string resource that
 * labels it; getByAttributeName turns a received name back into the constant.
 */
package com.veldano.apponsor.client.lib.profile;

import com.veldano.apponsor.client.lib.R;

/**
 * The profile attributes a sponsor may ask for, with the string resource that labels each.
 */
public enum ProfileAttribute {
    DISPLAYNAME("displayname", R.string.apponsor_profile_attribute_displayname),
    LOCALE("locale", R.string.apponsor_profile_attribute_locale),
    EMAIL("email", R.string.apponsor_profile_attribute_email),
    CARRIER("carrier", R.string.apponsor_profile_attribute_carrier),
    SIMOPERATOR("simoperator", R.string.apponsor_profile_attribute_simoperator),
    MODEL("model", R.string.apponsor_profile_attribute_model),
    /**
     * SPONSORTEXT has no case in ProfileSerializer.getValue, so reading it from the device gives
     * an empty string.
     */
    SPONSORTEXT("sponsortext", R.string.apponsor_profile_attribute_sponsortext);

    private final String attributeName;
    private final int resourceId;

    private ProfileAttribute(String attributeName, int resourceId) {
        this.attributeName = attributeName;
        this.resourceId = resourceId;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public int getResourceId() {
        return resourceId;
    }

    /**
     * Null for an unknown name.
     */
    public static ProfileAttribute getByAttributeName(String attributeName) {
        // A linear search with an exact, case-sensitive match: "email" gives EMAIL, while "EMAIL"
        // or a null name gives null.
        for (ProfileAttribute attribute : values()) {
            if (attribute.attributeName.equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }
}
