/*
 * Builds a fixed list of four offer sources once the activity exists and routes each tap by the id
 * stored on the row view. Taps are matched by view id instead of position, so reordering the list
 * needs no change in onItemClick. Rows 1 and 2 open activities. Rows 3 and 4 only construct a
 * helper with the activity and keep no reference to it.
 */
package com.dornebex.ui.promotions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.R;
import com.dornebex.adapters.RewardsListAdapter;
import com.dornebex.earnrewards.AarkiInitializer;
import com.dornebex.earnrewards.HasOffersActivity;
import com.dornebex.earnrewards.SponsorPayLauncher;
import com.dornebex.earnrewards.TrialPay;
import com.dornebex.models.OfferModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The Earn Rewards tab: the list of offer sources. A tapped row opens its source.
 */
public class EarnRewardsFragment extends SherlockFragment implements AdapterView.OnItemClickListener
{
    // row ids; RewardsListAdapter gives each row view its item's id
    private static final int HAS_OFFERS = 1;
    private static final int TRIAL_PAY = 2;
    private static final int SPONSOR_PAY = 3;
    private static final int AARKI = 4;

    private ListView partnersList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.earn_rewards, container, false);

        // Kept in a field because onActivityCreated fills it with the adapter and the click
        // listener.
        partnersList = (ListView) rootView.findViewById(R.id.partnersListView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        List<OfferModel> offers = new ArrayList<OfferModel>();
        // The first title comes from a string resource and the other three are literal names. The
        // -1 and the two false flags are the same for every row.
        offers.add(new OfferModel(HAS_OFFERS, getString(R.string.featured_offers), -1, false, false));
        offers.add(new OfferModel(TRIAL_PAY, "TrialPay", -1, false, false));
        offers.add(new OfferModel(SPONSOR_PAY, "SponsorPay", -1, false, false));
        offers.add(new OfferModel(AARKI, "Aarki", -1, false, false));

        partnersList.setAdapter(new RewardsListAdapter(offers, getActivity()));
        partnersList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // An id outside 1 to 4 matches no case, so nothing starts.
        switch (view.getId())
        {
            case HAS_OFFERS:
                startActivity(new Intent(getActivity(), HasOffersActivity.class));
                break;
            case TRIAL_PAY:
                startActivity(new Intent(getActivity(), TrialPay.class));
                break;
            case SPONSOR_PAY:
                new SponsorPayLauncher(getActivity());
                break;
            case AARKI:
                new AarkiInitializer(getActivity());
                break;
        }
    }
}
