/*
 * Error callback that FullScreenAdActivity.sendReport passes with each impression report, so a
 * failed report ends silently, with nothing logged and nothing shown.
 */
package com.lanrania.sdk.android;

import com.lanrania.sdk.a.ac;
import com.lanrania.sdk.a.w;

/**
 * Error listener that ignores the error
 */
class EmptyErrorListener implements w {

    final FullScreenAdActivity adActivity;

    EmptyErrorListener(FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    /**
     * Errors are dropped with no log and no callback.
     */
    @Override
    public void a(ac error) {
        // no-op
    }
}
