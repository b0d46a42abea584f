/*
 * Builds one sponsor from a JSON object: identity, texts, decoded logo, profile attributes and
 * permissions, content categories, price and registration period. Most keys are read with
 * getString, getLong or getJSONArray and make the constructor throw when absent. The profile is
 * built only when attribute names exist, and categories accept an array or a single object.
 */
package com.veldano.apponsor.client.lib.messages.sponsor;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONArray;
import org.json.JSONObject;

@Getter
@Setter
public class Sponsor {

    private Long sponsorId;
    private String name;
    private String description;
    private byte[] logoData;
    private String logoMimeType;
    private String sponsorText;
    /**
     * Assigned only for a non-empty JSON array, so it stays null when the array is empty.
     */
    private String[] sponsorTextAttributes;
    private String privacyPolicy;
    private SponsorProfile sponsorProfile;
    /**
     * Assigned only for a non-empty array; the same names become the keys of the profile's maps.
     */
    private String[] sponsorProfileAttributes;
    /**
     * Raw list holding ContentCategory objects; the JSON constructor either fills it or throws.
     */
    private List contentCategories;
    private Double unitPrice;
    private String registrationPeriod;

    public Sponsor() {

    }

    public Sponsor(JSONObject jsonObject) {
        this.setSponsorId(jsonObject.getLong("sponsorId"));
        this.setName(jsonObject.getString("name"));
        // Read with optString, so a missing key yields an empty description instead of an
        // exception.
        this.setDescription(jsonObject.optString("desciption"));
        // The logo arrives as Base64 text and is stored as raw bytes; a missing key throws before
        // decoding.
        this.setLogoData(Base64.decode(jsonObject.getString("logo"), Base64.DEFAULT));
        this.setLogoMimeType(jsonObject.getString("logoMimeType"));
        this.setSponsorText(jsonObject.getString("sponsorText"));
        this.setPrivacyPolicy(jsonObject.getString("privacyPolicy"));
        this.setRegistrationPeriod(jsonObject.getString("registrationPeriod"));

        JSONArray jsonArray;

        // Handle sponsor text attributes
        jsonArray = jsonObject.getJSONArray("sponsorTextAttributes");
        if (jsonArray != null && jsonArray.length() > 0) {
            this.sponsorTextAttributes = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                this.sponsorTextAttributes[i] = jsonArray.getString(i);
            }
        }

        // handle sponsor profile attributes
        jsonArray = jsonObject.getJSONArray("sponsorProfileAttributes");
        if (jsonArray != null && jsonArray.length() > 0) {
            this.sponsorProfileAttributes = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                this.sponsorProfileAttributes[i] = jsonArray.getString(i);
            }
        }

        // handle sponsor profile permissions
        jsonArray = jsonObject.getJSONArray("sponsorProfilePermissions");
        // Permissions are not kept as a field but handed to the profile; an empty array leaves
        // this null.
        String[] sponsorProfilePermissions = null;
        if (jsonArray != null && jsonArray.length() > 0) {
            sponsorProfilePermissions = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                sponsorProfilePermissions[i] = jsonArray.getString(i);
            }
        }

        // sponsor profile
        if (sponsorProfileAttributes != null && sponsorProfileAttributes.length > 0) {
            this.sponsorProfile = new SponsorProfile(jsonObject.getString("sponsorProfile"), sponsorProfileAttributes, sponsorProfilePermissions);
        }

        // handle content category
        jsonArray = jsonObject.optJSONArray("contentCategories");
        // Categories come as an array or, when there is only one, as a bare object, for which
        // optJSONArray returns null. An empty array gives an empty list; a missing key falls to
        // getJSONObject, which throws.
        if (jsonArray != null) {
            contentCategories = new ArrayList();

            for (int i = 0; i < jsonArray.length(); i++) {
                contentCategories.add(new ContentCategory(jsonArray.getJSONObject(i)));
            }
        } else {
            // only one element
            JSONObject contentCategoryObject = jsonObject.getJSONObject("contentCategories");
            contentCategories = new ArrayList();
            contentCategories.add(new ContentCategory(contentCategoryObject));
        }

        // Read last and required; a missing or non-numeric value throws.
        this.setUnitPrice(jsonObject.getDouble("unitPrice"));
    }

}
