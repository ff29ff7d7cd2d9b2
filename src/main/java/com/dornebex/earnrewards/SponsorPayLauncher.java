/*
 * Starts SponsorPay with the app's id and security token and the stored user id, then opens its
 * offer wall for a result with request code 444. The constructor does all of this, so the context
 * must be an Activity whose application context is a DorneBexApp.
 */
package com.dornebex.earnrewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornebex.DorneBexApp;
import com.dornebex.utils.Preferences;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;

public class SponsorPayLauncher {

    private Context context;
    private String userId;

    public SponsorPayLauncher(Context c) {
        context = c;
        userId = Preferences.getInstance(c).getUserId("-1");
        launch();
    }

    private void launch() {
        DorneBexApp appInstance = (DorneBexApp)context.getApplicationContext();
        SponsorPay.start(appInstance.sponsorPayAppId, userId, appInstance.sponsorPaySecurityToken, (Activity) context);
        Intent myIntent = SponsorPayPublisher.getIntentForOfferWallActivity(context, true);
		((Activity) context).startActivityForResult(myIntent, 444);
    }
}
