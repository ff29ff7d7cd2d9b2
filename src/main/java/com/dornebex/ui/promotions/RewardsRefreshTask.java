/*
 * Copies a page number and page count into RewardCodesFragment. It then reloads the rewards,
 * updates the empty state, binds the adapter and hides the spinner, in that order.
 */
package com.dornebex.ui.promotions;

class RewardsRefreshTask implements Runnable
{

    final RewardCodesFragment host;

    private final int currentPage;
    private final int pageCount;

    RewardsRefreshTask(RewardCodesFragment host, int currentPage, int pageCount)
    {
        this.host = host;
        this.currentPage = currentPage;
        this.pageCount = pageCount;
    }

    @Override
    public void run()
    {
        host.currentPage = currentPage;
        host.pageCount = pageCount;

        host.reloadRewards();
        host.updateEmptyState();
        host.bindAdapter();
        host.hideSpinner();
    }
}
