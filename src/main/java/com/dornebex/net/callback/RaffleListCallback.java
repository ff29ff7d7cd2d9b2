package com.dornebex.net.callback;

import com.dornebex.models.RaffleModel;
import com.dornebex.net.ResponseStatus;

import java.util.List;

/**
 * Tickets and winner tickets carry the same status, list and message shape.
 */
public interface RaffleListCallback {
    void onRafflesLoaded(ResponseStatus status, List<RaffleModel> models, String message);
    void onWinnerRafflesLoaded(ResponseStatus status, List<RaffleModel> models, String message);
}
