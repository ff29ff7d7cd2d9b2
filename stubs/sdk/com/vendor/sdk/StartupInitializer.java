// Stand-in for the start-up SDK that SplashActivity initialises first (its vendor is unnamed): a no-op
// that counts its runs, so a test can see that it ran.
package com.vendor.sdk;

import android.content.Context;

public class StartupInitializer {

	private static int runCount;

	public static void initialize(Context context) {
		runCount++;
	}

	public static int getRunCount() {
		return runCount;
	}
}
