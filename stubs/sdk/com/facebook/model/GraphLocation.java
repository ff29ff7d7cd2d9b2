// Stand-in for the Facebook Android SDK 3.x GraphLocation: the state and country of a user's location.
package com.facebook.model;

import org.json.JSONObject;

public class GraphLocation extends GraphObject {

	public GraphLocation(JSONObject json) {
		super(json);
	}

	public String getState() {
		return getInnerJSONObject().optString("state", null);
	}

	public String getCountry() {
		return getInnerJSONObject().optString("country", null);
	}
}
