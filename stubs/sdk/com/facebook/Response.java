// Stand-in for the Facebook Android SDK 3.x Response: the answer to one Graph request, either a graph
// object or an error.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final Request request;
	private final GraphObject graphObject;
	private final FacebookRequestError error;

	Response(Request request, GraphObject graphObject, FacebookRequestError error) {
		this.request = request;
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public Request getRequest() {
		return request;
	}
}
