// Stand-in for the Facebook Android SDK 3.x OpenGraphObject: an Open Graph object of a type, to be posted.
package com.facebook.model;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OpenGraphObject extends GraphObject {

	public static class Factory {
		public static OpenGraphObject createForPost(String type) {
			OpenGraphObject object = new OpenGraphObject();
			object.setProperty("type", type);
			return object;
		}
	}

	private OpenGraphObject() {
		super(new JSONObject());
	}

	public void setImageUrls(List<String> urls) {
		setProperty("image", new JSONArray(urls));
	}

	public void setTitle(String title) {
		setProperty("title", title);
	}

	public void setUrl(String url) {
		setProperty("url", url);
	}

	public void setDescription(String description) {
		setProperty("description", description);
	}
}
