/*
 * Drives WebViewActivity under Robolectric the way its pages do. Each test opens the activity with
 * an intent and fetches the object registered as the page's "Android" JavaScript interface. It
 * calls that object's methods as the page's script would, then checks the activity's views,
 * dialogs, history, started intents and broadcasts. Bridge arguments are passed URL-encoded, as a
 * page sends them, and the assertions expect the decoded text. Every test builds its own activity,
 * so no view state passes between tests. The cached-banner test also writes to the app's cache
 * directory and shared preferences.
 */
package com.lanrania.sdk.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.dornebex.JobTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The lanrania offers web view, driven through its JavaScript bridges as its pages drive it. */
public class OffersWebViewTest extends JobTest {

	/**
	 * Every page test loads this URL, and later checks compare getLastLoadedUrl with it to show
	 * whether a click loaded another page.
	 */
	private static final String PAGE = SERVER.url() + "lanrania/offers.html";

	private static ActivityController<WebViewActivity> open(Intent intent) {
		// setup() takes the activity through create, start and resume, so its views, web view
		// client and bridges exist before a test calls them.
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	private static WebViewActivity openPage() {
		return open(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.EXTRA_URL, PAGE)).get();
	}

	/** window.Android, as the page calls it. */
	private static WebViewJsBridge page(WebViewActivity web) {
		// getJavascriptInterface returns the object the activity registered under this name; the
		// cast throws if an object of another type was registered there.
		return (WebViewJsBridge) shadowOf(web.webView).getJavascriptInterface("Android");
	}

	/**
	 * Walks the controls bar's children by visible text, casting each to Button, so the bar must
	 * be shown and hold only buttons; gives null when no label matches and the first match on
	 * duplicates.
	 */
	private static Button button(WebViewActivity web, String label) {
		for (int i = 0; i < web.controlsLayout.getChildCount(); i++) {
			Button b = (Button) web.controlsLayout.getChildAt(i);
			if (b.getText().toString().equals(label)) {
				return b;
			}
		}
		return null;
	}

	/**
	 * getRules() is indexed by the verb constant: RelativeLayout.TRUE for a parent alignment, the
	 * anchor view's id for ABOVE or BELOW, and 0 when the rule is not set.
	 */
	private static int rule(View view, int verb) {
		return ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRules()[verb];
	}

	@Test
	public void pageShowsItsControlsAndClosesOnlyAfterTheUserConfirms() {
		WebViewActivity web = openPage();
		ShadowWebView view = shadowOf(web.webView);
		assertEquals(PAGE, view.getLastLoadedUrl());
		// The client's callbacks are called by hand, since no page really loads here; the progress
		// view is shown on start and made INVISIBLE, not GONE, on finish.
		view.getWebViewClient().onPageStarted(web.webView, PAGE, null);
		assertEquals(View.VISIBLE, web.progressView.getVisibility());
		view.getWebViewClient().onPageFinished(web.webView, PAGE);
		assertEquals(View.INVISIBLE, web.progressView.getVisibility());

		// Arguments are position, colour as hex without '#', close action and label, then action
		// label and URL, all URL-encoded; "offers.html%3Fpage%3D2" decodes so the click loads PAGE
		// + "?page=2".
		page(web).showWebControls("bottom", "CC00FF66", "close", "Close%20offers", "More%20offers",
				SERVER.url() + "lanrania/offers.html%3Fpage%3D2");
		assertEquals("Close offers\nMore offers\n", texts(web.controlsLayout));
		assertEquals(Color.parseColor("#CC00FF66"), ((ColorDrawable) web.controlsLayout.getBackground()).getColor());
		// A bottom bar aligns to the parent's bottom and the web container is laid out above it,
		// so the bar never covers the page.
		assertEquals(RelativeLayout.TRUE, rule(web.controlsLayout, RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(web.controlsLayout.getId(), rule(web.webContainer, RelativeLayout.ABOVE));
		button(web, "More offers").performClick();
		assertEquals(PAGE + "?page=2", view.getLastLoadedUrl());

		// Once confirming is on, the close button only opens a dialog with the decoded title and
		// message; the activity finishes after its positive button is clicked.
		page(web).shouldConfirmClose(true, "Leave%20the%20offers%3F", "Your%20reward%20waits.", "Leave");
		button(web, "Close offers").performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the offers?", shadowOf(confirm).getTitle().toString());
		assertEquals("Your reward waits.", shadowOf(confirm).getMessage().toString());
		assertFalse(web.isFinishing());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(web.isFinishing());
	}

	@Test
	public void backButtonObeysThePageAndWalksTheHistoryBeforeClosing() {
		WebViewActivity web = openPage();
		ShadowWebView view = shadowOf(web.webView);
		// Two history entries let the first press go back once; with one entry left, the second
		// press closes the activity.
		view.pushEntryToHistory(PAGE);
		view.pushEntryToHistory(PAGE + "?offer=7");
		// With the state "DISABLED", onBackPressed neither goes back in history nor finishes the
		// activity.
		page(web).setBackButtonState("DISABLED");
		web.onBackPressed();
		assertEquals(0, view.getGoBackInvocations());
		assertFalse(web.isFinishing());

		// the page's own back button takes the device back button's way
		page(web).setBackButtonState("enabled");
		// The four-argument call gives only a close button; its action "back" makes it act as the
		// device back button, and the colour string "null" gets the default #AA000000.
		page(web).showWebControls("top", "null", "back", "Back");
		assertEquals(Color.parseColor("#AA000000"), ((ColorDrawable) web.controlsLayout.getBackground()).getColor());
		// A top bar aligns to the parent's top and the web container is placed below it.
		assertEquals(RelativeLayout.TRUE, rule(web.controlsLayout, RelativeLayout.ALIGN_PARENT_TOP));
		assertEquals(web.controlsLayout.getId(), rule(web.webContainer, RelativeLayout.BELOW));
		button(web, "Back").performClick();
		assertEquals(1, view.getGoBackInvocations());
		assertFalse(web.isFinishing());
		button(web, "Back").performClick();
		assertTrue(web.isFinishing());
	}

	@Test
	public void controlsAreReplacedAndHiddenAndOnlyFullyDescribedButtonsAppear() {
		WebViewActivity web = openPage();
		WebViewJsBridge page = page(web);
		// The second call replaces the first bar rather than adding one; its close action in
		// capitals still shows, while its action button, lacking a label, is left out.
		page.showWebControls("bottom", "80FF0000", "share", "Share", "Next", null);
		page.showWebControls("bottom", "80FF0000", "CLOSE", "Close", null, "http://x.example/");
		assertEquals(3, web.rootLayout.getChildCount()); // the page, the progress, one controls bar
		assertEquals("Close\n", texts(web.controlsLayout));
		// Hiding removes the bar from the root and nulls the field; hiding again with no bar
		// changes nothing, so the root keeps two children.
		page.hideWebControls();
		assertNull(web.controlsLayout);
		assertEquals(2, web.rootLayout.getChildCount());
		page.hideWebControls();
		assertEquals(2, web.rootLayout.getChildCount());
		// a colour that is no hex number gets the default
		page.showWebControls("top", "green", "close", "Close");
		assertEquals(Color.parseColor("#AA000000"), ((ColorDrawable) web.controlsLayout.getBackground()).getColor());
	}

	@Test
	public void closeConfirmationCloseNowAndComingBackToTheForeground() {
		WebViewActivity web = openPage();
		// shouldConfirmClose(false) turns confirming off, so the close button finishes at once
		// even though dialog texts were set.
		page(web).shouldConfirmClose(true, "Sure%3F", "Really", "Yes");
		page(web).shouldConfirmClose(false);
		page(web).showWebControls("top", null, "close", "X");
		button(web, "X").performClick();
		assertTrue(web.isFinishing());

		// the one-argument call keeps the texts the four-argument call gave
		web = openPage();
		page(web).shouldConfirmClose(true, "Sure%3F", "Really", "Yes");
		page(web).shouldConfirmClose(false);
		page(web).shouldConfirmClose(true);
		page(web).showWebControls("top", null, "close", "X");
		button(web, "X").performClick();
		assertEquals("Sure?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(web.isFinishing());
		// closeNow finishes the activity while the confirmation dialog is still open, without its
		// positive button.
		page(web).closeNow();
		assertTrue(web.isFinishing());

		ActivityController<WebViewActivity> away = open(new Intent(RuntimeEnvironment.getApplication(),
				WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, PAGE));
		// pause, stop and restart take the activity to the background and back; by default it then
		// finishes, and dontCloseWebviewWhenComingToForeground(true) keeps it open.
		away.pause().stop().restart();
		assertTrue(away.get().isFinishing());
		ActivityController<WebViewActivity> kept = open(new Intent(RuntimeEnvironment.getApplication(),
				WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, PAGE));
		page(kept.get()).dontCloseWebviewWhenComingToForeground(true);
		kept.pause().stop().restart();
		assertFalse(kept.get().isFinishing());
	}

	@Test
	public void offlineTheActionButtonOnlySaysSo() {
		WebViewActivity web = openPage();
		// The close fields are null, so only the Next button appears, and the action URL is itself
		// URL-encoded.
		page(web).showWebControls("bottom", null, null, null, "Next", "http%3A%2F%2Fx.example%2F");
		// With no active network isOnline is false; the click then shows a toast and leaves the
		// last loaded URL at PAGE.
		shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(page(web).isOnline());
		button(web, "Next").performClick();
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
		assertEquals(PAGE, shadowOf(web.webView).getLastLoadedUrl());
	}

	@Test
	public void cachedBannersAreShownSkippedAndPurgedAsThePageAsks() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File cache = new File(app.getCacheDir(), "lanrania_banners");
		// b2 gets no files and is marked broken in the statuses, so it must be skipped; the
		// "banners" array gives the showing order.
		for (String name : new String[] {"b0", "b1", "b3", "b4"}) {
			File page = new File(cache, name + "/index.html");
			page.getParentFile().mkdirs();
			Files.write(page.toPath(), ("<p>" + name + "</p>").getBytes("UTF-8"));
		}
		// commit() writes at once, so the activity reads these values when it is created.
		app.getSharedPreferences("lanrania_banners", Context.MODE_PRIVATE).edit()
				.putString("banners", "[\"b0\",\"b1\",\"b2\",\"b3\",\"b4\"]")
				.putString("statuses", "{\"b2\":\"CAMPAING_STATUS_BROKEN\"}").commit();
		// Without EXTRA_URL but with EXTRA_SHOW_CACHED_BANNER, the activity loads the first usable
		// banner as a file URL under the cache folder.
		WebViewActivity web = open(new Intent(app, WebViewActivity.class)
				.putExtra(WebViewActivity.EXTRA_SHOW_CACHED_BANNER, true)).get();
		ShadowWebView view = shadowOf(web.webView);
		String url = "file:///" + cache.getAbsolutePath() + "/";
		assertEquals(url + "b0/index.html", view.getLastLoadedUrl());

		// the action button shows the current banner until the page lets it move forward
		page(web).showWebControls("bottom", null, "close", "Close", "Next", "unused");
		button(web, "Next").performClick();
		assertEquals(url + "b0/index.html", view.getLastLoadedUrl());
		((ForwardJsBridge) view.getJavascriptInterface("AndroidForward")).moveForward();
		button(web, "Next").performClick();
		assertEquals(url + "b1/index.html", view.getLastLoadedUrl());

		// the broken b2 is skipped; b1 is dropped (no usable banner after it is b1) and b3 becomes current
		assertEquals("b3", page(web).isBannerCached());
		// Removing a banner deletes its folder and records it as CAMPAING_STATUS_DELETED in the
		// "statuses" preference.
		page(web).removeCachedBanner("b1");
		assertFalse(new File(cache, "b1").exists());
		JSONObject statuses = new JSONObject(app.getSharedPreferences("lanrania_banners", Context.MODE_PRIVATE)
				.getString("statuses", "{}"));
		assertEquals("CAMPAING_STATUS_DELETED", statuses.getString("b1"));
		// No moveForward call is needed here: the click shows the current banner, which the purge
		// made b3.
		button(web, "Next").performClick();
		assertEquals(url + "b3/index.html", view.getLastLoadedUrl());
		// the purge keeps the places of the others: the next cached banner after b3 is b4
		assertEquals("b4", page(web).isBannerCached());
	}

	@Test
	public void mailtoAndStoreLinksLeaveThePageAndBannerPagesAreToldTheyLoaded() {
		WebViewActivity web = openPage();
		MailtoWebViewClient client = (MailtoWebViewClient) shadowOf(web.webView).getWebViewClient();
		// The body value "a%3Db=c" keeps everything after its first '=' and decodes to "a=b=c"; CC
		// comes from the lowercase cc value split on commas, without "Cc=y", and bcc gives no
		// extra.
		assertTrue(client.shouldOverrideUrlLoading(web.webView, "mailto:ads@example.com?to=sales%40example.com"
				+ "&subject=Hi%20there&body=a%3Db=c&bcc=x%40example.com&Cc=y&cc=a%40example.com,b%40example.com"));
		// The client returns true for links it hands to another app, started for a result;
		// getNextStartedActivityForResult takes that record off the queue.
		Intent mail = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		// the address before '?' and the to field are the recipients, as a list
		assertArrayEquals(new String[] {"ads@example.com", "sales@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi there", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("a=b=c", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"a@example.com", "b@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
		assertFalse(mail.hasExtra(Intent.EXTRA_BCC));

		// A market: link starts a store activity with request code 1002, while "market:" inside an
		// https path is left to the web view and starts nothing.
		assertTrue(client.shouldOverrideUrlLoading(web.webView, "market://details?id=com.example.game"));
		assertEquals(1002, shadowOf(web).getNextStartedActivityForResult().requestCode);
		assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://offers.example/market:x"));
		assertNull(shadowOf(web).getNextStartedActivityForResult());

		// Finishing a file page under a banner folder makes the client load a URL holding the
		// script call SSA_CORE.Msg.Android.viewLoaded().
		client.onPageFinished(web.webView, "file:///cache/b0/index.html");
		assertTrue(shadowOf(web.webView).getLastLoadedUrl().contains("SSA_CORE.Msg.Android.viewLoaded()"));
	}

	@Test
	public void pageTellsTheAppOfTheRewardAndTheEndOfTheOffers() throws Exception {
		WebViewActivity web = openPage();
		// Each call sends one broadcast, in call order, so the last two broadcasts are theirs; the
		// reward goes in the key_activity_data_action int extra, and noMoreOffers also sets the
		// activity's flag.
		page(web).adComplete(25);
		page(web).noMoreOffers();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1), before = sent.get(sent.size() - 2);
		assertEquals("com.lanrania.sdk.android.actions.ACTION_BRAND_CONNECT_AD_COMPLETE", before.getAction());
		assertEquals(25, before.getIntExtra("key_activity_data_action", -1));
		assertEquals("com.lanrania.sdk.android.actions.ACTION_BRAND_CONNECT_NO_MORE_OFFERS", last.getAction());
		assertTrue(web.noMoreOffers);
		// the page's script calls the bridge on a thread of its own
		Thread script = new Thread(() -> page(web).displayMessage("You%20earned%2025%20coins", "OK"));
		script.start();
		// join waits for the bridge call to return before idle() and the check of the dialog's
		// decoded message.
		script.join();
		idle();
		assertEquals("You earned 25 coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
