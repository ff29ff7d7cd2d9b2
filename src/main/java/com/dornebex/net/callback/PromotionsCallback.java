package com.dornebex.net.callback;

import com.dornebex.models.PromotionsModel;
import com.dornebex.net.ResponseStatus;

import java.util.List;

/**
 * Delivers one page of promotions with the total item count and the page size.
 */
public interface PromotionsCallback {
    void onPromotionsPage(ResponseStatus status,
                          List<PromotionsModel> promotions,
                          String message,
                          int totalCount,
                          int pageSize);
}
