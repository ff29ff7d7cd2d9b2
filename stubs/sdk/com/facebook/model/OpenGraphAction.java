// Stand-in for the Facebook Android SDK 3.x OpenGraphAction: an Open Graph action of a type, to be posted.
package com.facebook.model;

import org.json.JSONObject;

public class OpenGraphAction extends GraphObject {

	public static class Factory {
		public static OpenGraphAction createForPost(String type) {
			OpenGraphAction action = new OpenGraphAction();
			action.setProperty("type", type);
			return action;
		}
	}

	private OpenGraphAction() {
		super(new JSONObject());
	}
}
