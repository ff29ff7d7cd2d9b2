/*
 * Callbacks for choosing a share target and for receiving a prepared share intent.
 */
package com.dornebex.socialnetworking;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

public interface ShareTargetListener {
	void onTargetChosen(ResolveInfo target, ShareType type);

	void onShareIntentReady(Intent shareIntent, Uri pngUri);
}
