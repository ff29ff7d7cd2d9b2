/*
 * Presents the pre-login screen with Facebook, sign-in and sign-up buttons; the last two simply
 * open their activities. The Facebook path is a chain of callbacks. A click shows the loading
 * dialog and asks FacebookController for the profile, setPendingAction(READ_PROFILE) fetches it,
 * and onUserProfileLoaded signs up through WebServiceClient. Each server reply then lands in
 * handleDemographicsResult, which stores data in Preferences and issues the next request. A new
 * user gets a demographics update built from the stored Facebook fields and then a fetch; a
 * returning user goes straight to the fetch, after which the dashboard opens.
 */
package com.dornebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.models.RaffleDetails;
import com.dornebex.net.AccountAction;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.WebServiceClient;
import com.dornebex.net.callback.UserCallback;
import com.dornebex.socialnetworking.FacebookController;
import com.dornebex.socialnetworking.PendingAction;
import com.dornebex.socialnetworking.ShareResultListener;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.GenderType;
import com.dornebex.utils.Preferences;

public class PreLoginActivity extends Activity implements View.OnClickListener, UserCallback,
        ShareResultListener {

    private Button facebookButton, signInButton, signUpButton;
    private DorneBexApp app;

    private LoadingDialog loadingDialog;

    /**
     * Receives onCreate, onResume, onPause, onSaveInstanceState, onActivityResult and onDestroy
     * from this activity.
     */
    private FacebookController facebookController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prelogin);

        facebookController = new FacebookController(this, this);
        facebookController.onCreate(this, savedInstanceState);

        app = (DorneBexApp) getApplication();
        facebookButton = (Button) findViewById(R.id.fbBtn);
        signInButton = (Button) findViewById(R.id.jwBtn);
        signUpButton = (Button) findViewById(R.id.signupBtn);

        facebookButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        applyButtonStyles();
    }

    /**
     * Skips the dialog while the activity is finishing, and ignores any exception thrown while
     * showing it, so the click handler still goes on to request the profile.
     */
    private void showLoading() {
        try {
            if (!isFinishing())
                loadingDialog = AppUtils.showLoadingDialog(PreLoginActivity.this, "", getString(R.string.loading_msg));
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the dialog only if it exists and the activity is not finishing, then drops the
     * reference so a repeated call does nothing; exceptions are ignored.
     */
    private void hideLoading() {
        try {
            if (loadingDialog != null && !isFinishing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        facebookController.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        facebookController.onPause();
    }

    /**
     * Each button gets the app typeface, and SUBPIXEL_TEXT_FLAG is OR-ed into its current paint
     * flags so that flags already set are kept.
     */
    private void applyButtonStyles() {
        //facebook button
        facebookButton.setTypeface(app.getTypeface());
        facebookButton.setPaintFlags(facebookButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        //login button
        signInButton.setTypeface(app.getTypeface());
        signInButton.setPaintFlags(signInButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        //sign up button
        signUpButton.setTypeface(app.getTypeface());
        signUpButton.setPaintFlags(signUpButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fbBtn:
                // The dialog opened here is hidden by showError, by a failed server reply, or
                // after the demographics fetch result.
                showLoading();
                facebookController.readProfile();
                break;
            case R.id.signupBtn:
                startActivity(new Intent(PreLoginActivity.this, SignUpActivity.class));
                break;
            case R.id.jwBtn:
                startActivity(new Intent(PreLoginActivity.this, SignInActivity.class));
                break;
            default:
                break;
        }

    }

    @Override
    public void setPendingAction(PendingAction action) {
        // Only READ_PROFILE leads to a profile fetch; other pending actions are ignored.
        if (action == PendingAction.READ_PROFILE) {
            facebookController.fetchMeProfile();
        }
    }

    @Override
    public void showError(String message) {
        // Only the loading dialog is dismissed; the message itself is not shown.
        hideLoading();
    }

    @Override
    public void showCommentCount(String count) {
    }

    @Override
    public void showSuccess(String title, String message) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookController.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller sees the result before the superclass does.
        facebookController.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserProfileLoaded(String userEmail, String userId) {
        // A null or empty userId shows the login error instead of starting the Facebook sign-up.
        if (userId != null && userId.compareTo("") != 0) {
            new WebServiceClient(PreLoginActivity.this, this).signUpWithFacebook(false);
        } else {
            AppUtils.showMessage(PreLoginActivity.this,
                    getString(R.string.error_msg_login));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        facebookController.onDestroy();
    }

    /**
     * Login replies are not acted on; this screen only follows the Facebook sign-up chain.
     */
    @Override
    public void onLoginResult(ResponseStatus status,
                                      RaffleDetails details, String title, String message) {
    }

    @Override
    public void onSignUpResult(ResponseStatus status,
                                       RaffleDetails details, String title, String message) {
        // The message, not the title, is passed on, so an error here shows the message text.
        handleDemographicsResult(status, details, message, AccountAction.SIGN_UP);
    }

    @Override
    public void onUpdateDemographicsResult(ResponseStatus status, RaffleDetails details, String message) {
        handleDemographicsResult(status, details, message, AccountAction.UPDATE_DEMOGRAPHICS);
    }

    @Override
    public void onGetDemographicsResult(ResponseStatus status, RaffleDetails details, String message) {
        handleDemographicsResult(status, details, message, AccountAction.GET_DEMOGRAPHICS);
    }

    /**
     * SIGN_UP leads to either UPDATE_DEMOGRAPHICS or GET_DEMOGRAPHICS, UPDATE_DEMOGRAPHICS leads
     * to GET_DEMOGRAPHICS, and GET_DEMOGRAPHICS ends at the dashboard. Any non-success status
     * stops the chain, hides the dialog and shows the message, or the default text when the
     * message is blank.
     */
    private void handleDemographicsResult(ResponseStatus status, RaffleDetails details, String message, AccountAction action) {
        switch (status) {
            case RESPONSE_SUCCESS:
                switch (action) {
                    case SIGN_UP:
                        // With null details nothing is stored and no further request is made, so
                        // the chain stops at this step.
                        if (details != null) {
                            // The access secret, access key and user id are saved before any
                            // follow-up request is made.
                            Preferences.getInstance(PreLoginActivity.this).setAiJwAccessSecret(details.getAccessSecret());
                            Preferences.getInstance(PreLoginActivity.this).setAiJwAccessKey(details.getAccessKey());
                            Preferences.getInstance(PreLoginActivity.this).setUserId(details.getUserId());

                            if (details.isNewUser()) {
                                final String firstName = Preferences.getInstance(PreLoginActivity.this).getFbFirstName("");
                                final String lastName = Preferences.getInstance(PreLoginActivity.this).getFbLastName("");
                                final String email = Preferences.getInstance(PreLoginActivity.this).getFbEmail("");
                                final String gender = Preferences.getInstance(PreLoginActivity.this).getFbGender("");
                                // Any gender string containing female or Female maps to FEMALE;
                                // everything else, including a blank value, maps to MALE. The enum
                                // ordinal is what gets sent, so reordering GenderType changes the
                                // number sent.
                                final int genderType = (!AppUtils.isNullOrBlank(gender) && (gender.contains("female") || gender.contains("Female"))) ?
                                        GenderType.FEMALE.ordinal() : GenderType.MALE.ordinal();
                                final String dob = Preferences.getInstance(PreLoginActivity.this).getFbBirthday("");

                                new WebServiceClient(PreLoginActivity.this, PreLoginActivity.this).updateDemographicsDetailed(
                                        firstName, lastName, email, genderType, dob, 0, false);
                                // The first-launch flag is set only for new users, right after the
                                // update request is issued.
                                Preferences.getInstance(PreLoginActivity.this).setFirstLaunch(true);
                            } else {
                                new WebServiceClient(PreLoginActivity.this, PreLoginActivity.this).getDemographics(false);
                            }


                        }
                        break;
                    case UPDATE_DEMOGRAPHICS:
                        if (details != null) {
                            // Stores the invite code and header, then requests the full profile,
                            // whose reply ends the chain.
                            Preferences.getInstance(PreLoginActivity.this).setMyInviteCode(details.getInviteCode());
                            Preferences.getInstance(PreLoginActivity.this).setInviteHeader(details.getInviteHeader());
                            new WebServiceClient(PreLoginActivity.this, PreLoginActivity.this).getDemographics(false);
                        }
                        break;
                    case GET_DEMOGRAPHICS:
                        if (details != null) {
                            Preferences.getInstance(PreLoginActivity.this).setInviterCode(details.getInviteCode());
                            Preferences.getInstance(PreLoginActivity.this).setFirstName(details.getFirstName());
                            Preferences.getInstance(PreLoginActivity.this).setLastName(details.getLastName());
                            Preferences.getInstance(PreLoginActivity.this).setEmail(details.getEmail());
                            Preferences.getInstance(PreLoginActivity.this).setGender(details.getGenderId());
                            Preferences.getInstance(PreLoginActivity.this).setDob(details.getDob());
                            Preferences.getInstance(PreLoginActivity.this).setOptState(details.getOptOut());

                            Preferences.getInstance(PreLoginActivity.this).setPhotoUrl(details.getPhotoUrl());
                            Preferences.getInstance(PreLoginActivity.this).setInviterUrl(details.getInviteUrl());

                            Preferences.getInstance(PreLoginActivity.this).setCity(details.getCity());
                            Preferences.getInstance(PreLoginActivity.this).setState(details.getState());
                            Preferences.getInstance(PreLoginActivity.this).setCountry(details.getCountry());
                        }
                        // Reached even when details is null, so the dashboard opens whether or not
                        // the profile was stored.
                        hideLoading();
                        Intent dashboardIntent = new Intent(PreLoginActivity.this, DashboardActivity.class);
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing
                        // back on the dashboard cannot return to this screen.
                        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(dashboardIntent);
                        finish();
                        break;
                }
                break;
            default:
                hideLoading();
                String deafultErrorMsg = getString(R.string.deafult_error_msg);
                AppUtils.showMessage(PreLoginActivity.this,
                        (AppUtils.isNullOrBlank(message)) ? deafultErrorMsg : message);
                break;
        }

    }
}
