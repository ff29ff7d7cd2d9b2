package com.lanrania.sdk.android;

/**
 * Callback for actions, with or without a message.
 */
public interface ActionCallback {

    /**
     * Called with a message.
     */
    void onMessage(String message);

    /**
     * Called without data.
     */
    void onComplete();
}
