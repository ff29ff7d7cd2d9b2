package com.dornebex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.dornebex.JobTest;
import org.junit.Test;
import java.time.Duration;

public class StartTest extends JobTest {
	@Test
	public void signedInStartOpensDashboard() throws Exception {
		signIn(newUser("Ann"));
		SplashActivity splash = start(SplashActivity.class, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		DashboardActivity dashboard = follow(splash, DashboardActivity.class);
		assertEquals("Ann Tester", ((android.widget.TextView) dashboard.findViewById(com.dornebex.R.id.nameTxtView)).getText().toString());
		System.out.println(texts(dashboard.getWindow().getDecorView()));
	}
}
