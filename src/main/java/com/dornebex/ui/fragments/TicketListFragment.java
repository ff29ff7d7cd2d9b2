/*
 * Lists the raffle tickets of one promotion from AppSession: the winner tickets when the fragment
 * tag is "winners_frag", otherwise the regular tickets. When the chosen list is null or empty, it
 * asks PromoClient for it by promotion id. reload re-reads the session list and rebinds. Row taps
 * go through TicketItemClickListener to the host activity, which onAttach requires to implement
 * BundleCallback.
 */
package com.dornebex.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.adapters2.RaffleTicketAdapter;
import com.dornebex.net.PromoClient;
import com.dornebex.models.RaffleModel;
import com.dornebex.raffle.BundleCallback;

import java.util.List;

public class TicketListFragment extends SherlockFragment {
    private ListView listView;
    private TextView emptyView;
    private RaffleTicketAdapter adapter;
    private List<RaffleModel> tickets;
    private String promotionName;
    private String promotionId;
    private DorneBexApp app;
    /**
     * The host activity, cast in onAttach; TicketItemClickListener hands it the tapped ticket's
     * bundle.
     */
    BundleCallback listener;
    
    @Override
	public void onAttach(Activity a) {
        super.onAttach(a);

		try {
			// A host that does not implement BundleCallback fails here on attach, before any row
			// can be tapped.
			listener = (BundleCallback)a;

		} catch (ClassCastException e) {
			throw new ClassCastException(a.toString() + " must implement Fragment Communication Interface");
		}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.ticket_list, container, false);
        listView = (ListView)layout.findViewById(R.id.listview);
        emptyView = (TextView)layout.findViewById(R.id.empty_textview);

        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        app = (DorneBexApp)getActivity().getApplication();

        // A null saved state marks first creation, so the name and id come from the arguments. The
        // id drives the ticket request and the name goes to the adapter.
        if (savedInstanceState == null) {
            promotionName = getArguments().getString("promotions_name");
            promotionId = getArguments().getString("promotions_id");
        } else {
            promotionName = savedInstanceState.getString("promotions_name");
            promotionId = savedInstanceState.getString("promotions_id");
        }

        // The fragment needs a tag here, since compareTo is called on it.
        if (getTag().compareTo("winners_frag") == 0) {
            tickets = AppSession.getInstance().getWinnerTickets();
        } else {
            tickets = AppSession.getInstance().getTickets();
        }

        // A request is sent only when the session holds no tickets of that kind; a non-empty list
        // is shown as is.
        if (tickets == null || tickets.isEmpty()) {

            if (getTag().compareTo("winners_frag") == 0) {
                PromoClient client = new PromoClient(getSherlockActivity());
                client.requestWinnerTickets(promotionId, true);
            } else {
                PromoClient client = new PromoClient(getSherlockActivity());
                client.requestTickets(promotionId, true);
            }
        }

        listView.setOnItemClickListener(new TicketItemClickListener(this));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("promotions_name", promotionName);
        outState.putString("promotions_id", promotionId);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyState();
        bindAdapter();
    }

    /**
     * Takes the current session list and repeats the visibility and binding steps, so it is the
     * call to make once new tickets reach AppSession.
     */
    public void reload() {

        if (getTag().compareTo("winners_frag") == 0) {
            tickets = AppSession.getInstance().getWinnerTickets();
        } else {
            tickets = AppSession.getInstance().getTickets();
        }

        updateEmptyState();
        bindAdapter();
    }

    private void updateEmptyState() {

        // A null or empty list hides the ListView, and bindAdapter then builds nothing.
        if(tickets != null && tickets.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void bindAdapter() {

        // The adapter is created on the first call that finds the list visible. Later calls set
        // the same adapter on the list again before notifying it.
        if (listView.getVisibility() == View.VISIBLE && adapter == null) {

            adapter = new RaffleTicketAdapter(getActivity(), tickets, promotionName, app.getTypeface());
            listView.setAdapter(adapter);

        } else if (adapter != null) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }
}
