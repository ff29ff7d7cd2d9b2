/*
 * Loads the banner list from private preferences into a BannerCache when constructed, then writes
 * the cache's current names and statuses back on refresh. The cache's collections are shared and
 * mutated directly, so both classes must see the same instance.
 */
package com.lanrania.sdk.android;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * Keeps the banner cache's list in the SDK's preferences: read when the offers open, written
 * back on refresh. "banners" holds the names in order (a JSON array), "statuses" the status of
 * each name (a JSON object).
 */
class BannerAdapter {

    private final SharedPreferences preferences;
    private final BannerCache bannerCache;

    BannerAdapter(Context context, BannerCache bannerCache) {
        this.preferences = context.getSharedPreferences("lanrania_banners", Context.MODE_PRIVATE);
        this.bannerCache = bannerCache;
        try {
            // The defaults "[]" and "{}" make a first run load nothing instead of failing.
            JSONArray names = new JSONArray(preferences.getString("banners", "[]"));
            for (int i = 0; i < names.length(); i++) {
                // Names are appended to whatever the list already holds, so building two adapters
                // on one cache doubles the names.
                bannerCache.bannerNames.add(names.getString(i));
            }
            JSONObject statuses = new JSONObject(preferences.getString("statuses", "{}"));
            Iterator<String> keys = statuses.keys();
            while (keys.hasNext()) {
                String bannerName = keys.next();
                bannerCache.bannerStatuses.put(bannerName, statuses.getString(bannerName));
            }
        } catch (JSONException e) {
            Logger.log("WebViewActivity", e.getMessage());
        }
    }

    void refresh() {
        // Both keys go in one edit, and commit writes synchronously, so names and statuses are
        // stored together.
        preferences.edit()
                .putString("banners", new JSONArray(bannerCache.bannerNames).toString())
                .putString("statuses", new JSONObject(bannerCache.bannerStatuses).toString())
                .commit();
    }
}
