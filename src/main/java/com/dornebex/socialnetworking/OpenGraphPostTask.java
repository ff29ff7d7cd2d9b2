package com.dornebex.socialnetworking;

import android.app.Activity;
import android.os.AsyncTask;

import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.OpenGraphAction;
import com.facebook.model.OpenGraphObject;

import java.util.Arrays;
import java.util.List;

/**
 * Posts an Open Graph object and an action that refers to it in one batch, off the UI thread. The
 * responses are handled on the UI thread.
 */
class OpenGraphPostTask extends AsyncTask<Void, Void, List<Response>> {

	final FacebookController controller;
	private final String objectType;
	private final String imageUrl;
	private final String title;
	private final String description;
	private final String actionProperty;
	private final Activity activity;

	OpenGraphPostTask(FacebookController facebookController, String objectType,
			String image_url, String title, String description,
			String actionProperty, Activity activity) {
		controller = facebookController;
		this.objectType = objectType;
		this.imageUrl = image_url;
		this.title = title;
		this.description = description;
		this.actionProperty = actionProperty;
		this.activity = activity;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {

		return postToOpenGraph();
	}

	@Override
	protected void onPostExecute(List<Response> result) {
		handleResponses(result);
	}

	/**
	 * Runs on the background thread. executeAndWait blocks until every request in the batch has
	 * returned.
	 */
	protected List<Response> postToOpenGraph(Void... params) {
		RequestBatch requestBatch = new RequestBatch();

		// Set up the object request callback
		Request.Callback callback = new ObjectPostCallback(this);

		// Create an object
		OpenGraphObject object = OpenGraphObject.Factory
				.createForPost(objectType);

		// Set the object's properties
		object.setImageUrls(Arrays.asList(imageUrl));
		object.setTitle(title);
		object.setUrl("https://www.facebook.com/appcenter/example_app");
		object.setDescription(description);

		// Create an action
		OpenGraphAction action = OpenGraphAction.Factory
				.createForPost("example_app:love");

		// Construct Object request and add to batch
		Request objectRequest = Request.newPostOpenGraphObjectRequest(
				Session.getActiveSession(), object, callback);
		// Set corresponding placeholder id
		objectRequest.setBatchEntryName("createObject");
		// The object request goes in first because the action's "{result=createObject:$.id}"
		// reference can only point to an earlier named entry in the batch.
		requestBatch.add(objectRequest);

		// Set the action's objectId parameter from the object request
		action.setProperty(actionProperty, "{result=createObject:$.id}");

		// Construct Action request and add to batch
		Request actionRequest = Request.newPostOpenGraphActionRequest(
				Session.getActiveSession(), action, new ActionPostCallback(
						OpenGraphPostTask.this));
		requestBatch.add(actionRequest);

		// The list holds one response per request in batch order, object first and then action.
		return requestBatch.executeAndWait();
	}

	protected void handleResponses(List<Response> responses) {
		// The first failed response, or the last one if none failed
		Response response = null;
		// An empty list leaves response null, and it is passed on to handlePostResponse as is.
		for (Response resp : responses) {
			response = resp;
			if (resp != null && resp.getError() != null) {
				break;
			}
		}
		controller.handlePostResponse(response, activity);
	}

}
