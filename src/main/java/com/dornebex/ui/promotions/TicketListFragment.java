package com.dornebex.ui.promotions;

/**
 * The history list under the name its hosts use (Dashboard's instant reward codes tab and
 * HistoryListActivity); it is the RewardCodesFragment.
 */
public class TicketListFragment extends RewardCodesFragment
{
}
