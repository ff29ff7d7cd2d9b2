// Stand-in for the Facebook Android SDK 3.x Request: a Graph request answered on this machine, no network.
// "me" answers the signed-in user's profile; Open Graph object and action posts answer an id derived
// from what was posted; an FQL link_stat query answers the comment count a test set (default 0).
// Everything but the public FQL query needs an open session.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static final Pattern FQL_URL = Pattern.compile("url\\s*=\\s*\"([^\"]*)\"");
	private static final Pattern BATCH_REFERENCE = Pattern.compile("\\{result=(\\w+):\\$\\.id\\}");

	private static int commentCount;

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private GraphObject graphObject;
	private Callback callback;
	private String batchEntryName;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	/** Test hook: the comment_count every link_stat query answers. */
	public static void setCommentCount(int count) {
		commentCount = count;
	}

	public static Request newPostOpenGraphObjectRequest(Session session, OpenGraphObject object,
			Callback callback) {
		return newRequest(session, "me/objects/" + object.getProperty("type"), object, callback);
	}

	public static Request newPostOpenGraphActionRequest(Session session, OpenGraphAction action,
			Callback callback) {
		return newRequest(session, "me/" + action.getProperty("type"), action, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return newRequest(session, "me", null, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	private static Request newRequest(Session session, String graphPath, GraphObject object,
			Callback callback) {
		Request request = new Request(session, graphPath, null, object == null ? HttpMethod.GET
				: HttpMethod.POST);
		request.graphObject = object;
		request.callback = callback;
		return request;
	}

	public void setBatchEntryName(String batchEntryName) {
		this.batchEntryName = batchEntryName;
	}

	public Session getSession() {
		return session;
	}

	/** Runs the request and calls its callback on the main thread. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute(null);
			}
		});
	}

	/** Answers the request and calls its callback on the calling thread. */
	Response execute(Map<String, String> entryIds) {
		Response response;
		try {
			response = new Response(this, answer(entryIds), null);
		} catch (FacebookException e) {
			response = new Response(this, null, new FacebookRequestError(e.getMessage()));
		} catch (JSONException e) {
			response = new Response(this, null, new FacebookRequestError(e.getMessage()));
		}
		if (entryIds != null && batchEntryName != null && response.getGraphObject() != null) {
			entryIds.put(batchEntryName, "" + response.getGraphObject().getProperty("id"));
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	private GraphObject answer(Map<String, String> entryIds) throws JSONException {
		if ("fql".equals(graphPath) && httpMethod == HttpMethod.GET) {
			JSONArray rows = new JSONArray();
			Matcher url = FQL_URL.matcher(parameters.getString("q", ""));
			if (url.find()) {
				rows.put(new JSONObject().put("url", url.group(1)).put("comment_count", commentCount));
			}
			return new GraphObject(new JSONObject().put("data", rows));
		}
		if (session == null || !session.isOpened()) {
			throw new FacebookException("An open Facebook session is required for " + graphPath);
		}
		if ("me".equals(graphPath)) {
			return new GraphUser(new JSONObject(session.getUser().toString()));
		}
		if (httpMethod == HttpMethod.POST && graphObject != null) {
			JSONObject posted = graphObject.getInnerJSONObject();
			for (Iterator<String> keys = posted.keys(); keys.hasNext();) {
				String key = keys.next();
				Matcher reference = BATCH_REFERENCE.matcher(posted.optString(key));
				if (entryIds != null && reference.matches() && entryIds.containsKey(reference.group(1))) {
					posted.put(key, entryIds.get(reference.group(1)));
				}
			}
			// The id is derived from the poster and what was posted
			String id = session.getUser().optString("id") + "_"
					+ Integer.toHexString((graphPath + posted).hashCode());
			// The SDK reads this id from the Graph API's reply; here nothing is sent.
			return new GraphObject(new JSONObject().put("id", id));
		}
		throw new FacebookException("Unsupported Graph request: " + httpMethod + " " + graphPath);
	}
}
