package com.dornebex.net.callback;

import com.dornebex.models.CodeRewardModel;
import com.dornebex.models.RaffleModel;
import com.dornebex.net.ResponseStatus;

import java.util.List;

/**
 * Each page callback passes the total item count and the page size beside the list. onPageItems
 * carries code reward items instead of raffles.
 */
public interface RafflePagedCallback {
    void onRafflesPage(ResponseStatus status,
                       List<RaffleModel> raffles,
                       String message,
                       int totalCount,
                       int pageSize);
    void onTasksPage(ResponseStatus status,
                            List<RaffleModel> raffles,
                            String message,
                            int totalCount,
                            int pageSize);
    void onPageItems(ResponseStatus status,
                     List<CodeRewardModel> items,
                     String message,
                     int totalCount,
                     int pageSize);
}
