/*
 * Callback for handing a Bundle of values from one component to another.
 */
package com.dornebex.raffle;

import android.os.Bundle;

public interface BundleCallback {

	public void onBundleReceived(Bundle bundle);
}
