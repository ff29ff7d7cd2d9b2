/*
 * Attaches the host's current category adapter to its list; scheduleCategoryAdapterSet posts it
 * with a 150 ms delay.
 */
package com.dornebex.ui.promotions;

class RaffleAdapterTask implements Runnable
{

    final RafflesCategoryFragment host;

    RaffleAdapterTask(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void run()
    {
        host.rafflesList.setAdapter(host.categoryAdapter);
    }
}
