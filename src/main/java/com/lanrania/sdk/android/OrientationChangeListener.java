/*
 * Picks the ad image's rotation angle and the close button's corner from the reported device
 * orientation, the activity's requested orientation and rotateWithDevice, then builds the content
 * views and starts the image request. The angle is stored in rotationDegrees before imageLoader.a
 * is called, so AdImageLoadListener, which reads it when the response arrives, uses the value
 * chosen here. In every branch the corner follows the angle: 0 gives top-right, 90 bottom-right,
 * 180 bottom-left, and -90 or 270 top-left, each aligned to the sibling with id 1.
 */
package com.lanrania.sdk.android;

import android.content.pm.ActivityInfo;
import android.hardware.SensorEvent;
import android.widget.RelativeLayout;

import com.lanrania.sdk.android.utils.ImageLoaderProvider;

/**
 * On orientation change listener
 */
class OrientationChangeListener implements OrientationListener {

    /**
     * The full screen ad activity.
     */
    final FullScreenAdActivity adActivity;

    /**
     * The Constructor.
     *
     * @param adActivity the full screen ad activity
     */
    OrientationChangeListener(final FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    /**
     * The event argument is not read. Any orientation value other than Left, Right and UpSideDown,
     * null included, falls through to the last branch of each block.
     */
    @Override
    public void onOrientationChanged(DeviceOrientation orientation,
            SensorEvent event) {

        // Create temp relative layout
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                adActivity.closeButtonWidth, adActivity.closeButtonHeight);

        // If rotate with change
        if (adActivity.rotateWithDevice) {

            // Left orientation
            if (orientation == DeviceOrientation.Left) {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // Example: with rotateWithDevice true, device Left and a portrait request, the
                    // image turns 90 degrees and the button sits at the bottom-right of view 1.
                    adActivity.rotationDegrees = 90;
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);

                    // For Landscape
                } else {
                    // For Left, every non-portrait request, reverse landscape included, lands here
                    // and keeps the image unrotated.
                    adActivity.rotationDegrees = 0;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);
                }

                // Right orientation
            } else if (orientation == DeviceOrientation.Right) {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // Only the Right branch tells landscape from reverse landscape; the two
                    // results differ by a half turn here.
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);

                    // For Landscape
                } else if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    adActivity.rotationDegrees = 180;
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);

                    // For Reverse Landscape
                } else if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    adActivity.rotationDegrees = 0;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);

                    // For other orientations
                } else {
                    // Requested orientations other than portrait, landscape and reverse landscape
                    // fall here and get the same result as plain landscape.
                    adActivity.rotationDegrees = 180;
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);
                }

            } else if (orientation == DeviceOrientation.UpSideDown) {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // UpSideDown with a portrait request matches the Right and fallback portrait
                    // cases.
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);

                    // For Landscape
                } else {
                    adActivity.rotationDegrees = 0;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);
                }

            } else {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);

                    // For Landscape
                } else {
                    // For Matrix.postRotate, 270 and -90 are the same turn, and both put the
                    // button at the top-left.
                    adActivity.rotationDegrees = 270;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);
                }
            }

            // If rotate without change
        } else {

            // Left orientation
            if (orientation == DeviceOrientation.Left) {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // Without rotateWithDevice, a portrait request keeps the image upright for
                    // Left, Right and UpSideDown, with the button at the top-right.
                    adActivity.rotationDegrees = 0;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);

                    // For Landscape
                } else {
                    // Landscape requests here turn the image -90 degrees, as most non-portrait
                    // cases in this block do.
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);
                }

                // Right orientation
            } else if (orientation == DeviceOrientation.Right) {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    adActivity.rotationDegrees = 0;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);

                    // For Landscape
                } else if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);

                    // For Reverse Landscape
                } else if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    // Reverse landscape under Right is the only case in this block with a positive
                    // quarter turn, which puts the button at the bottom-right.
                    adActivity.rotationDegrees = 90;
                    params.addRule(RelativeLayout.ALIGN_BOTTOM, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);

                    // For other orientations
                } else {
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);
                }

            } else if (orientation == DeviceOrientation.UpSideDown) {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    adActivity.rotationDegrees = 0;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_RIGHT, 1);

                    // For Landscape
                } else {
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);
                }

            } else {

                // For Portrait
                if (adActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    // The fallback orientation gives the same result with or without
                    // rotateWithDevice: -90 for portrait and 270 otherwise.
                    adActivity.rotationDegrees = -90;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);

                    // For Landscape
                } else {
                    adActivity.rotationDegrees = 270;
                    params.addRule(RelativeLayout.ALIGN_TOP, 1);
                    params.addRule(RelativeLayout.ALIGN_LEFT, 1);
                }
            }
        }

        Logger.log("FullScreenAdActivity",
                "onOrientationSet() Degrees = " + adActivity.rotationDegrees);

        // The params built above take effect only here, before the button is added to
        // contentLayout.
        adActivity.closeButton.setLayoutParams(params);

        // Re-creating content layout
        adActivity.rootLayout.addView(adActivity.contentLayout);
        // contentLayout joins rootLayout and then receives the image and the button, so the
        // button's id-1 alignment rules resolve against its siblings inside contentLayout.
        adActivity.contentLayout.addView(adActivity.imageView);
        adActivity.contentLayout.addView(adActivity.closeButton);

        // Start loading image and set the onLoadListener including actions
        adActivity.imageLoader = ImageLoaderProvider.getImageLoader(
                adActivity.requestQueue);
        // The request starts only after rotationDegrees has been set above. Each call replaces
        // imageLoader with the one ImageLoaderProvider gives for requestQueue and passes a new
        // AdImageLoadListener.
        adActivity.imageLoader.a(
                adActivity.imageUrl, new AdImageLoadListener(
                        adActivity));

    }

}
