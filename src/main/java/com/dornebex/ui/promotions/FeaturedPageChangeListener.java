/*
 * Keeps the featured-promotions pager and its host fragment in step. A drag pauses the host's
 * image loader, and idle or settling resumes it. Each page selection goes to updateArrows, which
 * sets the arrows and indicator dots and stores the position. It reads the host's
 * loadingController directly, and onActivityCreated creates that loader before it registers this
 * listener.
 */
package com.dornebex.ui.promotions;

import android.support.v4.view.ViewPager;

class FeaturedPageChangeListener implements ViewPager.OnPageChangeListener
{

    final RafflesCategoryFragment host;

    FeaturedPageChangeListener(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // toggle image loading with the pager's scroll state
        switch (state)
        {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // pause image loading while dragging
                host.loadingController.setPauseWork(true);
                break;

            case ViewPager.SCROLL_STATE_IDLE:
            case ViewPager.SCROLL_STATE_SETTLING:
                // resume image loading on idle and while settling
                host.loadingController.setPauseWork(false);
                break;
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // position is the true position in the adapter data
        host.updateArrows(position);
    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2)
    {
        // null op
    }
}
