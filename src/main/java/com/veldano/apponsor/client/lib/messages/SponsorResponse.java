package com.veldano.apponsor.client.lib.messages;

import com.veldano.apponsor.client.lib.messages.sponsor.Sponsor;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.json.JSONArray;
import org.json.JSONObject;

@Getter
@Setter
public class SponsorResponse extends Response {

    private List<Sponsor> sponsorList;

    public SponsorResponse() {

    }

    /**
     * Constructor to generate java type object form json object
     */
    public SponsorResponse(JSONObject jsonObject) {
        super(jsonObject);

        // sponsorList is optional. When it is absent the list stays null, not empty.
        if (jsonObject.has("sponsorList")) {
            JSONArray jsonArray = jsonObject.optJSONArray("sponsorList");
            this.setSponsorList(new ArrayList<Sponsor>());

            // A single sponsor may arrive as a bare object, for which optJSONArray returns null
            // and the object is read below. An empty array gives an empty list.
            if (jsonArray != null) {
                final int n = jsonArray.length();
                JSONObject sponsorObject;

                for (int i = 0; i < n; ++i) {
                    sponsorObject = jsonArray.getJSONObject(i);
                    Sponsor sponsor = new Sponsor(sponsorObject);
                    this.getSponsorList().add(sponsor);
                }
            } else {
                // only one element
                Sponsor sponsor = new Sponsor(jsonObject.getJSONObject("sponsorList"));
                this.getSponsorList().add(sponsor);
            }
        }
    }

    public String getTitle() {
        return "Sponsor response";
    }
}
