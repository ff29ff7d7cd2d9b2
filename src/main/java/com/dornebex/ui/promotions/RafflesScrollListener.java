/*
 * Pauses the host's image loader while the category list flings and resumes it during touch
 * scrolling or at rest. Unlike the featured pager listener, which pauses on a drag, this listener
 * pauses only for a fling.
 */
package com.dornebex.ui.promotions;

import android.widget.AbsListView;

class RafflesScrollListener implements AbsListView.OnScrollListener
{

    final RafflesCategoryFragment host;

    RafflesScrollListener(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                host.loadingController.setPauseWork(true);
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                host.loadingController.setPauseWork(false);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // null op
    }
}
