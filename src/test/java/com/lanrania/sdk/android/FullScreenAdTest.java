/*
 * Shows a complete full-screen ad with a close image, a 5000 ms timeout and impression reporting,
 * then checks a tap and the countdown. showAd starts the ad, waits for the image, and advances the
 * main looper 1100 ms until the impression has been reported once, so each test starts from a
 * counted, visible ad.
 */
package com.lanrania.sdk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.dornebex.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The README's example: a full-screen ad served by the stand-in server. */
public class FullScreenAdTest extends JobTest {

	private FullScreenAdActivity showAd(String impressionId) {
		String base = SERVER.url();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenAdActivity.class)
				.putExtra(FullScreenAdActivity.EXTRA_IMAGE_URL, base + "lanrania/ad.png")
				.putExtra(FullScreenAdActivity.EXTRA_CLICK_URL, "https://advertiser.example/landing")
				.putExtra(FullScreenAdActivity.EXTRA_CLOSE_BUTTON_URL, base + "lanrania/close.png")
				.putExtra(FullScreenAdActivity.EXTRA_TIMEOUT, 5000L)
				.putExtra(FullScreenAdActivity.EXTRA_IMPRESSION_ID, impressionId)
				.putExtra(FullScreenAdActivity.EXTRA_REPORT_URL, base + "lanrania/impression");
		FullScreenAdActivity ad = start(FullScreenAdActivity.class, intent);
		// The activity gives its image view id 1.
		ImageView image = (ImageView) ad.findViewById(1);
		waitFor("the ad image", () -> image.getDrawable() != null);
		// 1100 ms of main-looper time lets a report scheduled within about a second of display run
		// before the server is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		waitFor("the impression report", () -> SERVER.impressions(impressionId) == 1);
		return ad;
	}

	@Test
	public void tapOpensTheClickUrlOnce() {
		FullScreenAdActivity ad = showAd("imp-tap");
		ImageView image = (ImageView) ad.findViewById(1);
		image.performClick();
		// The second tap must not open the landing page again; only one started activity is
		// expected.
		image.performClick();
		Intent opened = shadowOf(ad).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(Uri.parse("https://advertiser.example/landing"), opened.getData());
		assertNull(shadowOf(ad).getNextStartedActivity());
		assertTrue(ad.isFinishing());
	}

	@Test
	public void countdownClosesTheAd() {
		FullScreenAdActivity ad = showAd("imp-timeout");
		assertFalse(ad.isFinishing());
		// 1100 ms already passed in showAd, so 5000 more make 6100 in all, past the 5000 ms
		// timeout; after only the first 1100 the ad was still open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertTrue(ad.isFinishing());
		// Closing by timeout opens no landing page.
		assertNull(shadowOf(ad).getNextStartedActivity());
	}
}
