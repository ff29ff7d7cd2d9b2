// Stand-in for the start-up SDK that SplashActivity initialises first (its vendor is unnamed): a no-op.
package com.vendor.sdk;

import android.content.Context;

public class StartupInitializer {

	public static void initialize(Context context) {
	}
}
