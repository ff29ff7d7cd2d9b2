package com.dornebex.raffle;

/**
 * Easy callback interface to collect integer inputs from other classes.
 */
public interface IntCallback {

	/**
	 * The meaning of each code is defined by the caller that reports it.
	 */
	public void onResultCode(int resultCode);
}
