/*
 * Delivers a list of promotions together with a response status and a message.
 */
package com.dornebex.net.callback;

import com.dornebex.models.Promotion;
import com.dornebex.net.ResponseStatus;

import java.util.List;

public interface ItemListCallback {
    void onItemsLoaded(ResponseStatus status, List<Promotion> promotions, String message);
}
