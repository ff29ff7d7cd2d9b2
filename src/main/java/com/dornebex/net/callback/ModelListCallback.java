/*
 * Offers two result shapes, either one affiliate tracker or a page of ranked items.
 */
package com.dornebex.net.callback;

import com.dornebex.models.AffiliateTracker;
import com.dornebex.models.RankedItem;
import com.dornebex.net.ResponseStatus;

import java.util.List;

public interface ModelListCallback {
    void onModelLoaded(ResponseStatus status, String message, AffiliateTracker model);
    /**
     * The message comes before the model here, and the page count and current page follow the
     * list.
     */
    void onListLoaded(ResponseStatus status, String message, List<RankedItem> models, int totalPages, int currentPage);
}
