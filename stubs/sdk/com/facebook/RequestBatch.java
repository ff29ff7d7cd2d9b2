// Stand-in for the Facebook Android SDK 3.x RequestBatch: runs its requests in order on the calling
// thread, calls each request's callback, and returns one response per request.
package com.facebook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RequestBatch {

	private final List<Request> requests = new ArrayList<Request>();

	public boolean add(Request request) {
		return requests.add(request);
	}

	/**
	 * Runs each request here; the SDK sends them as one batch call.
	 */
	public List<Response> executeAndWait() {
		// Ids of the named entries, for "{result=name:$.id}" references in later entries
		Map<String, String> entryIds = new HashMap<String, String>();
		List<Response> responses = new ArrayList<Response>();
		for (Request request : requests) {
			responses.add(request.execute(entryIds));
		}
		return responses;
	}
}
