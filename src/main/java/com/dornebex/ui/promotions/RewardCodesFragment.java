/*
 * Each onResume rereads the session list for this category, shows either the list or the empty
 * text, and creates or refreshes the adapter. Paging is driven by onScroll. Reaching the last row
 * with pages left sets loading and asks the host, which must implement IntCallback, for
 * currentPage + 1. updatePage clears loading and posts a RewardsRefreshTask with the new page
 * numbers. When taps are enabled the host must also implement BundleCallback. The arguments must
 * hold history_type.
 */
package com.dornebex.ui.promotions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.adapters.HistorySublistAdapter;
import com.dornebex.models.CodeRewardModel;
import com.dornebex.raffle.IntCallback;
import com.dornebex.utils.BundleCallback;
import com.dornebex.utils.CategoryType;
import com.dornebex.utils.Logger;

import java.util.List;

/**
 * Shows one history list of AppSession (winning tickets, instant reward codes or tasks, from the
 * "history_type" argument). The host loads the pages: it is asked for the next page through
 * IntCallback when the list is scrolled to its end, gets a tapped redeemable code through
 * BundleCallback, and calls updatePage once a page has landed.
 */
public class RewardCodesFragment extends SherlockFragment implements AbsListView.OnScrollListener
{
    /**
     * getClass is the runtime class, so a TicketListFragment logs under its own name.
     */
    private final String tag = getClass().getSimpleName();
    private ListView listView;
    private TextView emptyView;
    private ProgressBar spinner;
    private HistorySublistAdapter adapter;

    // the rows shown; for instant reward codes it is the rewardCodes list
    private List<?> items;
    List<CodeRewardModel> rewardCodes;
    CategoryType categoryType;
    private boolean attachClickListener;

    // paging: the last page loaded (0-based) and the number of pages
    int currentPage;
    int pageCount;
    // set while a page request is out
    private boolean loading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.reward_codes, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        emptyView = (TextView) rootView.findViewById(R.id.empty_textview);
        spinner = (ProgressBar) rootView.findViewById(R.id.spinner);

        Bundle args = getArguments();
        categoryType = (CategoryType) args.getSerializable("history_type");
        currentPage = args.getInt("page_no", 0);
        // With both defaults at 0, the paging check is 0 < -1 and fails, so no page is requested
        // unless total_pages is given.
        pageCount = args.getInt("total_pages", 0);
        attachClickListener = args.getBoolean("attachClickListener", false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // only the redeemable codes list reacts to taps
        if (attachClickListener)
            listView.setOnItemClickListener(new RewardsItemClickListener(this));
        // The scroll listener is set for every category, so every list can request pages.
        listView.setOnScrollListener(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Order matters: items must be read before the empty state and the adapter use it.
        reloadRewards();
        updateEmptyState();
        bindAdapter();
    }

    public void updatePage(int totalPages, int pageNo)
    {
        loading = false;
        getActivity().runOnUiThread(new RewardsRefreshTask(this, pageNo, totalPages));
    }

    void reloadRewards()
    {
        // read the session list of this fragment's type
        switch (categoryType)
        {
            case WINNING_TICKET:
                items = AppSession.getInstance().getWinningTickets();
                break;
            case TASKS:
                items = AppSession.getInstance().getMyTasks();
                break;
            // Every other category is treated as instant reward codes. Only this branch sets
            // rewardCodes, which openRewardCode reads.
            default:
                rewardCodes = AppSession.getInstance().getInstantRewardCodes();
                items = rewardCodes;
                break;
        }
    }

    void updateEmptyState()
    {
        // A null list counts as empty.
        if (items != null && items.size() > 0)
        {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    void bindAdapter()
    {
        // the adapter is created once, for the first non-empty list; later pages are added to that list
        if (adapter == null && items != null && items.size() > 0)
        {
            // The spinner is hidden only here, so it stays visible until there is data to show.
            adapter = new HistorySublistAdapter(getActivity(), items, categoryType, attachClickListener);
            listView.setAdapter(adapter);
            hideSpinner();
        }
        else if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    void hideSpinner()
    {
        try {
            if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
                spinner.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.error(tag, e.getMessage() + "");
        }
    }

    /**
     * Reads rewardCodes, so it works only in the instant reward codes category, and the host must
     * implement BundleCallback.
     */
    void openRewardCode(int position)
    {
        // the host redeems the code and updates the list entry at this position
        Bundle bundle = new Bundle();
        bundle.putInt("ticket_position", position);
        bundle.putString("code", rewardCodes.get(position).getCode());
        ((BundleCallback) getActivity()).onBundleReady(bundle);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // null op
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // at the end of the list, ask the host for the next page while pages remain
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount && adapter != null && !loading
                && currentPage < pageCount - 1)
        {
            // Set before the callback, so repeated scroll events ask only once. Only updatePage
            // clears it, so no further page is requested until it runs.
            loading = true;
            ((IntCallback) getActivity()).onResultCode(currentPage + 1);
        }
    }
}
