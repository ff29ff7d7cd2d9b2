/*
 * Implements x for JSONObject with a method a that does nothing, so any response passed to it is
 * dropped.
 */
package com.lanrania.sdk.android;

import com.lanrania.sdk.a.x;

import org.json.JSONObject;

/**
 * JSON response listener that ignores the response
 */
class EmptyJsonResponseListener implements x<JSONObject> {

    final FullScreenAdActivity adActivity;

    EmptyJsonResponseListener(FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void a(JSONObject response) {
        // no-op
    }
}
