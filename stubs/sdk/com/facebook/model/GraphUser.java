// Stand-in for the Facebook Android SDK 3.x GraphUser: the profile fields of a Facebook user.
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, unlike the SDK's GraphUser interface.
 */
public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getFirstName() {
		return getInnerJSONObject().optString("first_name", null);
	}

	public String getLastName() {
		return getInnerJSONObject().optString("last_name", null);
	}

	public String getBirthday() {
		return getInnerJSONObject().optString("birthday", null);
	}

	public GraphLocation getLocation() {
		JSONObject location = getInnerJSONObject().optJSONObject("location");
		return location == null ? null : new GraphLocation(location);
	}
}
