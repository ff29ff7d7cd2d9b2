package com.lanrania.sdk.android;

import com.lanrania.sdk.a.ac;
import com.lanrania.sdk.a.a.r;
import com.lanrania.sdk.a.a.s;

/**
 * Close button image load listener
 */
class CloseButtonImageListener implements s {

    /**
     * The full screen ad activity.
     */
    final FullScreenAdActivity adActivity;

    /**
     * The Constructor.
     *
     * @param adActivity the full screen ad activity
     */
    CloseButtonImageListener(final FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void a(ac error) {
        // On error the button keeps no custom image. The error is only logged and is not passed to
        // errorListener.
        Logger.log("FullScreenAdActivity",
                "CloseImageLoaderListener: onErrorResponse("
                        + error.getMessage() + ")");
    }

    @Override
    public void a(r response, boolean isImmediate) {

        // A null response.a() leaves the button without an image.
        Logger.log("FullScreenAdActivity", "Button Image: " + isImmediate);

        // get image and set close button
        adActivity.closeButton.setImageBitmap(response.a());
    }
}
