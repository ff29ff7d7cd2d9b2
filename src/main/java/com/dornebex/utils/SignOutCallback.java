/*
 * Handles the answer to the sign-out question. On yes, it clears both preference sets and the
 * session's cached lists, then starts the pre-login screen and finishes the current activity.
 */
package com.dornebex.utils;

import android.app.Activity;
import android.content.Intent;

import com.dornebex.AppSession;
import com.dornebex.ui.PreLoginActivity;
import com.dornebex.ui.dialog.PopUpCallback;

/**
 * Yes on the sign-out question: forgets the user and opens the pre-login screen in place of the
 * activity. The other buttons do nothing.
 */
class SignOutCallback implements PopUpCallback
{
    private final Activity activity;

    SignOutCallback(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPositive()
    {
        // Both resets go through the same Preferences instance, so the app and the Facebook
        // settings are gone before the next screen starts.
        Preferences.getInstance(activity).resetPreferences();
        Preferences.getInstance(activity).resetFacebookPreferences();
        // the cached history lists belong to the user who leaves
        AppSession.getInstance().setWinningTickets(null);
        AppSession.getInstance().setInstantRewardCodes(null);
        AppSession.getInstance().setMyTasks(null);

        Intent intent = new Intent(activity, PreLoginActivity.class);
        // CLEAR_TOP closes any activities above an existing pre-login screen in the task and
        // brings that screen forward, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        // Finishing the activity keeps the back button from returning to a screen that belonged to
        // the signed-out user.
        activity.finish();
    }

    @Override
    public void onNeutral()
    {
    }

    @Override
    public void onNegative()
    {
    }
}
