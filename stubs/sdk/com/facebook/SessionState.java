// Stand-in for the Facebook Android SDK 3.x SessionState: the two outcomes of a login.
package com.facebook;

public enum SessionState {
	/**
	 * Only two states; the SDK's SessionState also has CREATED, OPENING and CLOSED, among others.
	 */
	OPENED, CLOSED_LOGIN_FAILED
}
