/*
 * Handles the outcome of the ad image request. An error is logged and, if a static errorListener
 * is set, ad.a(error) is passed to its onMessage. A response restarts the auto-close timer and
 * shows the value of response.a() in imageView, rotated when rotationDegrees is nonzero. It then
 * sends the impression report and fades the image in over one second.
 */
package com.lanrania.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.animation.AlphaAnimation;

import com.lanrania.sdk.a.ac;
import com.lanrania.sdk.a.ad;
import com.lanrania.sdk.a.a.r;
import com.lanrania.sdk.a.a.s;

/**
 * Load Ad image listener, we use this mechanism to check if we got an error or
 * a response from the server and handle both cases
 * 
 */
class AdImageLoadListener implements s {

    final FullScreenAdActivity adActivity;

    AdImageLoadListener(FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void a(ac error) {
        Logger.log("FullScreenAdActivity", "AdImageLoaderListener: onErrorResponse("
                + error.getMessage() + ")");
        // errorListener is static and may be unset; in that case the error is only logged.
        if (FullScreenAdActivity.errorListener != null) {
            FullScreenAdActivity.errorListener.onMessage(ad.a(error));
        }
    }

    @Override
    public void a(r response, boolean isImmediate) {

        Logger.log("FullScreenAdActivity", "Ad Image: " + isImmediate);

        // A timeout of 0 or less disables auto-close. The timer starts even when no bitmap
        // arrived, and a later call restarts it.
        if (adActivity.timeoutMillis > 0) {
            // Cancelling first keeps only one countdown alive; with timeoutMillis 5000 the
            // activity finishes five seconds after the latest response. The 1000 ms tick interval
            // has no effect because onTick is empty.
            if (adActivity.timer != null) {
                adActivity.timer.cancel();
            }
            adActivity.timer = new AdCountdownTimer(adActivity,
                    adActivity.timeoutMillis, 1000);
            adActivity.timer.start();
        }

        // Handling case of image download error
        if (response.a() != null) {

            try {

                adActivity.rawBitmap = response.a();

                // rotationDegrees was chosen before the request was made; a 90 or -90 turn swaps
                // the bitmap's width and height.
                if (adActivity.rotationDegrees != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(adActivity.rotationDegrees);
                    adActivity.rotatedBitmap = Bitmap.createBitmap(
                            adActivity.rawBitmap, 0, 0,
                            adActivity.rawBitmap.getWidth(), adActivity.rawBitmap.getHeight(),
                            matrix, true);
                    adActivity.imageView.setImageBitmap(adActivity.rotatedBitmap);
                } else {
                    // Scaled to its own width and height, so the size stays the same.
                    adActivity.scaledBitmap = Bitmap
                            .createScaledBitmap(adActivity.rawBitmap,
                                    adActivity.rawBitmap.getWidth(),
                                    adActivity.rawBitmap.getHeight(), true);
                    adActivity.imageView.setImageBitmap(adActivity.scaledBitmap);
                }

                // Reached only when the image was set without throwing; a failure skips the report
                // but not the fade-in.
                adActivity.sendReport(adActivity.impressionId);

            } catch (Exception e) {
                if (e != null) {
                    Logger.log("FullScreenAdActivity", e.getMessage());
                }
            }

        } else {
            Logger.log("FullScreenAdActivity", "Response Bitmap is null");
        }

        // Start the Fade In Animation
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1.0f);
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(new FadeInAnimationListener(this));

        adActivity.imageView.startAnimation(fadeIn);
    }
}
