/*
 * Facebook operations the controller can be waiting on; callbacks reset it to NONE.
 */
package com.dornebex.socialnetworking;

public enum PendingAction {
	NONE, POST_OPEN_GRAPH, POST_STATUS, READ_PROFILE, READ_GRAPH_OBJECT
}
