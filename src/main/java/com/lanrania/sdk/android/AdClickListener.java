package com.lanrania.sdk.android;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Ad click listener, opens the ad's click URL once and closes the full screen
 * ad
 * 
 */
class AdClickListener implements View.OnClickListener {

    final FullScreenAdActivity adActivity;

    AdClickListener(FullScreenAdActivity adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void onClick(View v) {
        // The clicked flag makes later taps no-ops, so the click URL opens at most once even
        // before finish takes effect.
        if (!adActivity.clicked) {
            adActivity.clicked = true;
            Logger.log("FullScreenAdActivity",
                    "onClick");
            Uri uri = Uri.parse(adActivity.clickUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The URL is opened before finish, so the view activity starts from a live activity.
            adActivity.startActivity(intent);
            adActivity.finish();
        }
    }
}
