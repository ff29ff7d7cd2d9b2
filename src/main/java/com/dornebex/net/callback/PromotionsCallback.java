package com.dornebex.net.callback;

import com.dornebex.models.PromotionsModel;
import com.dornebex.net.ResponseStatus;

import java.util.List;

/**
 * Delivers one page of promotions with current page and total count.
 */
public interface PromotionsCallback {
    void onPromotionsPage(ResponseStatus status,
                          List<PromotionsModel> promotions,
                          String message,
                          int currentPage,
                          int totalCount);
}
