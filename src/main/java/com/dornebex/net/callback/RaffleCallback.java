/*
 * Delivers a single raffle model with its response status and message.
 */
package com.dornebex.net.callback;

import com.dornebex.models.RaffleModel;
import com.dornebex.net.ResponseStatus;

public interface RaffleCallback {
    void onResult(ResponseStatus status, RaffleModel model, String message);
}
