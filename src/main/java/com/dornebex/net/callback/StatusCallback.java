/*
 * Reports a response status and message, the same parameters as MessageCallback.
 */
package com.dornebex.net.callback;

import com.dornebex.net.ResponseStatus;

public interface StatusCallback {
    void onStatus(ResponseStatus status, String message);
}
