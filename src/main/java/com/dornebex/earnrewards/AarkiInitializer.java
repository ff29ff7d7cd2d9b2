/*
 * Reads the stored user id and, when it is not blank, passes it to com.aarki.a.a along with the
 * activity, the application's placement id and a map of device id, country and app version fields.
 * The constructor runs initialize at once, so creating the object is the whole use. Every failure
 * inside initialize is logged, not thrown.
 */
package com.dornebex.earnrewards;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dornebex.AppSession;
import com.dornebex.DorneBexApp;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;
import com.dornebex.utils.Preferences;

import java.util.HashMap;
import java.util.Map;

public class AarkiInitializer {

    private Context context;
    private String userId = "";
    private final String logTag = getClass().getSimpleName();
    private DorneBexApp app;

    /**
     * The context must be an Activity whose application is a DorneBexApp. These casts sit outside
     * initialize's try, so a wrong context throws from the constructor.
     */
    public AarkiInitializer(Context c) {
        context = c;
        userId = Preferences.getInstance(context).getUserId("-1");
        app = (DorneBexApp) ((Activity) context).getApplication();
        initialize();
    }

    public void initialize() {
        try {

            if (AppUtils.isNullOrBlank(userId)) {
                Logger.logError(logTag, "invalid user id: " + userId);
            } else {
                // Ids longer than 16 characters are kept but marked: a 20-character id becomes
                // "InvalidID: " followed by those 20 characters.
                if (userId.length() > 16) {
                    userId = "InvalidID: " + userId;
                }

                String appVersion;
                try {
                    appVersion = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    appVersion = "x.x.x";
                }
                Map<String, String> customFields = new HashMap<String, String>();
                customFields.put(
                        "device_id",
                        Preferences.getInstance(context).getDeviceId(
                                "android:undefined_device_id"));
                // The country field is added only when the session has a non-blank country, while
                // device id and app version are put in unconditionally.
                if (!AppUtils.isNullOrBlank(AppSession.getInstance().getCountry())) {
                    customFields.put("country", AppSession.getInstance().getCountry());
                }
                customFields.put("app_version", appVersion);

                String placementId = null;
                // With no placement id stored, a value is saved on the app and the thrown
                // exception lands in the outer catch, so the call below is skipped on this
                // attempt.
                if (app.getAarkiPlacementId() == null) {
                    app.setAarkiPlacementId("YOUR_AARKI_PLACEMENT_ID");
                    throw new NullPointerException("Aarki Placement Id is Null");
                } else {
                    placementId = app.getAarkiPlacementId();
                }
                com.aarki.a.a((Activity) context, placementId, customFields,
                        null);
            }
        } catch (Exception e) {
            Logger.logError(logTag, "" + e.getMessage());
        }
    }

}
