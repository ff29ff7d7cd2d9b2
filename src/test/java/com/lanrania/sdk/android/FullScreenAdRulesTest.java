/*
 * Checks how the full-screen ad activity places its content after the first accelerometer reading,
 * and its cases without a close image or timeout. heldLeft registers an accelerometer, starts the
 * ad, delivers one reading and waits for the image. The static errorListener is set per test and
 * cleared after each one, so no later test reports into an old list.
 */
package com.lanrania.sdk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dornebex.JobTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The full-screen ad's rules: how the first reading of the device turns it, and its error and no-close cases. */
public class FullScreenAdRulesTest extends JobTest {

	@After
	public void noErrorListener() {
		FullScreenAdActivity.errorListener = null;
	}

	private static Intent ad(String image, String impressionId) {
		// Only the image, click, impression and report extras are set, so these ads have no close
		// button image and no timeout.
		return new Intent(RuntimeEnvironment.getApplication(), FullScreenAdActivity.class)
				.putExtra(FullScreenAdActivity.EXTRA_IMAGE_URL, SERVER.url() + image)
				.putExtra(FullScreenAdActivity.EXTRA_CLICK_URL, "https://advertiser.example/landing")
				.putExtra(FullScreenAdActivity.EXTRA_IMPRESSION_ID, impressionId)
				.putExtra(FullScreenAdActivity.EXTRA_REPORT_URL, SERVER.url() + "lanrania/impression");
	}

	/** Starts the ad on a device with an accelerometer and delivers one reading held turned to the left. */
	private static FullScreenAdActivity heldLeft(Intent intent) {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
		// Nothing is placed before the first reading arrives, since placement depends on it.
		assertNull(ad.contentLayout.getParent()); // nothing placed before the first reading
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {9.8f, 0.5f, 0f}).build());
		// The activity stops listening after the first reading, so later movement cannot re-place
		// the ad.
		assertFalse(shadowOf(sensors).hasListener(ad));
		waitFor("the ad image", () -> ad.imageView.getDrawable() != null);
		return ad;
	}

	private static int rule(View view, int verb) {
		// getRules gives, for each verb, either an anchor view id or RelativeLayout.TRUE, which is
		// -1; the 1 these tests expect is the id that FullScreenAdTest uses to find the image
		// view, so the button is aligned to the image's edges.
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void firstReadingTurnsTheImageWithTheDeviceUnlessTheAdSaysNot() {
		// portrait, turned left: the 320x480 image is shown turned a quarter, the close button bottom right
		FullScreenAdActivity turned = heldLeft(ad("lanrania/ad.png", "imp-turned"));
		Drawable image = turned.imageView.getDrawable();
		// The 320 by 480 image is rotated a quarter turn, so its drawable reports 480 wide by 320
		// high.
		assertEquals(480, image.getIntrinsicWidth());
		assertEquals(320, image.getIntrinsicHeight());
		assertEquals(1, rule(turned.closeButton, RelativeLayout.ALIGN_BOTTOM));
		assertEquals(1, rule(turned.closeButton, RelativeLayout.ALIGN_RIGHT));

		FullScreenAdActivity upright = heldLeft(ad("lanrania/ad.png", "imp-upright")
				.putExtra(FullScreenAdActivity.EXTRA_ROTATE_WITH_DEVICE, false));
		// With rotation turned off the image keeps its 320 width, and the close button returns to
		// the top right.
		assertEquals(320, upright.imageView.getDrawable().getIntrinsicWidth());
		assertEquals(1, rule(upright.closeButton, RelativeLayout.ALIGN_TOP));
		assertEquals(1, rule(upright.closeButton, RelativeLayout.ALIGN_RIGHT));
	}

	@Test
	public void aFailedImageIsReportedToTheAppAndAnAdWithoutCloseUrlOrTimeoutStays() {
		List<String> errors = new ArrayList<String>();
		FullScreenAdActivity.errorListener = new ActionCallback() {
			public void onMessage(String message) { errors.add(message); }
			public void onComplete() { }
		};
		FullScreenAdActivity failed = Robolectric.buildActivity(FullScreenAdActivity.class,
				ad("lanrania/missing.gif", "imp-failed")).setup().get();
		waitFor("the error", () -> !errors.isEmpty());
		// The failed image load reports the server's 404 through the listener.
		assertTrue(errors.get(0), errors.get(0).contains("404"));
		assertNull(failed.imageView.getDrawable());
		// With no image, the close button is not shown.
		assertEquals(View.INVISIBLE, failed.closeButton.getVisibility());

		FullScreenAdActivity plain = Robolectric.buildActivity(FullScreenAdActivity.class,
				ad("lanrania/ad.png", "imp-plain")).setup().get();
		waitFor("the impression report", () -> SERVER.impressions("imp-plain") == 1);
		// A minute passes and the ad still does not finish, because it has no timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(View.VISIBLE, plain.closeButton.getVisibility());
		// Without a close image URL the button is shown but cannot be pressed.
		assertFalse(plain.closeButton.isEnabled());
		assertFalse(plain.isFinishing());
		// A failed image produces no impression report.
		assertEquals(0, SERVER.impressions("imp-failed"));
	}
}
