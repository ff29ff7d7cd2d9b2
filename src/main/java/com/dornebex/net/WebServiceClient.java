/*
 * Builds the form fields for each account call and starts a UserRequestTask with them. Every
 * public method ends in start, which records the request type and the POST method on this object
 * and launches the task with the full endpoint URL. The task then parses the reply into this
 * object's responseData and reports through the callback given to the constructor.
 */
package com.dornebex.net;

import android.app.Activity;

import com.dornebex.net.callback.UserCallback;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.GenderType;
import com.dornebex.utils.Preferences;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The account API: login, sign-up (e-mail or Facebook), profile update and profile read. Each call
 * runs on a UserRequestTask, whose callback method is fixed by the request type: LOGIN answers through
 * onLoginResult, SIGN_UP through onSignUpResult, UPDATE_DEMOGRAPHICS through
 * onUpdateDemographicsResult and GET_DEMOGRAPHICS through onGetDemographicsResult. showProgress shows the loading dialog.
 * One instance per request.
 */
public class WebServiceClient extends UserRequest {

    public WebServiceClient(Activity activity, UserCallback callback) {
        super(activity, callback);
    }

    /**
     * The result is dropped.
     */
    public WebServiceClient(Activity activity) {
        this(activity, null);
    }

    /**
     * Sends the SHA-1 of the password, as signUp does, so the server compares one form.
     */
    public void login(String email, String password) {
        // Login always shows the loading dialog, since it passes true.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Email", email));
        params.add(new BasicNameValuePair("Password", AppUtils.sha1Hex(password)));
        start(AccountAction.LOGIN, ApiEndpoints.LOGIN_PATH, params, true);
    }

    /**
     * password is already the SHA-1 hex. The third argument (the sign-up screen passes null) is
     * not sent.
     */
    public void signUp(String email, String password, String unused, boolean showProgress) {
        // E-mail and Facebook sign-up share the SIGN_UP type, so both use the same parser method
        // and the same callback.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("Email", email));
        params.add(new BasicNameValuePair("Password", password));
        start(AccountAction.SIGN_UP, ApiEndpoints.SIGN_UP_PATH, params, showProgress);
    }

    /**
     * Signs up (or in) with the Facebook session stored in Preferences.
     */
    public void signUpWithFacebook(boolean showProgress) {
        Preferences prefs = Preferences.getInstance(activity);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("FBID", prefs.getFbUserId("")));
        params.add(new BasicNameValuePair("FBAccessToken", prefs.getFbAccessToken("")));
        params.add(new BasicNameValuePair("Email", prefs.getFbEmail("")));
        params.add(new BasicNameValuePair("FirstName", prefs.getFbFirstName("")));
        params.add(new BasicNameValuePair("LastName", prefs.getFbLastName("")));
        start(AccountAction.SIGN_UP, ApiEndpoints.FB_SIGN_UP_PATH, params, showProgress);
    }

    /**
     * gender is a GenderType ordinal; optIn is 1 when the user agreed, else 0.
     */
    public void updateDemographicsDetailed(String firstName, String lastName, String email, int gender, String dob, int optIn, boolean showProgress) {
        // The list starts with PromoClient.authParams, then the profile fields, and OptIn is added
        // last.
        List<NameValuePair> params = demographics(firstName, lastName, email, gender, dob);
        params.add(new BasicNameValuePair("OptIn", String.valueOf(optIn)));
        start(AccountAction.UPDATE_DEMOGRAPHICS, ApiEndpoints.UPDATE_DEMOGRAPHICS_PATH, params, showProgress);
    }

    /**
     * Sends the Facebook profile stored in Preferences as the user's demographics; the opt-in
     * choice is left as the server has it.
     */
    public void updateDemographics(boolean showProgress) {
        Preferences prefs = Preferences.getInstance(activity);
        // The gender is the Facebook value that FacebookController.storeUserSession saved in
        // Preferences.
        String gender = prefs.getFbGender("");
        // The test is case-sensitive on two spellings: "female" or "Female" gives FEMALE, while
        // "FEMALE", "", or any other text, including "male", gives MALE.
        int genderType = (!AppUtils.isNullOrBlank(gender) && (gender.contains("female") || gender.contains("Female"))) ?
                GenderType.FEMALE.ordinal() : GenderType.MALE.ordinal();
        List<NameValuePair> params = demographics(prefs.getFbFirstName(""), prefs.getFbLastName(""),
                prefs.getFbEmail(""), genderType, prefs.getFbBirthday(""));
        start(AccountAction.UPDATE_DEMOGRAPHICS, ApiEndpoints.UPDATE_DEMOGRAPHICS_PATH, params, showProgress);
    }

    public void getDemographics(boolean showProgress) {
        // Sends only the authentication fields from PromoClient.authParams.
        start(AccountAction.GET_DEMOGRAPHICS, ApiEndpoints.GET_DEMOGRAPHICS_PATH, PromoClient.authParams(activity), showProgress);
    }

    private List<NameValuePair> demographics(String firstName, String lastName, String email, int gender, String dob) {
        // The returned list is appended to, so authParams must return a list that accepts add.
        List<NameValuePair> params = PromoClient.authParams(activity);
        params.add(new BasicNameValuePair("FirstName", firstName));
        params.add(new BasicNameValuePair("LastName", lastName));
        params.add(new BasicNameValuePair("Email", email));
        // Numbers are sent as decimal text, so an ordinal of 1 is sent as "1".
        params.add(new BasicNameValuePair("Gender", String.valueOf(gender)));
        params.add(new BasicNameValuePair("DOB", dob));
        return params;
    }

    private void start(AccountAction action, String path, List<NameValuePair> params, boolean showProgress) {
        // The task reads these owner fields later. A second call on the same instance before the
        // first finishes therefore changes the type the first task parses and reports with.
        requestType = action;
        httpMethod = RequestMethod.POST;
        // The list is passed as the single vararg, so the task sees it as params[0].
        new UserRequestTask(this, showProgress, ApiEndpoints.getUrl(activity, path)).execute(params);
    }
}
