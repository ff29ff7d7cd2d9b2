/*
 * Runs account flows through real activities under Robolectric. These cover the splash screen and
 * its location handling, sign-up with validation, date picking and a photo pick, and e-mail
 * sign-in. They also cover sign-in through com.facebook.Session, completing a partial profile, and
 * signing out from the drawer. Steps that wait on the server are awaited with waitFor on the next
 * started activity. Results are checked on screen and by reading the stored profile back through
 * profile or post. NoGeocoderService makes the platform Geocoder fail, so location must come from
 * the web geocoder. Gallery supplies the file path of a picked image.
 */
package com.dornebex.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ListView;

import com.dornebex.AppSession;
import com.dornebex.JobTest;
import com.dornebex.R;
import com.dornebex.ui.dialog.DatePickDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.facebook.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

public class AccountJobsTest extends JobTest {

	@Test
	public void freshStartShowsSplashThenPreLogin() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		assertEquals(splash.getString(R.string.app_name), text(splash, R.id.splashTextView));
		PreLoginActivity preLogin = leaveSplash(splash, PreLoginActivity.class);
		assertNotNull(preLogin.findViewById(R.id.fbBtn));

		// Back on the splash screen closes it, and nothing opens after it
		ActivityController<SplashActivity> closed = Robolectric.buildActivity(SplashActivity.class).setup();
		closed.get().onBackPressed();
		closed.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(closed.get()).getNextStartedActivity());
	}

	@Test
	@Config(shadows = NoGeocoderService.class)
	public void locationFixFillsCountryThroughWebGeocoder() throws Exception {
		SplashActivity splash = start(SplashActivity.class, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(43.66);
		fix.setLongitude(-79.39);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation delivers the fix to the listeners that the splash registered on the
		// system LocationManager.
		shadowOf((LocationManager) splash.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// The lookup finishes asynchronously, so the test waits for the country before checking
		// code and city.
		waitFor("country", () -> "Canada".equals(AppSession.getInstance().getCountry()));
		assertEquals("CA", AppSession.getInstance().getCountryCode());
		assertEquals("Toronto", AppSession.getInstance().getCity());
		leaveSplash(splash, PreLoginActivity.class);
	}

	@Test
	public void locationOffCancelFallsBackToLocaleCountry() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With both providers off, the splash asks the user to enable location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		SplashActivity splash = start(SplashActivity.class, null);
		AppSession.getInstance().setCountryName(null); // the session starts with the locale's country: clear it
		// answerPopUp presses the negative button and returns the pop-up's message. Cancelling
		// must leave the locale's display country in the session.
		assertEquals(splash.getString(R.string.gps_disabled_text), answerPopUp(R.id.pop_up_negative_btn));
		assertEquals(Locale.getDefault().getDisplayCountry(), AppSession.getInstance().getCountry());
		leaveSplash(splash, PreLoginActivity.class);
	}

	@Test
	public void signUpWithBirthdayAndPhotoOpensDashboard() throws Exception {
		// The nanoTime suffix keeps the address unique, so sign-up never meets an existing account
		// on the server.
		String email = "sue" + System.nanoTime() + "@example.com";
		PreLoginActivity preLogin = leaveSplash(start(SplashActivity.class, null), PreLoginActivity.class);
		preLogin.findViewById(R.id.signupBtn).performClick();
		SignUpActivity signUp = follow(preLogin, SignUpActivity.class);
		type(signUp, R.id.firstNameEdt, "Sue");
		type(signUp, R.id.lastNameEdt, "Maker");
		type(signUp, R.id.emailEdt, email);
		type(signUp, R.id.passwordEdt, "pass1");
		signUp.findViewById(R.id.radioFemale).performClick();

		signUp.findViewById(R.id.birthday_section).performClick();
		Dialog date = showing(DatePickDialog.class);
		((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(1991, 2, 4);
		date.findViewById(R.id.buttonSet).performClick();
		assertEquals("03-04-1991", text(signUp, R.id.birthday));

		// A 300×200 PNG is written to the cache directory. Gallery later returns this path for the
		// pick.
		File photo = new File(signUp.getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// a pick from a provider that answers nothing gives no photo
		signUp.findViewById(R.id.roundLayout).performClick();
		// No provider is registered for the "nowhere" authority, so no file is found for the pick
		// and the error toast appears.
		shadowOf(signUp).receiveResult(shadowOf(signUp).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://nowhere/7")));
		assertEquals(signUp.getString(R.string.photo_select_error_msg), ShadowToast.getTextOfLatestToast());

		// The path is set before registration, because Gallery reads its static field on every
		// query. The "media" authority is the one in EXTERNAL_CONTENT_URI, so the pick below
		// resolves to Gallery.
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");
		signUp.findViewById(R.id.roundLayout).performClick();
		Intent pick = shadowOf(signUp).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(signUp).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));

		signUp.findViewById(R.id.signUpBtn).performClick();
		waitFor("dashboard", () -> shadowOf(signUp).peekNextStartedActivity() != null);
		DashboardActivity dashboard = follow(signUp, DashboardActivity.class);
		assertEquals("Sue Maker", text(dashboard, R.id.nameTxtView));

		// The server kept the date in the same month-day-year form. It stored the female choice as
		// "1", and it saved an uploaded photo whose URL the preferences also hold.
		JSONObject profile = profile(email, "pass1");
		assertEquals("03-04-1991", profile.getString("DOB"));
		assertEquals("1", profile.getString("Gender"));
		assertTrue(profile.getString("PhotoURL").contains("files/photo-"));
		assertEquals(profile.getString("PhotoURL"), Preferences.getInstance(dashboard).getPhotoUrl(""));
	}

	@Test
	public void signUpShowsMissingDataAndBadEmailMessages() throws Exception {
		// Last name is left empty, so the missing-data message comes first.
		SignUpActivity signUp = start(SignUpActivity.class, null);
		type(signUp, R.id.firstNameEdt, "Sue");
		type(signUp, R.id.emailEdt, "sue@example.com");
		type(signUp, R.id.passwordEdt, "pass1");
		signUp.findViewById(R.id.signUpBtn).performClick();
		assertEquals(signUp.getString(R.string.validation_missing_data_txt), popUpText());

		type(signUp, R.id.lastNameEdt, "Maker");
		// A second attempt, now with an address that has no @, brings the e-mail message, and no
		// screen opens.
		type(signUp, R.id.emailEdt, "sue.example.com");
		signUp.findViewById(R.id.signUpBtn).performClick();
		assertEquals(signUp.getString(R.string.validation_email_txt), popUpText());
		assertNull(shadowOf(signUp).getNextStartedActivity());

		signUp.findViewById(R.id.birthday_section).performClick();
		Dialog date = showing(DatePickDialog.class);
		((DatePicker) date.findViewById(R.id.datePicker1)).updateDate(2100, 0, 1);
		date.findViewById(R.id.buttonSet).performClick();
		assertEquals("Date cannot be set in the Future", ShadowToast.getTextOfLatestToast());
		assertTrue(date.isShowing());
	}

	@Test
	public void signInOpensDashboard() throws Exception {
		String email = newUser("Bob");
		PreLoginActivity preLogin = leaveSplash(start(SplashActivity.class, null), PreLoginActivity.class);
		preLogin.findViewById(R.id.jwBtn).performClick();
		SignInActivity signIn = follow(preLogin, SignInActivity.class);
		type(signIn, R.id.nameEdt, email);
		type(signIn, R.id.passwordEdt, "secret");
		signIn.findViewById(R.id.signInBtn).performClick();
		waitFor("dashboard", () -> shadowOf(signIn).peekNextStartedActivity() != null);
		DashboardActivity dashboard = follow(signIn, DashboardActivity.class);
		assertEquals("Bob Tester", text(dashboard, R.id.nameTxtView));
	}

	@Test
	public void signInChecksFieldsAndShowsServerMessageOnWrongPassword() throws Exception {
		String email = newUser("Cat");
		SignInActivity signIn = start(SignInActivity.class, null);
		// With both fields empty the e-mail check fires first. Filling the e-mail then brings the
		// empty-password message, and only then is the server asked.
		signIn.findViewById(R.id.signInBtn).performClick();
		assertEquals(signIn.getString(R.string.validation_email_txt), popUpText());
		type(signIn, R.id.nameEdt, email);
		signIn.findViewById(R.id.signInBtn).performClick();
		assertEquals(signIn.getString(R.string.validation_pwd_empty_txt), popUpText());
		type(signIn, R.id.passwordEdt, "wrong");
		signIn.findViewById(R.id.signInBtn).performClick();
		// The server's message arrives asynchronously, so popUpText is polled until it matches.
		waitFor("message", () -> popUpText().equals("The e-mail or password is not correct."));
		assertNull(shadowOf(signIn).getNextStartedActivity());
	}

	@Test
	public void incompleteProfileIsCompletedOnSignUpScreen() throws Exception {
		String email = "dan" + System.nanoTime() + "@example.com";
		// The account is created directly with only an e-mail and a hashed password, so sign-in
		// finds a profile without names and sends the user to the sign-up screen to complete it.
		post("user/signup", "Email", email, "Password", AppUtils.sha1Hex("secret"));
		SignInActivity signIn = start(SignInActivity.class, null);
		type(signIn, R.id.nameEdt, email);
		type(signIn, R.id.passwordEdt, "secret");
		signIn.findViewById(R.id.signInBtn).performClick();
		waitFor("sign-up screen", () -> shadowOf(signIn).peekNextStartedActivity() != null);
		SignUpActivity complete = follow(signIn, SignUpActivity.class);
		assertEquals(email, text(complete, R.id.emailEdt));
		// When completing a profile, the password field is hidden and the e-mail is filled in.
		assertFalse(complete.findViewById(R.id.passwordEdt).isShown());
		type(complete, R.id.firstNameEdt, "Dan");
		type(complete, R.id.lastNameEdt, "Later");
		complete.findViewById(R.id.signUpBtn).performClick();
		waitFor("dashboard", () -> shadowOf(complete).peekNextStartedActivity() != null);
		DashboardActivity dashboard = follow(complete, DashboardActivity.class);
		assertEquals("Dan Later", text(dashboard, R.id.nameTxtView));
		assertEquals("Dan", profile(email, "secret").getString("FirstName"));
	}

	@Test
	public void facebookSignInCreatesUserThenReturns() throws Exception {
		String fbId = "fb" + System.nanoTime();
		String email = fbId + "@example.com";
		// This signed-in user gives the session its id, names, e-mail, gender and a month/day/year
		// birthday.
		Session.setSignedInUser(new JSONObject().put("id", fbId).put("name", "Fay Book").put("first_name", "Fay")
				.put("last_name", "Book").put("email", email).put("gender", "female").put("birthday", "05/06/1992"));
		DashboardActivity dashboard = facebookSignIn();
		assertEquals("Fay Book", text(dashboard, R.id.nameTxtView));
		Preferences prefs = Preferences.getInstance(dashboard);
		JSONObject profile = post("user/demographics", "UserID", prefs.getUserId(""), "JWAccessKey", prefs.getAiJwAccessKey(""));
		// The server stores female as "1" and keeps the birthday exactly as the session gave it.
		assertEquals("1", profile.getString("Gender"));
		assertEquals("05/06/1992", profile.getString("DOB"));

		// The first name is changed on the server. After preferences are reset, the same id signs
		// in again and the dashboard shows "Faye Book" from the server, not the session's "Fay".
		post("user/update", "UserID", prefs.getUserId(""), "JWAccessKey", prefs.getAiJwAccessKey(""), "FirstName", "Faye");
		prefs.resetPreferences(); // signed out; the returning user signs in again
		assertEquals("Faye Book", text(facebookSignIn(), R.id.nameTxtView));
	}

	@Test
	public void signOutFromDrawerClearsPreferencesAndOpensPreLogin() throws Exception {
		signIn(newUser("Gus"));
		DashboardActivity dashboard = openDashboard();
		ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
		// Position 6 of the drawer is the sign-out entry. Confirming with the positive button
		// signs out.
		drawer.performItemClick(drawer.getChildAt(6), 6, 6);
		assertEquals(dashboard.getString(R.string.sign_out_confirm_msg), answerPopUp(R.id.pop_up_positive_btn));
		follow(dashboard, PreLoginActivity.class);
		// After sign-out the user id reads "-1" even though the default passed is "", and the
		// first name reads empty.
		assertEquals("-1", Preferences.getInstance(dashboard).getUserId(""));
		assertEquals("", Preferences.getInstance(dashboard).getFirstName(""));
	}

	// ------------------------------------------------------------------ helpers

	private DashboardActivity facebookSignIn() {
		PreLoginActivity preLogin = leaveSplash(start(SplashActivity.class, null), PreLoginActivity.class);
		preLogin.findViewById(R.id.fbBtn).performClick();
		waitFor("dashboard", () -> shadowOf(preLogin).peekNextStartedActivity() != null);
		return follow(preLogin, DashboardActivity.class);
	}

	/** A device without a geocoding service: the platform geocoder fails, as Android's does then. */
	@Implements(Geocoder.class)
	public static class NoGeocoderService {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			// Every lookup fails, like a device that has no geocoding service.
			throw new IOException("Service not Available");
		}
	}

	/** The gallery's media provider: answers the DATA column of a picked image with the file the test made. */
	public static class Gallery extends ContentProvider {
		/**
		 * This is static because Robolectric creates the provider itself. It must be set before
		 * setupContentProvider and any pick.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a PNG image.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Insert, delete and update are not used by the pick and change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
