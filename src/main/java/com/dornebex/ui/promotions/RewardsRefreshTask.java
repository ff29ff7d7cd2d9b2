package com.dornebex.ui.promotions;

class RewardsRefreshTask implements Runnable
{

    final RewardCodesFragment host;

    private final int selectedIndex;
    private final int pageCount;

    RewardsRefreshTask(RewardCodesFragment host, int selectedIndex, int pageCount)
    {
        this.host = host;
        this.selectedIndex = selectedIndex;
        this.pageCount = pageCount;
    }

    @Override
    public void run()
    {
        host.selectedIndex = selectedIndex;
        host.pageCount = pageCount;

        host.reloadRewards();
        host.updateEmptyState();
        host.bindAdapter();
        host.hideSpinner();
    }
}
