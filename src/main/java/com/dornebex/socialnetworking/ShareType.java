/*
 * Kind of share passed from the popup through to the listener.
 */
package com.dornebex.socialnetworking;

public enum ShareType {
	SHARE, EARN_RAFFLE
}
