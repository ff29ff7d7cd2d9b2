// Stand-in for the Aarki offer SDK (its obfuscated entry class com.aarki.a): a(activity, key, user)
// registers the app key and user; a(activity, placement, options, listener) opens the offers of a
// placement. Both only record what they were given, for a test to read. No network, no payouts.
package com.aarki;

import android.app.Activity;

import java.util.Map;

public class a {

	private static String key;
	private static String userId;
	private static String placementId;
	private static Map<String, String> options;

	public static void a(Activity activity, String key, String userId) {
		a.key = key;
		a.userId = userId;
	}

	public static void a(Activity activity, String placementId, Map<String, String> options,
			Object listener) {
		a.placementId = placementId;
		a.options = options;
	}

	public static String getKey() {
		return key;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getPlacementId() {
		return placementId;
	}

	public static Map<String, String> getOptions() {
		return options;
	}
}
