/*
 * Drives the signed-in dashboard through its launch, wallet, info, rating, test-mode and Back
 * paths, and checks what each hands to the page, the server, other apps or a pop-up. Each test
 * creates and signs in a user, opens the dashboard, and then picks a drawer tab or clicks a view.
 * The launch tab's web page reaches the app through the bridge registered as Launch_Android, and
 * the app answers it by loading javascript: URLs. The tests read those answers from the web view's
 * last loaded URL. The Documents provider shares its static file with the test that sets it, so
 * that field must be assigned before the provider is set up.
 */
package com.dornebex.ui.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.ListView;

import com.dornebex.JobTest;
import com.dornebex.R;
import com.dornebex.net.ApiEndpoints;
import com.dornebex.ui.AccountJobsTest;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.SignUpActivity;
import com.dornebex.ui.WebViewActivity;
import com.dornebex.ui.dialog.DatePickDialog;
import com.dornebex.ui.dialog.FirstLaunchDialog;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.upload.UploadListener;
import com.dornebex.upload.Uploader;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.WebAppInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The Launch tab, the info page, the wallet, rating, test mode and exit. */
public class LaunchTabJobsTest extends JobTest {

	/**
	 * Clicks the drawer row at the given position, then idles so the tab switch posted to the main
	 * looper has run before the caller inspects the screen; position 4 is the launch tab and 3 the
	 * wallet, as the assertions below show.
	 */
	private static void pickTab(DashboardActivity dashboard, int position) {
		((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
		idle();
	}

	private static ShadowWebView web(Activity activity) {
		// The dashboard and the info page both show their content in the view with id content, and
		// its shadow records every URL loaded into it.
		return shadowOf((WebView) activity.findViewById(R.id.content));
	}

	private static void enterRewardCode(DashboardActivity dashboard, String code) {
		// Types the code into the reward field and presses redeem; idling afterwards lets the
		// resulting pop-up appear before it is answered.
		type(dashboard, R.id.rewardCodeEdt, code);
		dashboard.findViewById(R.id.redeemBtn).performClick();
		idle();
	}

	@Test
	public void launchTabLoadsPartnerPageUploadsPickedFileAndSetsDate() throws Exception {
		String email = newUser("Lena");
		String userId = signIn(email);
		DashboardActivity dashboard = openDashboard();
		pickTab(dashboard, 4);

		ShadowWebView web = web(dashboard);
		// The sign-in URL carries the user id, both names and the email; the email is URL-encoded,
		// so its @ arrives as %40.
		assertEquals("https://dashboard.partner.example/signin.html?userID=" + userId + "&firstName=Lena&lastName=Tester&email="
				+ URLEncoder.encode(email, "UTF-8"), web.getLastLoadedUrl());

		// the page asks for a photo for the server's single-file upload; the gallery returns one
		WebAppInterface page = (WebAppInterface) web.getJavascriptInterface("Launch_Android");
		// The upload target passed by the page already carries the user id, so the app only has to
		// post the picked file to it.
		page.launchGallery(SERVER.url() + "v4/upload_file?userID=" + userId);
		ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// The picker must be started for a result with request code 1000, since receiveResult
		// below routes the chosen file back through that same pending request.
		assertEquals(1000, pick.requestCode);
		File photo = new File(dashboard.getCacheDir(), "beach.jpg");
		byte[] bytes = "picked photo bytes".getBytes("UTF-8");
		Files.write(photo.toPath(), bytes);
		shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// The upload runs off the main thread, so the test polls until the page's callback URL
		// appears rather than asserting at once.
		waitFor("the page to hear of the upload", () -> String.valueOf(web.getLastLoadedUrl()).startsWith("javascript:fileSelected("));
		// The first argument of fileSelected is the id the server gave the stored file; it is
		// captured so the stored bytes can be fetched back and compared with the written ones.
		Matcher answer = Pattern.compile("javascript:fileSelected\\('([^']+)', true, 'beach.jpg'\\)").matcher(web.getLastLoadedUrl());
		assertTrue(web.getLastLoadedUrl(), answer.matches());
		try (InputStream in = new URL(SERVER.url() + "files/" + answer.group(1)).openStream()) {
			assertTrue(Arrays.equals(bytes, in.readAllBytes()));
		}

		// a documents provider gives no file path: the file is copied from its stream, then uploaded
		Documents.file = photo;
		// Documents is set up only after its file is assigned, because query and openFile both
		// read that static field.
		Robolectric.setupContentProvider(Documents.class, "documents");
		page.launchGallery(SERVER.url() + "v4/upload_file?userID=" + userId);
		shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://documents/beach")));
		// With no path to read, the app copies the stream to a file named temp_raffle_ followed by
		// the provider's display name, and that copy's name reaches the page.
		waitFor("the page to hear of the copy", () -> web.getLastLoadedUrl().endsWith(", true, 'temp_raffle_beach.jpg')"));

		// the page asks for a date
		Calendar day = Calendar.getInstance();
		day.set(2001, Calendar.MARCH, 4, 12, 0);
		// The page passes the preselected day as epoch milliseconds.
		page.launchDatePicker(day.getTimeInMillis());
		idle();
		showing(DatePickDialog.class).findViewById(R.id.buttonSet).performClick();
		// Pressing set answers the page with the day as two-digit month, two-digit day and
		// four-digit year, month first.
		assertEquals("javascript:setDate('03/04/2001')", web.getLastLoadedUrl());
	}

	@Test
	public void launchPageIsToldWhenUploadIsRefusedOrFails() throws Exception {
		String userId = signIn(newUser("Ulla"));
		DashboardActivity dashboard = openDashboard();
		pickTab(dashboard, 4);
		ShadowWebView web = web(dashboard);
		WebAppInterface page = (WebAppInterface) web.getJavascriptInterface("Launch_Android");
		File empty = new File(dashboard.getCacheDir(), "empty.jpg");
		Files.write(empty.toPath(), new byte[0]);
		// The first target is the real upload endpoint, which refuses an empty file; the second is
		// port 1 on the loopback address, where no server listens, so the request itself fails.
		String[] targets = {SERVER.url() + "v4/upload_file?userID=" + userId, "http://127.0.0.1:1/upload_file"};
		// A refusal hands the page the server's message and the file name, while a failed request
		// leaves both the message and the name empty; the flag is false in both cases.
		String[] answers = {"javascript:fileSelected('No file received.', false, 'empty.jpg')", "javascript:fileSelected('', false, '')"};
		for (int i = 0; i < 2; i++) {
			page.launchGallery(targets[i]);
			ShadowActivity.IntentForResult pick = shadowOf(dashboard).getNextStartedActivityForResult();
			shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));
			// Copied to a local so the lambda captures a single, effectively final value for this
			// pass of the loop.
			String answer = answers[i];
			waitFor(answer, () -> answer.equals(web.getLastLoadedUrl()));
		}
	}

	@Test
	public void launchPageStoreLinksOpenOutsideAndLoadErrorsAskToRetry() throws Exception {
		signIn(newUser("Lars"));
		DashboardActivity dashboard = openDashboard();
		pickTab(dashboard, 4);
		WebView view = (WebView) dashboard.findViewById(R.id.content);
		android.webkit.WebViewClient client = shadowOf(view).getWebViewClient();
		// Returning true means the web view does not load the URL; instead a market: link starts
		// an outside activity that carries the same URL.
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.game"));
		assertEquals("market://details?id=com.example.game", shadowOf(dashboard).getNextStartedActivity().getDataString());
		// A page on the partner host stays in the web view, so no activity is started.
		assertFalse(client.shouldOverrideUrlLoading(view, "http://dashboard.partner.example/more.html"));
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		// a page of another host would reach the page's bridge: it opens outside
		assertTrue(client.shouldOverrideUrlLoading(view, "https://elsewhere.example/page.html"));
		assertEquals("https://elsewhere.example/page.html", shadowOf(dashboard).getNextStartedActivity().getDataString());

		// -2 is WebViewClient.ERROR_HOST_LOOKUP, and this load error must bring up the no-internet
		// pop-up.
		client.onReceivedError(view, -2, "host lookup failed", "http://dashboard.partner.example/more.html");
		assertEquals(dashboard.getString(R.string.no_internet_message), answerPopUp(R.id.pop_up_negative_btn));
	}

	@Test
	public void launchTabOfflineShowsNoInternetDialogUntilOnline() throws Exception {
		signIn(newUser("Otto"));
		DashboardActivity dashboard = openDashboard();
		ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the tab must not load the page at all, so the last loaded URL
		// stays null.
		shadowOf(cm).setActiveNetworkInfo(null);
		pickTab(dashboard, 4);
		assertNull(web(dashboard).getLastLoadedUrl());

		// "yes" tries again: still offline, the dialog comes back; online, the page loads
		String message = dashboard.getString(R.string.no_internet_message);
		// Answering yes retries the load; the network is still gone, so the same message must show
		// again.
		assertEquals(message, answerPopUp(R.id.pop_up_positive_btn));
		assertEquals(message, popUpText());
		// Once the saved network info is restored, the next yes loads the sign-in page.
		shadowOf(cm).setActiveNetworkInfo(online);
		answerPopUp(R.id.pop_up_positive_btn);
		assertTrue(web(dashboard).getLastLoadedUrl().startsWith("https://dashboard.partner.example/signin.html?userID="));
	}

	@Test
	public void infoIconOpensInfoPage() throws Exception {
		signIn(newUser("Ines"));
		DashboardActivity dashboard = openDashboard();
		dashboard.findViewById(R.id.insta_info).performClick();
		WebViewActivity info = follow(dashboard, WebViewActivity.class);
		idle();
		assertEquals(ApiEndpoints.BASE_URL + "info/instant_reward_codes.html", web(info).getLastLoadedUrl());
		// The info page runs in its own activity without the Launch_Android bridge, so its content
		// cannot call into the app.
		assertNull(web(info).getJavascriptInterface("Launch_Android"));
		// The page is fetched from the same URL to prove that it exists and holds the expected
		// text.
		try (InputStream in = new URL(web(info).getLastLoadedUrl()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("An instant reward code has 10 characters."));
		}
	}

	@Test
	public void walletTabOpensWalletOrItsStorePage() throws Exception {
		signIn(newUser("Walt"));
		DashboardActivity dashboard = openDashboard();
		pickTab(dashboard, 3);
		Intent store = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// When the wallet app is not installed, the tab opens its store page instead.
		assertEquals("market://details?id=com.dornebex.wallet", store.getDataString());

		// installed, the wallet app itself opens on its main screen; the dashboard keeps its tab
		ShadowPackageManager pm = shadowOf(dashboard.getPackageManager());
		ComponentName wallet = new ComponentName("com.dornebex.wallet", "com.dornebex.wallet.Main");
		// The wallet counts as installed only once an activity with a MAIN/LAUNCHER filter is
		// registered, because the launch intent is resolved through the package manager.
		pm.addActivityIfNotPresent(wallet);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(wallet, launcher);
		pickTab(dashboard, 3);
		Intent opened = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(wallet, opened.getComponent());
		// The wallet must be opened with the int extra screen set to 0; -1 is only the default
		// used when the extra is missing.
		assertEquals(0, opened.getIntExtra("screen", -1));
		// Opening the wallet leaves the dashboard's own title, so the tab selection is not
		// switched to the wallet.
		assertEquals("GET IN IT", dashboard.getSupportActionBar().getTitle().toString());
	}

	@Test
	public void firstLaunchPromptShowsOnceAfterSignUpAndRateFooterOpensStore() throws Exception {
		SignUpActivity signUp = start(SignUpActivity.class, null);
		type(signUp, R.id.firstNameEdt, "Rita");
		type(signUp, R.id.lastNameEdt, "Tester");
		// nanoTime makes the email unique, so repeated runs never sign up an address that already
		// exists.
		type(signUp, R.id.emailEdt, "rita" + System.nanoTime() + "@example.com");
		type(signUp, R.id.passwordEdt, "secret");
		signUp.findViewById(R.id.signUpBtn).performClick();
		waitFor("the dashboard", signUp::isFinishing);
		DashboardActivity dashboard = follow(signUp, DashboardActivity.class);
		// The prompt shows after a delay, so the looper is advanced 300 ms before looking for it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		FirstLaunchDialog prompt = showing(FirstLaunchDialog.class);
		assertNotNull(prompt);
		prompt.findViewById(R.id.crossImgView).performClick();
		idle();
		// Closing the prompt clears the first-launch flag in Preferences; true is passed as the
		// default, so false can only come from a stored value.
		assertFalse(Preferences.getInstance(dashboard).isFirstLaunch(true));

		// the rate footer opens the app's store page
		dashboard.findViewById(R.id.rateImageView).performClick();
		Intent rate = shadowOf(dashboard).getNextStartedActivity();
		assertEquals("market://details?id=" + dashboard.getPackageName(), rate.getDataString());

		// the next start shows no prompt
		start(DashboardActivity.class, null);
		// The same 300 ms are allowed again, so a missing prompt means it was suppressed rather
		// than still pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(showing(FirstLaunchDialog.class));
	}

	@Test
	public void storeLinksWithoutStoreApp() throws Exception {
		signIn(newUser("Stan"));
		DashboardActivity dashboard = openDashboard();
		// With activity checking on, Robolectric throws ActivityNotFoundException when no app
		// resolves an intent, as a device without a store app would.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		dashboard.findViewById(R.id.rateImageView).performClick();
		idle();
		// The failed market: intent is caught and shown as this pop-up.
		assertEquals("No configured play store found on this device.", answerPopUp(R.id.pop_up_positive_btn));

		// the wallet's store page falls back to the web store
		ShadowPackageManager pm = shadowOf(dashboard.getPackageManager());
		ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
		pm.addActivityIfNotPresent(browser);
		IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
		https.addCategory(Intent.CATEGORY_DEFAULT);
		https.addDataScheme("https");
		// Only this browser resolves https, so the wallet's store page falls back to the web
		// store's https address.
		pm.addIntentFilterForActivity(browser, https);
		pickTab(dashboard, 3);
		assertEquals("https://play.google.com/store/apps/details?id=com.dornebex.wallet",
				shadowOf(dashboard).getNextStartedActivity().getDataString());
	}

	@Test
	public void testCodeSwitchesTestModeAndUploadsGoToTestApi() throws Exception {
		signIn(newUser("Tess"));
		DashboardActivity dashboard = openDashboard();
		// The surrounding spaces check that the code is trimmed before it is compared.
		enterRewardCode(dashboard, " 11105550 ");
		assertEquals(dashboard.getString(R.string.test_mode_popup_msg), answerPopUp(R.id.pop_up_positive_btn));
		// After the pop-up is confirmed the dashboard finishes, so the app restarts in the new
		// mode.
		assertTrue(dashboard.isFinishing());

		// uploads now go to v4_test
		int before = SERVER.requests("v4_test/upload");
		File photo = new File(dashboard.getCacheDir(), "me.jpg");
		Files.write(photo.toPath(), new byte[] {1, 2, 3});
		Hashtable<String, String> fields = new Hashtable<>();
		fields.put("UserID", Preferences.getInstance(dashboard).getUserId("-1"));
		List<String> answers = new ArrayList<>();
		// The path is relative, so it is resolved against whichever API the current mode selects;
		// this is how the upload reaches v4_test here.
		Uploader.startMultiUpload(ApiEndpoints.UPLOAD_FILE_PATH, fields, new ArrayList<>(List.of(photo)), new UploadListener() {
			public void onUploadResponse(String response) { answers.add(response); }
			public void onUploadResult(Hashtable<String, String> ht) { }
			public void onBitmapUploaded(Bitmap bmp, String path) { }
		}, dashboard);
		waitFor("the upload", () -> !answers.isEmpty());
		assertTrue(answers.get(0), answers.get(0).contains("\"status\":200"));
		assertEquals(before + 1, SERVER.requests("v4_test/upload"));

		// the restarted app shows test mode; the code again goes back to live
		DashboardActivity again = start(DashboardActivity.class, null);
		// The stored mode survives the restart and is shown as a suffix on the title.
		assertEquals("GET IN IT - TEST MODE", again.getSupportActionBar().getTitle().toString());
		// The same code toggles the mode, so entering it again switches back to live.
		enterRewardCode(again, "11105550");
		assertEquals(again.getString(R.string.live_mode_popup_msg), answerPopUp(R.id.pop_up_positive_btn));
		assertFalse(Preferences.isTestModeOn(again));
	}

	@Test
	public void backOnDashboardAsksToExitAndYesCloses() throws Exception {
		signIn(newUser("Eve"));
		DashboardActivity dashboard = openDashboard();
		dashboard.onBackPressed();
		// Answering no keeps the dashboard open.
		assertEquals(dashboard.getString(R.string.exit_confirm_msg), answerPopUp(R.id.pop_up_negative_btn));
		assertFalse(dashboard.isFinishing());

		// on the launch tab Back first steps back through the page's history
		pickTab(dashboard, 4);
		// Two history entries make canGoBack true, so Back goes to the previous page instead of
		// asking to exit.
		web(dashboard).pushEntryToHistory(web(dashboard).getLastLoadedUrl());
		web(dashboard).pushEntryToHistory("http://dashboard.partner.example/next.html");
		dashboard.onBackPressed();
		assertEquals(1, web(dashboard).getGoBackInvocations());
		assertNull(showing(PopUpDialog.class));
		// Going back once leaves only the first entry, so this Back falls through to the exit
		// prompt, and yes finishes the dashboard.
		dashboard.onBackPressed();
		assertEquals(dashboard.getString(R.string.exit_confirm_msg), answerPopUp(R.id.pop_up_positive_btn));
		assertTrue(dashboard.isFinishing());
	}

	/** A documents provider: it answers a picked file's name, not its path, and serves its bytes. */
	public static class Documents extends AccountJobsTest.Gallery {
		/**
		 * Set by the test before the provider is set up; it is both the name that query reports
		 * and the bytes that openFile serves.
		 */
		static File file;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only the display name column is given and no path column, so the app cannot derive a
			// file path and must copy from the stream.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {file.getName()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Read-only access is enough because the app only copies from the stream.
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		}
	}
}
