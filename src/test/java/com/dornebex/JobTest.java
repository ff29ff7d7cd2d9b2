/*
 * Shared base for the job tests. Class loading starts one StubServer for the whole run and points
 * the app at it through system properties. Every test then gets a fresh app state in newProcess
 * and waits out its background requests in finishBackgroundWork. The helpers move through screens
 * the way Android would (start, follow, leaveSplash), poll the main looper until a condition holds
 * (waitFor, settle) and read dialogs and views. They also create and sign in users by calling the
 * server directly with post.
 */
package com.dornebex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.SplashActivity;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Base of the job tests: the app runs in Robolectric against the stand-in server on this machine (its backend and geocoder). */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {

	/**
	 * Created in the static initialiser before any test runs, so the system properties are set
	 * before any activity starts. All tests share this one server and whatever it holds, including
	 * offers seeded by earlier tests.
	 */
	protected static final StubServer SERVER = startServer();
	/**
	 * Counts new users across the run, so two users with the same first name still get different
	 * e-mails; the first call gives number 1.
	 */
	private static final AtomicInteger USERS = new AtomicInteger();

	private static StubServer startServer() {
		try {
			// Port 0 lets the system choose a free port, and the chosen address is read back
			// through url().
			StubServer server = StubServer.start(0);
			System.setProperty("dornebex.server", server.url());
			System.setProperty("dornebex.geocoder", server.url());
			return server;
		} catch (Exception e) {
			// A failure here surfaces as an ExceptionInInitializerError, which fails every test of
			// every subclass.
			throw new IllegalStateException(e);
		}
	}

	/** Each test starts as a new process would: no app singletons, no Facebook user, no comments. */
	@Before
	public void newProcess() throws Exception {
		for (Class<?> type : new Class<?>[] {Preferences.class, AppSession.class}) {
			// Both classes must keep a static field named instance; renaming it in either one
			// makes every test fail here with NoSuchFieldException.
			Field instance = type.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		// Session and Request hold static state across tests, so it is cleared along with the
		// singletons.
		Session.setSignedInUser(null);
		Request.setCommentCount(0);
	}

	/** Each test ends once its background requests have answered, so no answer lands in the next test's session. */
	@After
	public void finishBackgroundWork() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Both checks are needed, because a task still waiting in the queue does not count as
		// active. The cast relies on AsyncTask.THREAD_POOL_EXECUTOR being a ThreadPoolExecutor.
		waitFor("the background requests", () -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		// The final idle runs what the finished tasks posted back to the main looper, such as
		// onPostExecute.
		idle();
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		// A fixed 30 seconds of real time. The looper's clock is not moved here, so posted delays
		// stay pending.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// Idling before each check applies anything the background threads have already
			// posted.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// The 20 ms sleep gives the real background threads time to work between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Like waitFor, but lets the main looper's clock run too, so posted delays and frames pass. */
	protected static void settle(String what, BooleanSupplier condition) {
		waitFor(what, () -> {
			// Each poll moves the clock 100 ms. At about 120 ms of real time per poll, 30 s moves
			// it roughly 25 s, so a condition that waits on a longer delay times out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** Runs what is due on the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		// setup runs create, start, post-create, resume and visible, so the returned activity is
		// on screen.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		// getNextStartedActivity removes the intent it returns, so a second follow from the same
		// activity sees the one after it.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from, next);
		// Matches by class name, so an intent for another screen fails with both names in the
		// message.
		if (!type.getName().equals(next.getComponent().getClassName())) {
			fail("started " + next.getComponent().getClassName() + ", not " + type.getName());
		}
		return start(type, next);
	}

	/** Starts the app (signed in, after signIn) and goes on to the dashboard when the splash screen's time is up. */
	protected static DashboardActivity openDashboard() {
		return leaveSplash(start(SplashActivity.class, null), DashboardActivity.class);
	}

	/** Lets the splash screen's time pass; returns the screen it goes on to. */
	protected static <T extends Activity> T leaveSplash(SplashActivity splash, Class<T> next) {
		// If the splash waits longer than four seconds, nothing has been started yet and follow
		// fails on its null check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		return follow(splash, next);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	/** The dialog of the type shown last that is still showing, or null. */
	protected static <D extends Dialog> D showing(Class<D> type) {
		// The shadow list keeps every dialog shown during the test, dismissed ones included, so
		// the search starts from the newest and checks isShowing.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
				return type.cast(dialogs.get(i));
			}
		}
		return null;
	}

	/** The message of the pop-up on screen, or "". */
	protected static String popUpText() {
		PopUpDialog popUp = showing(PopUpDialog.class);
		return popUp == null ? "" : ((TextView) popUp.findViewById(R.id.pop_up_dlg_text)).getText().toString();
	}

	/** Presses the button (R.id.pop_up_positive_btn, ...) of the pop-up on screen; returns the pop-up's message. */
	protected static String answerPopUp(int button) {
		// The message is read before the click, since the button may dismiss the pop-up.
		String message = popUpText();
		PopUpDialog popUp = showing(PopUpDialog.class);
		assertNotNull("no pop-up", popUp);
		popUp.findViewById(button).performClick();
		// Runs what the click posted to the main looper before returning.
		idle();
		return message;
	}

	/** All visible texts of a view tree, one after the other. */
	protected static String texts(View view) {
		return AppRun.texts(view);
	}

	/** A new user, signed up on the server with a full profile; returns its e-mail (password "secret"). */
	protected static String newUser(String firstName) throws Exception {
		String email = firstName.toLowerCase() + USERS.incrementAndGet() + "@example.com";
		// The password is sent as the SHA-1 hex of "secret", the same hashing login uses, so the
		// two match.
		JSONObject user = post("user/signup", "Email", email, "Password", AppUtils.sha1Hex("secret"));
		// The UserID and JWAccessKey from the signup answer authorize the profile update.
		post("user/update", "UserID", user.getString("UserID"), "JWAccessKey", user.getString("JWAccessKey"),
				"FirstName", firstName, "LastName", "Tester", "Email", email, "Gender", "1", "DOB", "01-02-1990",
				"OptIn", "1");
		return email;
	}

	/** Stores what sign-in stores, for a user of the server, so the app starts signed in. */
	protected static String signIn(String email) throws Exception {
		JSONObject login = login(email, "secret");
		// Writes straight into the app's Preferences singleton, which newProcess cleared, so the
		// app started next sees this user as signed in.
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		preferences.setUserId(login.getString("UserID"));
		preferences.setAiJwAccessKey(login.getString("JWAccessKey"));
		preferences.setAiJwAccessSecret(login.getString("JWAccessSecret"));
		// The profile call supplies the name and invite fields that are stored alongside the
		// sign-in keys.
		JSONObject profile = post("user/demographics", "UserID", login.getString("UserID"),
				"JWAccessKey", login.getString("JWAccessKey"));
		preferences.setFirstName(profile.getString("FirstName"));
		preferences.setLastName(profile.getString("LastName"));
		preferences.setEmail(email);
		preferences.setInviterCode(profile.getString("InviteCode"));
		preferences.setInviterUrl(profile.getString("InviteURL"));
		return login.getString("UserID");
	}

	/** The server's answer to the user's sign-in: UserID, JWAccessKey, JWAccessSecret. */
	protected static JSONObject login(String email, String password) throws Exception {
		return post("user/login", "Email", email, "Password", AppUtils.sha1Hex(password));
	}

	/** The profile the server keeps for the user. */
	protected static JSONObject profile(String email, String password) throws Exception {
		JSONObject login = login(email, password);
		return post("user/demographics", "UserID", login.getString("UserID"), "JWAccessKey", login.getString("JWAccessKey"));
	}

	/** A form POST to the server's v4 API, as the app sends it. */
	protected static JSONObject post(String op, String... params) throws Exception {
		StringBuilder body = new StringBuilder();
		// Parameters come as name, value pairs, so the count must be even, and only the values are
		// URL-encoded. Example: ("Email", "a b", "Gender", "1") gives Email=a+b&Gender=1.
		for (int i = 0; i < params.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(params[i]).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(SERVER.url() + "v4/" + op).openConnection();
		// setDoOutput makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws an IOException on an error status, so a refused request fails the
		// test with that exception.
		try (InputStream in = c.getInputStream()) {
			// The answer must be a JSON object, and readAllBytes needs Java 9 or later.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
