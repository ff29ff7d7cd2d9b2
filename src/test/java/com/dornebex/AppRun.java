/*
 * Walks the app screen by screen from SplashActivity, for at most ten screens. Each screen is
 * printed by texts, which walks its view tree depth first. Then four seconds of main looper time
 * pass, and the activity the screen started next, if any, is built with that intent. The walk ends
 * when a screen starts nothing or starts an intent without a component.
 */
package com.dornebex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornebex.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app as its host would: SplashActivity under Robolectric, against the server that the system property
 * dornebex.server names, printing each screen the app shows (its activity and visible texts) as it moves on.
 * Run: mvn test -Dtest=AppRun -Ddornebex.server=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() {
		System.out.println("Server: " + System.getProperty("dornebex.server"));
		Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The limit of ten stops two screens that start each other from looping forever.
		for (int i = 0; i < 10 && screen != null; i++) {
			System.out.println("== " + screen.getClass().getSimpleName() + "\n" + texts(screen.getWindow().getDecorView()));
			// Four seconds is the same span JobTest.leaveSplash uses; it lets delayed posts run
			// before the next started activity is looked up.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
			Intent next = shadowOf(screen).getNextStartedActivity();
			// Implicit intents, like a plain VIEW, carry no component here, so they end the walk
			// instead of failing to load.
			screen = next == null || next.getComponent() == null ? null
					: (Activity) Robolectric.buildActivity(loadClass(next), next).setup().get();
		}
	}

	/** All visible texts of a view tree, one after the other. */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so its children are skipped too.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Buttons and edit fields are TextViews too, so their labels and contents appear.
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> loadClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
