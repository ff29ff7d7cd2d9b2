/*
 * Shows a fixed menu of reward categories: a pinned heading, then winning tickets, instant reward
 * codes and tasks. onActivityCreated builds the list once. onResume wraps it in a fresh
 * HistoryListAdapter each time the fragment returns, and RewardsCategoryClickListener reads the
 * package-private categories field to route taps. On destroy, the fragment clears the code
 * rewards, history and reward items held in AppSession.
 */
package com.dornebex.ui.promotions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.adapters.HistoryListAdapter;
import com.dornebex.models.FeedItem;
import com.dornebex.utils.CategoryType;

import java.util.ArrayList;
import java.util.List;

public class RewardsFragment extends SherlockFragment
{
    /**
     * Built in onActivityCreated; before that it is null, which onResume treats as empty.
     */
    List<FeedItem> categories;
    private ListView rewardsList;
    private HistoryListAdapter rewardsAdapter;
    // no earning data view
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.earn_rewards, container, false);

        rewardsList = (ListView) rootView.findViewById(R.id.partnersListView);

        emptyView = (TextView) rootView.findViewById(R.id.empty_textview);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        categories = new ArrayList<FeedItem>();
        // The heading row is pinned and passes -1 where the other rows pass a drawable id, so the
        // click listener ignores taps on it.
        categories.add(new FeedItem(getString(R.string.history_title), "", -1, true, CategoryType.UNKOWN));
        categories.add(new FeedItem(getString(R.string.winning_tickets), "", R.drawable.winner_icon, false,
                CategoryType.WINNING_TICKET));
        categories.add(new FeedItem(getString(R.string.instant_reward_codes), "", R.drawable.wand_icon_black, false,
                CategoryType.INSTANT_REWARD_CODES));
        categories.add(new FeedItem(getString(R.string.tasks), "", R.drawable.task_icon, false, CategoryType.TASKS));


        rewardsList.setOnItemClickListener(new RewardsCategoryClickListener(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Once built, the list always holds four entries, so the empty view appears only if
        // categories is still null.
        if(categories != null && !categories.isEmpty()) {
            rewardsAdapter = new HistoryListAdapter(categories, getActivity());
            // A new adapter is created on every resume rather than reused.
            rewardsList.setAdapter(rewardsAdapter);

            rewardsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            rewardsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // These three AppSession values are set to null when the fragment is destroyed, so the
        // next reader gets null.
        AppSession.getInstance().setCodeRewards(null);
        AppSession.getInstance().setHistory(null);
        AppSession.getInstance().setRewardItems(null);
    }

}
