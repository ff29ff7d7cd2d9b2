/*
 * Covers what each row of the Earn Rewards list does for a freshly signed-up, signed-in user.
 * openEarnRewards builds that start and records the dashboard and user id in fields the tests read
 * afterwards; tap clicks a row by its adapter position. Row 0 leads to HasOffersActivity, whose
 * offers, paging, sorting and click-through are checked against what the shared server holds. Row
 * 1 opens TrialPay and row 2 starts an offer wall for a result. The effect of row 3 is read back
 * through the getters of com.aarki.a.
 */
package com.dornebex.earnrewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.dornebex.AppSession;
import com.dornebex.JobTest;
import com.dornebex.R;
import com.dornebex.models.RankedItem;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.WebViewActivity;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.utils.Preferences;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The Earn Rewards jobs, each from a signed-in start: Dashboard, the Earn Rewards tab, then a row. */
public class EarnRewardsJobsTest extends JobTest {

	/**
	 * Both are set by openEarnRewards, so every test calls it before using them.
	 */
	private DashboardActivity dashboard;
	private String userId;

	/** Signs a new user in, starts the app and taps the drawer's EARN REWARDS tab; returns the sources' list. */
	private ListView openEarnRewards(String name) throws Exception {
		userId = signIn(newUser(name));
		dashboard = openDashboard();
		ListView drawer = (ListView) dashboard.findViewById(R.id.left_drawer);
		// Position 1 of the drawer is the Earn Rewards tab. getChildAt counts laid-out rows, so
		// this relies on the drawer showing from its first row.
		drawer.performItemClick(drawer.getChildAt(1), 1, 1);
		idle();
		return (ListView) dashboard.findViewById(R.id.partnersListView);
	}

	private static void tap(ListView list, int position) {
		// getChildAt takes an index among the rows on screen, so the adapter position is shifted:
		// position 31 with row 25 first on screen is child 6.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		idle();
	}

	private static List<String> titles(List<RankedItem> offers) {
		List<String> titles = new ArrayList<String>();
		for (RankedItem offer : offers) {
			titles.add(offer.getTitle());
		}
		return titles;
	}

	@Test
	public void offersShowHotOnesFirstAndATappedOfferOpensItsTrackingLinkUntilItLeavesForTheStore() throws Exception {
		ListView partners = openEarnRewards("Olga");
		// The four rows in order; the tap positions 0 to 3 in the tests below follow this order.
		assertEquals("Featured Offers\nTrialPay\nSponsorPay\nAarki\n", texts(partners));
		tap(partners, 0);
		HasOffersActivity offers = follow(dashboard, HasOffersActivity.class);
		// offers stays null until the first page is loaded.
		waitFor("the offers", () -> offers.offers != null);

		// the user's country (the locale's, no location known) and AF; incentive offers only; hot ones first,
		// then the newest
		assertEquals(List.of("Puzzle Quest", "Word Master", "Budget Planner", "Recipe Box", "Run Tracker",
				"Photo Editor Pro", "Language Coach", "City Builder"), titles(offers.offers));
		ListView list = (ListView) offers.findViewById(R.id.listview);
		assertTrue(texts(list).startsWith("Puzzle Quest\nInstall and reach level 5\n15 Codes \n"));
		// getView builds row 4 straight from the adapter, whether or not it is on screen.
		assertTrue(texts(list.getAdapter().getView(4, null, list)).startsWith("Run Tracker\nInstall and log one run\n11 Codes \n"));

		tap(list, 0);
		// peek leaves the intent in place, and request code 1 tells the tracking link apart from
		// any other start for result.
		waitFor("the tracking link", () -> shadowOf(offers).peekNextStartedActivityForResult() != null
				&& shadowOf(offers).peekNextStartedActivityForResult().requestCode == 1);
		Intent link = shadowOf(offers).peekNextStartedActivityForResult().intent;
		assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(2, link.getIntExtra("url_type", -1));
		String trackingUrl = link.getStringExtra("url_string");
		// Only the prefix is fixed; the rest of the query follows the offer and affiliate ids.
		assertTrue(trackingUrl, trackingUrl.startsWith(SERVER.url() + "offers/click?offer_id=1101&aff_id=2&"));

		// the web screen loads the link, which the server sends on to the offer's store page
		WebViewActivity web = start(WebViewActivity.class, link);
		WebView view = (WebView) web.findViewById(R.id.content);
		assertEquals(trackingUrl, shadowOf(view).getLastLoadedUrl());
		// Redirects are off so that the Location header, where the server sends the click, can be
		// read; getHeaderField sends the request.
		HttpURLConnection click = (HttpURLConnection) new URL(trackingUrl).openConnection();
		click.setInstanceFollowRedirects(false);
		String store = click.getHeaderField("Location");
		// Returning true means the web view does not load the store URL; the activity starts it
		// outside instead and finishes with RESULT_OK.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, store));
		assertEquals(store, shadowOf(web).getNextStartedActivity().getData().toString());
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
	}

	@Test
	public void offersComePageByPageOnScrollInTheSortChosenAndAnOfferGoneShowsAMessage() throws Exception {
		// 26 more offers for the UK, and a user whom the location step put in Great Britain (the offers API says UK)
		for (int i = 0; i < 26; i++) {
			// Titles run backwards from Z: i 0 gives Z-Offer with id 2001, and i 25 gives A-Offer
			// with id 2026. The last field counts down from -20 to -45.
			SERVER.seed("offer|" + (2001 + i) + "|" + (char) ('Z' - i) + "-Offer|Do task " + i + "|Note " + i + "|0.25|"
					+ "https://play.google.com/store/apps/details?id=com.example.o" + i + "|active|Android-Incent|UK|"
					+ "img/offer_" + (2001 + i) + ".png|Co " + i + "|-" + (20 + i));
		}
		AppSession.getInstance().setCountryCode("GB");
		tap(openEarnRewards("Gwen"), 0);
		HasOffersActivity offers = follow(dashboard, HasOffersActivity.class);
		waitFor("page 1", () -> offers.offers != null);
		ListView list = (ListView) offers.findViewById(R.id.listview);
		// A page holds 25 offers, so the UK set takes two pages, and the list keeps one footer
		// while a page remains.
		assertEquals(25, offers.offers.size());
		assertEquals(2, offers.totalPages);
		assertEquals(1, list.getFooterViewsCount());

		// A to Z: page 1 again, hot offers first
		shadowOf(offers).clickMenuItem(R.id.alphabetical);
		// Sorting restarts at page 1: index 1 becomes A-Offer while the hot offer stays at index
		// 0.
		waitFor("the sorted page 1", () -> offers.offers.get(1).getTitle().equals("A-Offer"));
		assertEquals("Puzzle Quest", offers.offers.get(0).getTitle());

		// scrolling to the end asks for page 2, in the same order
		list.setSelection(list.getCount() - 1);
		// 32 is page 1's 25 plus page 2's 7.
		waitFor("page 2", () -> offers.offers.size() == 32);
		// Index 0 is the hot offer, so only the rest must be in case-insensitive A to Z order.
		List<String> rest = titles(offers.offers.subList(1, 32));
		List<String> sorted = new ArrayList<String>(rest);
		sorted.sort(String.CASE_INSENSITIVE_ORDER);
		assertEquals(sorted, rest);
		// The footer is gone once the last page is in.
		assertEquals(0, list.getFooterViewsCount());

		// an offer paused since the list came: no web screen, the default message
		SERVER.seed("offer|2001|Z-Offer|Do task 0|Note 0|0.25|https://play.google.com/store/apps/details?id=com.example.o0|"
				+ "paused|Android-Incent|UK|img/offer_2001.png|Co 0|-20");
		tap(list, 31);
		waitFor("the message", () -> showing(PopUpDialog.class) != null);
		// The pop-up shows the default error text followed by its OK button label.
		assertEquals(offers.getString(R.string.deafult_error_msg) + "\nOK\n",
				texts(showing(PopUpDialog.class).getWindow().getDecorView()));
		assertNull(shadowOf(offers).getNextStartedActivity());
	}

	@Test
	public void sponsorPayRowOpensTheOfferWallForRequest444() throws Exception {
		// Row 2 starts its activity from the dashboard for a result with request code 444.
		tap(openEarnRewards("Sam"), 2);
		ShadowActivity.IntentForResult wall = shadowOf(dashboard).peekNextStartedActivityForResult();
		assertEquals(444, wall.requestCode);
		assertEquals(SponsorPayPublisher.ACTION_OFFER_WALL, wall.intent.getAction());
		assertEquals(userId, wall.intent.getStringExtra(SponsorPayPublisher.EXTRA_USER_ID));
		// The intent and the token carry the app's configured values unchanged.
		assertEquals("YOUR_SPONSORPAY_APP_ID", wall.intent.getStringExtra(SponsorPayPublisher.EXTRA_APP_ID));
		assertEquals("YOUR_SPONSORPAY_SECURITY_TOKEN", SponsorPay.getSecurityToken());
	}

	@Test
	public void trialPayLoadsItsOffersUrlSendsOtherLinksOutsideAndBackWalksTheWebHistory() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Fixed device identifiers make the TrialPay URL predictable; reading the device id needs
		// READ_PHONE_STATE, hence the grant.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// The URL carries the MAC without colons: 01:23:45:67:89:ab becomes 0123456789ab.
		shadowOf(wifi).setMacAddress("01:23:45:67:89:ab");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		tap(openEarnRewards("Tia"), 1);
		TrialPay trialPay = follow(dashboard, TrialPay.class);
		WebView view = (WebView) trialPay.findViewById(R.id.content);
		assertEquals("https://www.trialpay.com/dispatch/YOUR_TRIALPAY_DISPATCH_ID?sid=" + userId + "&androidid=a1b2c3d4e5f60718"
				+ "&mac=0123456789ab&imei=356938035643809&meid=356938035643809", shadowOf(view).getLastLoadedUrl());
		// A loading dialog shows until the page reports it has finished.
		Dialog loading = showing(LoadingDialog.class);
		assertNotNull(loading);
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
		assertFalse(loading.isShowing());

		// Pushing history entries gives the web view pages to go back through.
		shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Links on the offers site load in the web view itself, even though the client returns
		// true.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://www.trialpay.com/offer/7"));
		assertEquals("https://www.trialpay.com/offer/7", shadowOf(view).getLastLoadedUrl());
		shadowOf(view).pushEntryToHistory("https://www.trialpay.com/offer/7");
		// A market: link leaves the app as a started activity with that URI.
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.example.x"));
		assertEquals("market://details?id=com.example.x", shadowOf(trialPay).getNextStartedActivity().getData().toString());
		// The tpbow prefix marks a link for outside: it is stripped and the rest is opened with
		// ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(view, "tpbowhttps://shop.example/deal"));
		Intent outside = shadowOf(trialPay).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("https://shop.example/deal", outside.getData().toString());

		// With two history entries, the first back steps back a page and the second closes the
		// screen.
		trialPay.onBackPressed();
		assertFalse(trialPay.isFinishing());
		trialPay.onBackPressed();
		assertTrue(trialPay.isFinishing());
	}

	@Test
	public void aarkiRowHandsThePlacementAndTheUsersDetailsToTheStandInAndABlankUserIdIsOnlyLogged() throws Exception {
		ListView partners = openEarnRewards("Ada");
		// The user id and key are already in place once the list is open, before row 3 is tapped.
		assertEquals(userId, com.aarki.a.getUserId());
		assertEquals("YOUR_AARKI_APP_KEY", com.aarki.a.getKey());
		tap(partners, 3);
		assertEquals("YOUR_AARKI_PLACEMENT_ID", com.aarki.a.getPlacementId());
		Map<String, String> options = com.aarki.a.getOptions();
		// The country comes from the device locale, since no location is known.
		assertEquals("United States", options.get("country"));
		assertEquals("1.0", options.get("app_version"));
		assertEquals(Preferences.getInstance(dashboard).getDeviceId("android:undefined_device_id"), options.get("device_id"));

		com.aarki.a.a(dashboard, null, null, null);
		// After that call and with an empty user id, a second tap on row 3 leaves the placement id
		// null.
		Preferences.getInstance(dashboard).setUserId("");
		tap(partners, 3);
		assertNull(com.aarki.a.getPlacementId());
	}
}
