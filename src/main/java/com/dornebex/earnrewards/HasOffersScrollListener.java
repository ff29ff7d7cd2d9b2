/*
 * Drives paging and image-loader pausing for the offers list from scroll events, reading and
 * updating the activity's shared paging fields.
 */
package com.dornebex.earnrewards;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.dornebex.net.HasOffersClient;

class HasOffersScrollListener implements OnScrollListener {

    final HasOffersActivity activity;

    HasOffersScrollListener(HasOffersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scroll and fling both turn pause-work on, only the idle state turns it off, and
        // any other state leaves it as it is.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE: {
                activity.imageLoader.setPauseWork(false);
                break;
            }
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                activity.imageLoader.setPauseWork(true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fetches the next page only when the end of the list is visible, an adapter exists, its
        // selection flag is false (no request in flight) and pages remain. It then shows the
        // footer spinner, sets the flag and requests the page with the current sort. For example,
        // at page 2 of 5 it requests page 3, and appendOffers clears the flag when that page
        // arrives.
        if ((firstVisibleItem + visibleItemCount >= totalItemCount)) {
            if (activity.adapter != null && !activity.adapter.isSelectionEnabled()) {
                if (activity.currentPage < activity.totalPages) {
                    activity.footerProgress.setVisibility(View.VISIBLE);
                    activity.adapter.setSelectionEnabled(true);
                    int nextPage = activity.currentPage + 1;

                    HasOffersClient serviceClient = new HasOffersClient(activity, activity);
                    boolean freshLoad = true;
                    serviceClient.fetchFilteredOffers(activity.app.getEndDate(), freshLoad, false,
                            activity.sortKey, "", activity.sortOrder, nextPage, false);
                }
            }
        }
    }

}
