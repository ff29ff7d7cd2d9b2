/*
 * Hands back a raw response string, either alone or with a status.
 */
package com.dornebex.net.callback;

import com.dornebex.net.ResponseStatus;

public interface ResponseCallback {
    void onResponse(String response);
    void onResponseWithStatus(String response, ResponseStatus status);
}
