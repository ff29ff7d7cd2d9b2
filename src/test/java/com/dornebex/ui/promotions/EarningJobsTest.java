/*
 * Tests for the ways to earn tickets, namely sharing, Facebook actions, friends and invite codes,
 * reward codes and the instant reward codes tab, and for the history lists. Each test signs in a
 * newly created user, seeds the server with extra lines where it needs them, drives the screens,
 * and then checks both what is shown and what the server stored, through post. Tests that open
 * details do it with openFeatured, which taps the first featured page. Apps that receive shares
 * are registered in the shadow package manager with addShareTarget, then picked by label from the
 * share popup with pickTarget. uniqueCode keeps reward codes from colliding between tests.
 */
package com.dornebex.ui.promotions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.AppSession;
import com.dornebex.JobTest;
import com.dornebex.R;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.ui.HistoryListActivity;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.ui.dialog.TicketEarnedDialog;
import com.dornebex.ui.promoscreens.FriendSelectorActivity;
import com.dornebex.ui.promoscreens.PromotionDetailsActivity;
import com.dornebex.utils.Preferences;
import com.facebook.Request;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** The jobs that earn tickets (share, friends and invite codes, reward codes) and the history lists. */
public class EarningJobsTest extends JobTest {

	// share through Twitter (only RESULT_OK earns), Facebook and another app (any result earns): a ticket each
	@Test
	public void sharingAPromotionEarnsTickets() throws Exception {
		String userId = signIn(newUser("Sam"));
		// The three share targets are registered before the details screen opens, so the share
		// popup lists all of them.
		addShareTarget("com.twitter.android", "Twitter");
		addShareTarget("com.facebook.katana", "Facebook");
		addShareTarget("com.android.mms", "Messages");
		// A Facebook user is signed in beforehand, so the Facebook share below posts; the next
		// test shows love failing while no user is signed in.
		Session.setSignedInUser(new JSONObject().put("id", "700" + userId).put("name", "Sam Tester"));
		PromotionDetailsActivity details = openFeatured();
		TextView count = (TextView) details.findViewById(R.id.ticketsCountTextView);
		assertEquals("My Tickets: 0", count.getText().toString());
		details.findViewById(R.id.enterBtn).performClick();

		details.findViewById(R.id.shareInviteBtn).performClick();
		pickTarget("Twitter");
		// The Twitter share starts for a result with request code 101 and an invite link in its
		// text; a cancelled result earns nothing, so the count stays at 0.
		ShadowActivity.IntentForResult tweet = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(101, tweet.requestCode);
		assertTrue(tweet.intent.getStringExtra(Intent.EXTRA_TEXT).contains("invite/"));
		shadowOf(details).receiveResult(tweet.intent, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals("My Tickets: 0", count.getText().toString());

		details.findViewById(R.id.shareInviteBtn).performClick();
		pickTarget("Twitter");
		tweet = shadowOf(details).getNextStartedActivityForResult();
		// Only RESULT_OK from Twitter earns: the count becomes 1 and the ticket-earned dialog is
		// shown.
		shadowOf(details).receiveResult(tweet.intent, Activity.RESULT_OK, null);
		waitFor("ticket for the tweet", () -> count.getText().toString().equals("My Tickets: 1"));
		assertNotNull(showing(TicketEarnedDialog.class));

		details.findViewById(R.id.shareInviteBtn).performClick();
		pickTarget("Facebook");
		// The Facebook share returns no activity result; the ticket comes from the post itself,
		// making the count 2.
		waitFor("ticket for the Facebook post", () -> count.getText().toString().equals("My Tickets: 2"));

		ImageView image = (ImageView) details.findViewById(R.id.imageview);
		// The message share is sent only after the promotion image has replaced the placeholder,
		// and its intent must carry the image as EXTRA_STREAM.
		waitFor("promotion image", () -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_big);
		details.findViewById(R.id.shareInviteBtn).performClick();
		pickTarget("Messages");
		ShadowActivity.IntentForResult message = shadowOf(details).getNextStartedActivityForResult();
		assertTrue(message.intent.hasExtra(Intent.EXTRA_STREAM));
		// For an app other than Twitter even a cancelled result earns, so the count reaches 3.
		shadowOf(details).receiveResult(message.intent, Activity.RESULT_CANCELED, null);
		waitFor("ticket for the message", () -> count.getText().toString().equals("My Tickets: 3"));

		JSONArray tickets = serverTickets("102");
		assertEquals(3, tickets.length());
		// The server keeps the tickets in the order they were earned, each with a detail naming
		// the share.
		assertEquals("Shared: Share(TWITTER)", tickets.getJSONObject(0).getString("Details"));
		assertEquals("Shared: Share(FACEBOOK)", tickets.getJSONObject(1).getString("Details"));
		assertEquals("Shared: Share(MESSAGES)", tickets.getJSONObject(2).getString("Details"));
	}

	// the comment count read 500 ms after the screen opens, love (Open Graph), comments and a plain share
	@Test
	public void facebookLoveCommentsAndShareFromDetails() throws Exception {
		signIn(newUser("Liv"));
		addShareTarget("com.facebook.katana", "Facebook");
		Request.setCommentCount(7);
		PromotionDetailsActivity details = openFeatured();
		TextView comments = (TextView) details.findViewById(R.id.commentsBtn);
		// The main looper's clock is moved on 500 ms, so the delayed comment-count read runs and
		// the button shows 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor("comment count", () -> comments.getText().toString().equals("7 Comments"));

		// no Facebook account signed in: the login failure is shown
		details.findViewById(R.id.loveBtn).performClick();
		waitFor("login error", () -> popUpText().startsWith("Facebook login failed"));
		closePopUp();

		Session.setSignedInUser(new JSONObject().put("id", "7001").put("name", "Liv Tester"));
		details.findViewById(R.id.loveBtn).performClick();
		waitFor("love posted", () -> popUpText().equals(details.getString(R.string.result_fb_successful)));

		Request.setCommentCount(9);
		// The count is changed to 9, and pressing comments reads it again.
		details.findViewById(R.id.commentsBtn).performClick();
		waitFor("comment count read again", () -> comments.getText().toString().equals("9 Comments"));

		closePopUp();
		details.findViewById(R.id.shareBtn).performClick();
		pickTarget("Facebook");
		waitFor("share posted", () -> popUpText().equals(details.getString(R.string.result_fb_successful)));
		// Love, comments and the plain share button earn nothing, so promotion 102 still has no
		// tickets on the server.
		assertEquals(0, serverTickets("102").length());
	}

	// the following and followers tabs page through the server's users; a tap or a typed code earns a ticket
	@Test
	public void friendsAndInviteCodesEarnTickets() throws Exception {
		String me = newUser("Fay");
		// Fay's id comes from logging in directly, so the follow lines can be built before she
		// signs in through the app.
		String meId = login(me, "secret").getString("UserID");
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= 26; i++) {
			// 26 lines pair Fay's id with a Pal's id, filling her following tab with one more than
			// the first page of 25; Cleo's line has the ids the other way round and puts her among
			// Fay's followers.
			lines.add("follow|" + meId + "|" + login(newUser("Pal" + i), "secret").getString("UserID"));
		}
		String cleo = newUser("Cleo");
		lines.add("follow|" + login(cleo, "secret").getString("UserID") + "|" + meId);
		SERVER.seed(lines.toArray(new String[0]));
		// Cleo's invite code is read from her profile while the test is still logged in as her,
		// before Fay signs in.
		String cleoCode = profile(cleo, "secret").getString("InviteCode");
		signIn(me);

		PromotionDetailsActivity details = openFeatured();
		details.findViewById(R.id.selectBtn).performClick();
		FriendSelectorActivity selector = follow(details, FriendSelectorActivity.class);
		waitFor("following, page 1", () -> selector.getFollowingList() != null);
		ListView following = selector.getSupportFragmentManager().findFragmentByTag("following").getView()
				.findViewById(R.id.listview);
		// The footer is subtracted, since getAdapter counts it with the 25 rows of the first page.
		assertEquals(25, following.getAdapter().getCount() - following.getFooterViewsCount());
		assertTrue(rows(following).contains("Pal1 Tester"));
		// Selecting row 24, the last one, asks for page 2, which brings the list to 26; after that
		// no more pages are expected.
		following.setSelection(24);
		waitFor("following, page 2", () -> selector.getFollowingList().size() == 26);
		assertTrue(rows(following).contains("Pal26 Tester"));
		assertFalse(selector.isHasMoreFollowing());

		// Tapping Pal1 earns a ticket and marks that friend selected.
		following.performItemClick(null, 0, 0);
		waitFor("ticket through Pal1", () -> AppSession.getInstance().getTickets().size() == 1);
		assertNotNull(showing(TicketEarnedDialog.class));
		assertTrue(selector.getFollowingList().get(0).isSelected());

		// Navigation item 1 is the followers tab.
		selector.getSupportActionBar().setSelectedNavigationItem(1);
		waitFor("followers", () -> selector.getFollowersList() != null);
		assertEquals("Cleo Tester", selector.getFollowersList().get(0).getName());

		EditText code = (EditText) selector.findViewById(R.id.inviteEdtText);
		code.setText("not a code!");
		selector.findViewById(R.id.redeemBtn).performClick();
		// A malformed code is refused on the device, so the error is asserted at once without
		// waiting for the server.
		assertEquals(details.getString(R.string.error_msg_invite_code), popUpText());
		closePopUp();
		code.setText(cleoCode);
		// The keyboard's Done action redeems the code like the button; the field is cleared
		// afterwards.
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("ticket through Cleo's code", () -> AppSession.getInstance().getTickets().size() == 2);
		assertEquals("", code.getText().toString());

		// A cancelled result from the selector is delivered to details, which still shows both
		// tickets earned on the selector screen.
		shadowOf(details).receiveResult(new Intent(details, FriendSelectorActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("My Tickets: 2", ((TextView) details.findViewById(R.id.ticketsCountTextView)).getText().toString());
		JSONArray tickets = serverTickets("102");
		assertEquals("Invited by Pal1 Tester", tickets.getJSONObject(0).getString("Details"));
		assertEquals("Invited by Cleo Tester", tickets.getJSONObject(1).getString("Details"));
	}

	// both lists at once, each once when the screen is recreated; a new intent finds no tabs to pick
	@Test
	@Config(qualifiers = "large")
	public void tabletShowsBothFriendListsOnceAcrossRecreation() throws Exception {
		signIn(newUser("Tara"));
		PromotionDetailsActivity details = openFeatured();
		details.findViewById(R.id.selectBtn).performClick();
		ActivityController<FriendSelectorActivity> selector = Robolectric.buildActivity(FriendSelectorActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		// A new intent asking for tab 1 reaches the tablet screen, where both lists show side by
		// side and there are no tabs to pick.
		selector.newIntent(new Intent().putExtra("tab", 1));
		finishBackgroundWork();
		selector.recreate();
		// Each container holds exactly one child after recreation, so neither list is added a
		// second time.
		assertEquals(1, ((ViewGroup) selector.get().findViewById(R.id.fragmentContainer)).getChildCount());
		assertEquals(1, ((ViewGroup) selector.get().findViewById(R.id.fragmentContainer2)).getChildCount());
	}

	// a 10-character code earns a ticket once; another length and a used code are refused
	@Test
	public void rewardCodeOnTheFirstTab() throws Exception {
		signIn(newUser("Rita"));
		String code = uniqueCode();
		SERVER.seed("code|" + code + "||||-1|0");
		DashboardActivity dashboard = openDashboard();
		EditText input = (EditText) dashboard.findViewById(R.id.rewardCodeEdt);

		// "ABC123" has 6 characters, not 10, so it is refused with the local message.
		input.setText("ABC123");
		dashboard.findViewById(R.id.redeemBtn).performClick();
		assertEquals(dashboard.getString(R.string.reward_code_invalid_msg), popUpText());
		closePopUp();

		// The padded code is accepted, so surrounding spaces are ignored; the field is cleared
		// once the ticket is earned.
		input.setText(" " + code + " ");
		dashboard.findViewById(R.id.redeemBtn).performClick();
		waitFor("ticket earned", () -> showing(TicketEarnedDialog.class) != null);
		assertEquals("", input.getText().toString());
		// The server's reward-code history lists this code first, now marked as not redeemable.
		JSONObject used = post("history/reward_codes", auth()).getJSONArray("Codes").getJSONObject(0);
		assertEquals(code, used.getString("Code"));
		assertFalse(used.getBoolean("Redeemable"));

		input.setText(code);
		dashboard.findViewById(R.id.redeemBtn).performClick();
		// Using the same code again is refused by the server, and its message names the code.
		waitFor("server's refusal", () -> popUpText().equals("The reward code " + code + " has already been used."));
	}

	// the unused codes, page by page; a tap redeems one and the list drops it
	@Test
	public void instantRewardCodesTab() throws Exception {
		String userId = signIn(newUser("Ida"));
		List<String> lines = new ArrayList<String>();
		for (int i = 1; i <= 7; i++) {
			// Seven of the user's codes appear on the tab; the eighth line differs in its last
			// field and is not among the codes the tab lists.
			lines.add("code|" + uniqueCode() + "|" + userId + "|||-" + i + "|0");
		}
		lines.add("code|" + uniqueCode() + "|" + userId + "|||-9|1");
		SERVER.seed(lines.toArray(new String[0]));
		DashboardActivity dashboard = openDashboard();
		((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		waitFor("first page", () -> AppSession.getInstance().getInstantRewardCodes() != null);
		ListView list = (ListView) dashboard.findViewById(R.id.listview);
		waitFor("first page shown", () -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		// Selecting row 5, the last one of the first page, loads the second page and brings the
		// count from 6 to 7.
		list.setSelection(5);
		waitFor("second page", () -> list.getAdapter().getCount() == 7);

		String first = AppSession.getInstance().getInstantRewardCodes().get(0).getCode();
		// Redeeming the first code removes it, so the list drops to 6 and the server counts 6
		// unused codes.
		list.performItemClick(null, 0, 0);
		waitFor("redeemed", () -> showing(TicketEarnedDialog.class) != null);
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(rows(list).contains(first));
		assertEquals(6, post("history/unused_reward_codes", auth()).getInt("TotalCount"));

		// a listed code redeemed on the first tab is gone when the codes tab opens again
		String typed = AppSession.getInstance().getInstantRewardCodes().get(0).getCode();
		showing(TicketEarnedDialog.class).dismiss();
		((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		idle();
		((EditText) dashboard.findViewById(R.id.rewardCodeEdt)).setText(typed);
		dashboard.findViewById(R.id.redeemBtn).performClick();
		waitFor("redeemed on the first tab", () -> showing(TicketEarnedDialog.class) != null);
		((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		idle();
		ListView reopened = (ListView) dashboard.findViewById(R.id.listview);
		waitFor("codes shown again", () -> reopened.getAdapter() != null);
		assertFalse(rows(reopened).contains(typed));
	}

	// History tab → winning tickets, instant reward codes and tasks, each from the server, tasks over two pages
	@Test
	public void historyLists() throws Exception {
		String userId = signIn(newUser("Hal"));
		// the winning ticket is in a running promotion, so no other test's winners list changes
		List<String> lines = new ArrayList<String>(Arrays.asList("ticket|102|" + userId + "|2||||-1|1",
				"code|" + uniqueCode() + "|" + userId + "|4K Smart TV|101|-1|0"));
		for (int i = 1; i <= 7; i++) {
			lines.add("task|" + userId + "|Task " + i + "|Details " + i + "|" + i + "|-" + i);
		}
		SERVER.seed(lines.toArray(new String[0]));
		DashboardActivity dashboard = openDashboard();
		((ListView) dashboard.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5);
		idle();
		ListView categories = (ListView) dashboard.findViewById(R.id.partnersListView);

		categories.performItemClick(null, 1, 1);
		ListView winning = historyList(follow(dashboard, HistoryListActivity.class));
		String row = rows(winning);
		assertTrue(row, row.contains("Win Noise-Cancelling Headphones") && row.contains("/ Raffle ID 102")
				&& row.contains("Winner of Headphones"));

		categories.performItemClick(null, 2, 2);
		ListView codes = historyList(follow(dashboard, HistoryListActivity.class));
		assertTrue(rows(codes).contains("Issued for: 4K Smart TV"));

		categories.performItemClick(null, 3, 3);
		ListView tasks = historyList(follow(dashboard, HistoryListActivity.class));
		assertEquals(6, tasks.getAdapter().getCount());
		// Seven tasks come 6 to a page, so selecting row 5 loads the seventh.
		tasks.setSelection(5);
		waitFor("second page of tasks", () -> tasks.getAdapter().getCount() == 7);
		// The newline after "Task 7" makes the match require the whole text, not just its start.
		assertTrue(rows(tasks).contains("Task 7\n") && rows(tasks).contains("7 Codes"));
	}

	// ------------------------------------------------------------------ helpers

	/** The featured promotions' first page, tapped on the dashboard: the details screen with the user's tickets. */
	private static PromotionDetailsActivity openFeatured() {
		DashboardActivity dashboard = openDashboard();
		// The session's featured list is waited for first, then an attached page, since the pager
		// adds its children only after the adapter is set.
		waitFor("featured promotions", () -> !AppSession.getInstance().isFeaturedEmpty());
		ViewPager pager = (ViewPager) dashboard.findViewById(R.id.viewpager);
		settle("featured page", () -> pager.getChildCount() > 0);
		// the page's view sits in the frame the fragment manager wraps it in
		((ViewGroup) pager.getChildAt(0)).getChildAt(0).performClick();
		PromotionDetailsActivity details = follow(dashboard, PromotionDetailsActivity.class);
		// The user's tickets must be loaded before the count on details can be checked.
		waitFor("my tickets", () -> AppSession.getInstance().getTickets() != null);
		return details;
	}

	private static ListView historyList(HistoryListActivity history) {
		ListView list = (ListView) history.findViewById(R.id.listview);
		// A history screen counts as ready only once its first page has at least one row.
		waitFor("history page", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The texts of all rows the list's adapter makes. */
	private static String rows(ListView list) {
		// Row texts are concatenated with nothing in between, so callers check with contains and
		// not with exact matches.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}

	/** An app that takes ACTION_SEND, as the share popup looks them up. */
	private static void addShareTarget(String packageName, String label) {
		// The ResolveInfo carries an ActivityInfo with its ApplicationInfo and package, and
		// nonLocalizedLabel gives the label the popup shows.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".ShareActivity";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = label;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
	}

	/** Taps the target with that label in the share popup. */
	private static void pickTarget(String label) {
		// The share popup is the latest PopupWindow of the application, and its targets sit in the
		// grid with id list.
		GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.list);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// A target's texts must equal the label and one newline, so the label must be the
			// cell's only text; idle lets the click's work run before the caller checks its
			// result.
			if (texts(grid.getAdapter().getView(i, null, grid)).equals(label + "\n")) {
				grid.performItemClick(null, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no share target " + label);
	}

	private static void closePopUp() {
		answerPopUp(R.id.pop_up_positive_btn);
		// Closing is checked by making sure no PopUpDialog is still showing.
		assertNull(showing(PopUpDialog.class));
	}

	/** The signed-in user's tickets in the promotion, as the server keeps them. */
	private static JSONArray serverTickets(String promotionId) throws Exception {
		// The user id and access key pairs come first, followed by the promotion id, as name and
		// value strings for post.
		List<String> params = new ArrayList<String>(Arrays.asList(auth()));
		params.add("PromotionID");
		params.add(promotionId);
		return post("tickets", params.toArray(new String[0])).getJSONArray("Tickets");
	}

	private static String[] auth() {
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		// When nothing is stored, "-1" is sent as the user id and "" as the key.
		return new String[] {"UserID", preferences.getUserId("-1"), "JWAccessKey", preferences.getAiJwAccessKey("")};
	}

	/**
	 * The counter is static, so it keeps counting across every test of this class in the same run,
	 * and each call gives a code not handed out before.
	 */
	private static int codes;

	/** A 10-character reward code no other test uses. */
	private static String uniqueCode() {
		// "J11" plus seven zero-padded digits is 10 characters, for example J110000001 on the
		// first call; after 9999999 codes it would grow longer than 10.
		return String.format("J11%07d", ++codes);
	}
}
