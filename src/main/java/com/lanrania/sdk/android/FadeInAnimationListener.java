package com.lanrania.sdk.android;

import android.view.View;
import android.view.animation.Animation;

/**
 * Fade in animation listener
 */
class FadeInAnimationListener implements Animation.AnimationListener {

    /**
     * The Ad image load listener.
     */
    final AdImageLoadListener imageListener;

    /**
     * The Constructor.
     *
     * @param imageListener the Ad image load listener
     */
    FadeInAnimationListener(final AdImageLoadListener imageListener) {
        this.imageListener = imageListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // not in use
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // not in use
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The close button becomes visible after every fade, but it is enabled and given its image
        // only when hasCloseButton is true.
        imageListener.adActivity.imageView.setVisibility(View.VISIBLE);
        imageListener.adActivity.closeButton.setVisibility(View.VISIBLE);
        if (imageListener.adActivity.hasCloseButton) {
            imageListener.adActivity.closeButton.setEnabled(true);
            // The close image is requested only after the fade, so the ad image always loads
            // first.
            imageListener.adActivity.imageLoader.a(
                    imageListener.adActivity.closeButtonUrl,
                    new CloseButtonImageListener(imageListener.adActivity));
        }
    }
}
