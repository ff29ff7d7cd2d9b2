/*
 * Wraps one private SharedPreferences file in a process-wide singleton and exposes typed getters
 * and setters for user profile data, Facebook login data and app flags. Every setter writes
 * through one shared Editor and commits at once, so a value is readable by the next getter call.
 * The user id, access key and access secret pass through AppUtils.encryptValue on write and
 * AppUtils.decryptValue on read; all other values are stored as given. The reset methods overwrite
 * fields with empty or sentinel values instead of removing keys.
 */
package com.dornebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences
{

    /**
     * This holds the context from the first getInstance call and is used only for the encrypt and
     * decrypt calls; contexts passed to later getInstance calls are never stored.
     */
    private Context appContext;
    private SharedPreferences prefs;
    /**
     * One Editor is created in the constructor and reused by every setter, and each setter commits
     * right away, so no edits stay pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * These strings are the stored key names; renaming one leaves existing data under the old
     * name, and the getter then returns its default value.
     */
    public static String keyFirstLaunch = "isFirstLaunchPref";
    public static String keyDeviceId = "pref_device_id";
    public static String keyLocationRefreshTime = "last_location_refresh_time";
    public static String keyLastLatitude = "last_known_latitude";
    public static String keyLastLongitude = "last_known_longitude";
    /**
     * Values under this key, keyAiJwAccessSecret and keyUserId are written only in encrypted form,
     * through the matching setters below.
     */
    public static String keyAiJwAccessKey = "ai_jw_access_key";
    public static String keyAiJwAccessSecret = "ai_jw_access_secret";
    public static String keyMyInviteCode = "myInviteCode";
    public static String keyInviteHeader = "inviteHeader";
    public static String keyUserId = "UserIDStr";
    public static String keyFirstName = "firstName";
    public static String keyLastName = "lastName";
    public static String keyEmail = "email";
    public static String keyDob = "dob";
    public static String keyPhotoUrl = "photoUrl";
    /**
     * The opt state and gender are stored as ints, while every Facebook field, fb gender included,
     * is stored as a String.
     */
    public static String keyOptState = "optState";
    public static String keyGender = "gender";
    public static String keyCity = "city";
    public static String keyState = "state";
    public static String keyCountry = "country";
    public static String keyInviterCode = "inviterCode";
    public static String keyInviterUrl = "inviterUrl";

    /**
     * Facebook login related data
     */
    public static String keyFbLogin = "fb_login";
    public static String keyFbLoginName = "fb_login_name";
    public static String keyFbAccessToken = "fb_access_token";
    public static String keyFbAccessSecret = "fb_access_secret";
    public static String keyFbExpireStr = "fb_expire_str";
    public static String keyFbExpire = "fb_expire";
    public static String keyFbFirstName = "fb_first_name";
    public static String keyFbLastName = "fb_last_name";
    public static String keyFbUserId = "fb_user_id";
    public static String keyFbState = "fb_state";
    public static String keyFbCountry = "fb_country";
    public static String keyFbGender = "fb_gender";
    public static String keyFbBirthday = "fb_birthday";
    public static String keyFbEmail = "fb_email";
    public static String keyFbProfile = "fb_profile";
    public static String keyTestMode = "test_mode";
    /**
     * This class only reads this key, in isDevServerEnabled; none of its setters writes it.
     */
    public static String keyDevServer = "dev_server";
    public static String keySelectedCategoryId = "selected_category_id";

    private Preferences(Context cntxt)
    {
        appContext = cntxt;
        // Everything lives in the file "rafl_it_prefs" in private mode; a different file name
        // would start from empty preferences.
        prefs = appContext.getSharedPreferences("rafl_it_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The instance is created lazily by the first getInstance call and then kept for the life of
     * the process.
     */
    private static Preferences instance;

    /**
     * The first call builds the instance from the given context; each later call returns that same
     * object whatever context it passes.
     */
    public static Preferences getInstance(Context cntxt)
    {
        if (instance == null)
        {
            instance = new Preferences(cntxt);
        }

        return instance;
    }

    /**
     * The appContext argument is not read. A missing key yields "0", not null, so callers must
     * treat "0" as "not set".
     */
    public String getString(Context appContext, String key)
    {
        return prefs.getString(key, "0");
    }

    /**
     * The appContext argument is not read; the value goes through the shared editor and is
     * committed immediately.
     */
    public void putString(Context appContext, String key, String val)
    {
        editor.putString(key, val);
        editor.commit();
    }

    public void setFirstLaunch(boolean set)
    {
        editor.putBoolean(keyFirstLaunch, set);
        editor.commit();
    }

    /**
     * The caller's default is returned only when setFirstLaunch has never been called.
     */
    public boolean isFirstLaunch(boolean defaultBool)
    {
        return prefs.getBoolean(keyFirstLaunch, defaultBool);
    }

    public void setFbEmail(String email)
    {
        editor.putString(keyFbEmail, email);
        editor.commit();
    }

    public void setFbProfile(String profile)
    {
        editor.putString(keyFbProfile, profile);
        editor.commit();
    }

    public void setFbLoginName(String loginName)
    {
        editor.putString(keyFbLoginName, loginName);
        editor.commit();
    }

    public void setFbAccessToken(String accessToken)
    {
        editor.putString(keyFbAccessToken, accessToken);
        editor.commit();
    }

    public void setFbExpireStr(String expireStr)
    {
        editor.putString(keyFbExpireStr, expireStr);
        editor.commit();
    }

    public void setFbFirstName(String firstName)
    {
        editor.putString(keyFbFirstName, firstName);
        editor.commit();
    }

    public void setFbLastName(String lastName)
    {
        editor.putString(keyFbLastName, lastName);
        editor.commit();
    }

    public void setFbUserId(String userId)
    {
        editor.putString(keyFbUserId, userId);
        editor.commit();
    }

    public void setFbState(String state)
    {
        editor.putString(keyFbState, state);
        editor.commit();
    }

    public void setFbCountry(String country)
    {
        editor.putString(keyFbCountry, country);
        editor.commit();
    }

    public void setFbGender(String gender)
    {
        editor.putString(keyFbGender, gender);
        editor.commit();
    }

    public void setFbBirthday(String birthday)
    {
        editor.putString(keyFbBirthday, birthday);
        editor.commit();
    }

    public void setFirstName(String firstName)
    {
        editor.putString(keyFirstName, firstName);
        editor.commit();
    }

    public void setLastName(String lastName)
    {
        editor.putString(keyLastName, lastName);
        editor.commit();
    }

    public void setEmail(String email)
    {
        editor.putString(keyEmail, email);
        editor.commit();
    }

    /**
     * The gender is stored as an int; resetPreferences passes GenderType.UNKNOWN.ordinal(), which
     * is 2 under the current enum order.
     */
    public void setGender(int gender)
    {
        editor.putInt(keyGender, gender);
        editor.commit();
    }

    public void setDob(String dob)
    {
        editor.putString(keyDob, dob);
        editor.commit();
    }

    public void setInviterCode(String code)
    {
        editor.putString(keyInviterCode, code);
        editor.commit();
    }

    public void setInviterUrl(String url)
    {
        editor.putString(keyInviterUrl, url);
        editor.commit();
    }

    public void setPhotoUrl(String url)
    {
        editor.putString(keyPhotoUrl, url);
        editor.commit();
    }

    public void setOptState(int optState)
    {
        editor.putInt(keyOptState, optState);
        editor.commit();
    }

    public void setCity(String city)
    {
        editor.putString(keyCity, city);
        editor.commit();
    }

    public void setState(String state)
    {
        editor.putString(keyState, state);
        editor.commit();
    }

    public void setCountry(String country)
    {
        editor.putString(keyCountry, country);
        editor.commit();
    }

    /**
     * The plain getters return the caller's default only when the key was never written; after
     * resetPreferences they return "" instead, because reset writes empty strings.
     */
    public String getInviterUrl(String defaultString)
    {
        return prefs.getString(keyInviterUrl, defaultString);
    }

    public String getPhotoUrl(String defaultString)
    {
        return prefs.getString(keyPhotoUrl, defaultString);
    }

    public String getCity(String defaultString)
    {
        return prefs.getString(keyCity, defaultString);
    }

    public String getState(String defaultString)
    {
        return prefs.getString(keyState, defaultString);
    }

    public String getFirstName(String defaultString)
    {
        return prefs.getString(keyFirstName, defaultString);
    }

    public String getLastName(String defaultString)
    {
        return prefs.getString(keyLastName, defaultString);
    }

    public String getEmail(String defaultString)
    {
        return prefs.getString(keyEmail, defaultString);
    }

    public String getDeviceId(String defaultString)
    {
        return prefs.getString(keyDeviceId, defaultString);
    }

    public void setMyInviteCode(String code)
    {
        editor.putString(keyMyInviteCode, code).commit();
    }

    public void setInviteHeader(String header)
    {
        editor.putString(keyInviteHeader, header).commit();
    }

    /**
     * The default is also passed through decryptValue, so when the key is missing the result is
     * decryptValue(defaultValue), not defaultValue itself.
     */
    public String getAiJwAccessSecret(String defaultValue)
    {
        return AppUtils.decryptValue(prefs.getString(keyAiJwAccessSecret, defaultValue), appContext);
    }

    public String getUserId(String defaultValue)
    {
        return AppUtils.decryptValue(prefs.getString(keyUserId, defaultValue), appContext);
    }

    public String getAiJwAccessKey(String defaultValue)
    {
        return AppUtils.decryptValue(prefs.getString(keyAiJwAccessKey, defaultValue), appContext);
    }

    /**
     * The id is stored as whatever encryptValue returns, so reading the raw key with getString
     * yields the encrypted text, not the id.
     */
    public void setUserId(String userId)
    {
        String encryptedValue = AppUtils.encryptValue(userId, appContext);
        editor.putString(keyUserId, encryptedValue);
        editor.commit();
    }

    public void setAiJwAccessKey(String key)
    {
        String encryptedValue = AppUtils.encryptValue(key, appContext);
        editor.putString(keyAiJwAccessKey, encryptedValue);
        editor.commit();
    }

    public void setAiJwAccessSecret(String secret)
    {
        String encryptedValue = AppUtils.encryptValue(secret, appContext);
        editor.putString(keyAiJwAccessSecret, encryptedValue);
        editor.commit();
    }

    public String getFbAccessToken(String defaultValue)
    {
        return prefs.getString(keyFbAccessToken, defaultValue);
    }

    public String getFbAccessSecret(String defaultValue)
    {
        return prefs.getString(keyFbAccessSecret, defaultValue);
    }

    public String getFbFirstName(String defaultValue)
    {
        return prefs.getString(keyFbFirstName, defaultValue);
    }

    public String getFbLastName(String defaultValue)
    {
        return prefs.getString(keyFbLastName, defaultValue);
    }

    public String getFbUserId(String defaultValue)
    {
        return prefs.getString(keyFbUserId, defaultValue);
    }

    public String getFbGender(String defaultValue)
    {
        return prefs.getString(keyFbGender, defaultValue);
    }

    public String getFbBirthday(String defaultValue)
    {
        return prefs.getString(keyFbBirthday, defaultValue);
    }

    public String getFbEmail(String defaultValue)
    {
        return prefs.getString(keyFbEmail, defaultValue);
    }

    /**
     * Chaining commit() onto putString commits the same shared editor, so this behaves like the
     * two-line setters.
     */
    public void setTestMode(boolean testMode)
    {
        editor.putBoolean(keyTestMode, testMode).commit();
    }

    public boolean isTestMode(boolean defaultValue)
    {
        return prefs.getBoolean(keyTestMode, defaultValue);
    }

    /**
     * The category id is kept as a String, even though CategoryType is an enum.
     */
    public void setSelectedCategoryId(String categoryId)
    {
        editor.putString(keySelectedCategoryId, categoryId).commit();
    }

    public String getSelectedCategoryId(String defaultValue)
    {
        return prefs.getString(keySelectedCategoryId, defaultValue);
    }

    /**
     * Resets the preferences related to the user.
     */
    public void resetPreferences()
    {
        // The sentinel "-1" goes through setUserId, so it is stored encrypted like a real id, and
        // getUserId decrypts it.
        setUserId("-1");
        setMyInviteCode("");
        setInviterCode("");
        setPhotoUrl("");
        setFirstName("");
        setLastName("");
        // This stores the ordinal, 2 for UNKNOWN with MALE at 0 and FEMALE at 1, so reordering
        // GenderType changes what stored gender numbers mean.
        setGender(GenderType.UNKNOWN.ordinal());
        setDob("");
        // The opt state is reset to 0, and the access key and secret below are reset to an
        // encrypted empty string.
        setOptState(0);
        setEmail("");
        setAiJwAccessKey("");
        setAiJwAccessSecret("");
    }

    public void resetFacebookPreferences()
    {
        // Each setter commits on its own, so this method does one commit per call, thirteen in
        // all, rather than one batched write.
        setFbAccessToken("");
        setFbExpireStr("");
        setFbBirthday("");
        setFbLoginName("");
        setFbFirstName("");
        setFbLastName("");
        setFbUserId("");
        setFbState("");
        setFbCountry("");
        setFbGender("");
        setFbBirthday("");
        setFbEmail("");
        setFbProfile("");
    }

    /**
     * The default is false, so test mode counts as off until setTestMode(true) has been committed.
     */
    public static boolean isTestModeOn(Context context)
    {
        return Preferences.getInstance(context).isTestMode(false);
    }

    /**
     * This reads the shared prefs field directly because the class has no instance getter for
     * keyDevServer.
     */
    public static boolean isDevServerEnabled(Context context)
    {
        // This is false when the dev server was never set.
        return Preferences.getInstance(context).prefs.getBoolean(keyDevServer, false);
    }
}
