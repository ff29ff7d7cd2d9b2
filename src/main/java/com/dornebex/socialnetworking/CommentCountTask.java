/*
 * Looks up how many comments a URL has, using a single FQL query on link_stat, and hands each
 * returned count to the controller's listener. doInBackground runs the blocking batch off the UI
 * thread, and onPostExecute then parses the result on the UI thread. Before parsing, the
 * controller's pending action and awaiting flag are cleared and its progress is dismissed, so
 * those happen whether or not a count arrives.
 */
package com.dornebex.socialnetworking;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.model.GraphObject;
import com.dornebex.utils.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CommentCountTask extends AsyncTask<Void, Void, List<Response>> {

	final FacebookController controller;
	private final String url;
	private final Activity activity;

	CommentCountTask(FacebookController facebookController, String url,
			Activity activity) {
		controller = facebookController;
		this.url = url;
		this.activity = activity;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		return fetchLinkStats();
	}

	@Override
	protected void onPostExecute(List<Response> result) {
		showCommentCount(result);
	}

	protected List<Response> fetchLinkStats(Void... params) {
		RequestBatch requestBatch = new RequestBatch();

		Bundle bundle = new Bundle();
		String query = "SELECT url, comment_count FROM link_stat WHERE url = \""
				+ url + "\"";
		bundle.putString("q", query);

		Request request = new Request(null, "fql", bundle, HttpMethod.GET);

		requestBatch.add(request);

		// executeAndWait blocks until every request in the batch finishes and returns their
		// responses as a list, here holding the one FQL request.
		return requestBatch.executeAndWait();
	}

	protected void showCommentCount(List<Response> responses) {
		try {
			controller.pendingAction = PendingAction.NONE;
			controller.awaitingResult = false;
			// The first failed response, or the last one if none failed
			Response response = null;
			for (Response resp : responses) {
				response = resp;
				if (resp != null && resp.getError() != null) {
					break;
				}
			}
			controller.dismissProgress();

			if (activity == null) {
				return;
			}
			if (response == null) {
				return;
			}
			GraphObject graphObject = response.getGraphObject();
			JSONObject object = graphObject.getInnerJSONObject();
			JSONArray data = null;
			if (!object.isNull("data")) {
				data = object.getJSONArray("data");
			}
			if (data == null) {
				return;
			} else {
				for (int i = 0; i < data.length(); i++) {
					JSONObject aJSONObject = data.getJSONObject(i);
					// A row without comment_count still reaches the listener, as an empty string.
					String commentCount = "";
					if (aJSONObject != null
							&& !aJSONObject.isNull("comment_count")) {
						commentCount = aJSONObject.getString("comment_count");
					}
					controller.listener.showCommentCount(commentCount);
				}
				return;
			}
		} catch (Exception e) {
			// Parsing failures, such as a missing or malformed data field, end here: they are
			// logged and the listener gets no count.
			Logger.logException(controller.tag, "" + e.getMessage());
		}

	}

}
