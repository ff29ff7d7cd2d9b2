// Stand-in for the Facebook Android SDK 3.x HttpMethod: the verb of a Graph request.
package com.facebook;

public enum HttpMethod {
	/**
	 * Lacks DELETE, which the SDK's HttpMethod also has.
	 */
	GET, POST
}
