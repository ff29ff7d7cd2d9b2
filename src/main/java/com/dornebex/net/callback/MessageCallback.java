/*
 * Reports a response status paired with a message string, with no model.
 */
package com.dornebex.net.callback;

import com.dornebex.net.ResponseStatus;

public interface MessageCallback {
    void onMessage(ResponseStatus status, String message);
}
