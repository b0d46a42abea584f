/*
 * Feeds a list view with one row per attribute of a sponsor profile. Each attribute comes from the
 * profile's attribute map as a String array whose first element is the attribute name and whose
 * second is its value. getView shows the name through the string resource that ProfileAttribute
 * gives for it, and shows the value exactly as stored.
 */
package com.veldano.apponsor.client.lib.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.veldano.apponsor.client.lib.R;
import com.veldano.apponsor.client.lib.messages.sponsor.SponsorProfile;
import com.veldano.apponsor.client.lib.util.MapUtils;

import java.util.List;

/**
 * Profile overview
 *
 */
public final class ProfileAttributeAdapter extends ArrayAdapter {

    /**
     * A second list built from the same attribute map as the one given to the superclass; getView
     * reads its rows from this list.
     */
    private List attributes;
    private Context context;

    /**
     * Public constructor
     */
    public ProfileAttributeAdapter(final Context context, final SponsorProfile profile) {
        super(context, R.layout.profile_attribute_row, MapUtils.toList(profile.getAttributeMap()));
        attributes = MapUtils.toList(profile.getAttributeMap());
        this.context = context;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View rowView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.profile_attribute_row, viewGroup, false);
        // Both views must exist in the profile_attribute_row layout, or setText below fails on
        // null.
        TextView apoProfNameView = (TextView) rowView.findViewById(R.id.apoProfAttrListRowColumnName);
        TextView apoProfValueView = (TextView) rowView.findViewById(R.id.apoProfAttrListRowColumnValue);
        // set the name from the attribute's string resource, the value as given
        final String[] row = (String[]) attributes.get(i);
        // Each entry must be a String array with at least two elements; any other entry type fails
        // the cast above.
        apoProfNameView.setText(ProfileAttribute.getByAttributeName(row[0]).getResourceId());
        apoProfValueView.setText(row[1]);
        return rowView;
    }

}
