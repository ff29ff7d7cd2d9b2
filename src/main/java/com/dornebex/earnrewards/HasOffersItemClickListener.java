/*
 * Turns a tapped row into a tracking-link request for that offer's score and note, with the
 * activity serving as both context and callback.
 */
package com.dornebex.earnrewards;

import android.view.View;
import android.widget.AdapterView;

import com.dornebex.net.HasOffersClient;

class HasOffersItemClickListener implements AdapterView.OnItemClickListener {

    final HasOffersActivity activity;

    HasOffersItemClickListener(HasOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on the footer row, whose position equals offers.size(), maps to the last offer:
        // with 10 offers, position 10 becomes index 9.
        if (position >= activity.offers.size())
            position = activity.offers.size() - 1;
        HasOffersClient serviceClient = new HasOffersClient(activity, activity);
        serviceClient.generateTrackingLink(activity.app.getEndDate(), activity.offers.get(position)
                .getScore(), activity.offers.get(position).getNote(), true);
    }
}
