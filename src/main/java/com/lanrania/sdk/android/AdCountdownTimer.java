package com.lanrania.sdk.android;

import android.os.CountDownTimer;

/**
 * Ad countdown timer, closes the full screen ad when the time is up.
 */
class AdCountdownTimer extends CountDownTimer {

    final FullScreenAdActivity adActivity;

    public AdCountdownTimer(final FullScreenAdActivity adActivity,
            long millisUntilFinished, long countDownInterval) {
        // Only the total duration matters. Ticks do nothing, so the interval affects nothing
        // visible.
        super(millisUntilFinished, countDownInterval);
        this.adActivity = adActivity;
    }

    @Override
    public void onFinish() {
        Logger.log("FullScreenAdActivity", "Time's Up -> closing Interstitial Ad");
        // When the time is up the ad closes as if the user had closed it.
        adActivity.finish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // not in use
    }
}
