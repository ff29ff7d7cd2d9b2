// Stand-in for the Facebook Android SDK 3.x Session: a session opens only for the Facebook user a run or
// test has signed in with setSignedInUser; until then opening it fails, as a signed-out service would.
// No network: the token and expiry are computed here.
package com.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

import org.json.JSONObject;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

	private static Session activeSession;
	private static JSONObject signedInUser;
	private static int openCount;

	private final JSONObject user;
	private final SessionState state;
	private final String accessToken;
	private final Date expirationDate;

	private Session(JSONObject user) {
		this.user = user;
		if (user != null) {
			state = SessionState.OPENED;
			// The token and expiry are made here; the SDK gets them from the Facebook login.
			accessToken = "token-" + user.optString("id") + "-" + (++openCount);
			expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS);
		} else {
			state = SessionState.CLOSED_LOGIN_FAILED;
			accessToken = null;
			expirationDate = null;
		}
	}

	/**
	 * Test hook: the Facebook account the login answers with (Graph user fields such as id, name,
	 * first_name, last_name, email, gender, birthday, link, and location {state, country}). Null signs
	 * out and closes the active session.
	 */
	public static void setSignedInUser(JSONObject profile) {
		signedInUser = profile;
		if (profile == null) {
			activeSession = null;
		}
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/**
	 * Logs in as the signed-in user and makes the new session the active one. The callback runs on
	 * the main thread, as after the login screen, with the failure when nobody is signed in.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			final StatusCallback callback) {
		final Session session = new Session(allowLoginUI ? signedInUser : null);
		activeSession = session;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.call(session, session.state, session.isOpened() ? null
						: new FacebookException("Facebook login failed: no user is signed in"));
			}
		});
		return session;
	}

	public boolean isOpened() {
		// Also needs this to be the active session, where the SDK's isOpened goes by the session's
		// state alone.
		return state == SessionState.OPENED && this == activeSession;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	JSONObject getUser() {
		return user;
	}
}
