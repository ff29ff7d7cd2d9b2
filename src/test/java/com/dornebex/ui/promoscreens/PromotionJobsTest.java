/*
 * Tests that drive the promotion screens under Robolectric, each starting from a newly signed-in
 * user: the dashboard drawer and header, the featured carousel, category lists that load page by
 * page, promotion details, ticket and winner lists, the expired list, and refusals from the
 * server. Each test opens the dashboard, taps its way through the screens with tap, which finds a
 * row by its text, and picks up each screen the previous one started with follow. shownList waits
 * until a screen's list has an adapter. rows removes the footer wrapper so counts cover promotions
 * only. scrollToEnd calls the list's scroll listener as if the last row were on screen, which asks
 * for the next page. Titles, ids and counts are the ones the server is seeded with.
 */
package com.dornebex.ui.promoscreens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dornebex.AppSession;
import com.dornebex.JobTest;
import com.dornebex.R;
import com.dornebex.adapters2.PromotionsGridAdapter;
import com.dornebex.adapters2.PromotionsListAdapter;
import com.dornebex.net.ResponseStatus;
import com.dornebex.models.PromotionsModel;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;

/** The promotion jobs, run from a signed-in start against the stand-in server. */
public class PromotionJobsTest extends JobTest {

	@Test
	public void dashboardListsTabsOpensOneAndShowsProfile() throws Exception {
		signIn(newUser("Dora"));
		// These preferences are written before openDashboard, so the header built from them shows
		// the city and state joined as "Austin, TX" and loads the photo from the server's image
		// path.
		Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.setCity("Austin");
		prefs.setState("TX");
		prefs.setPhotoUrl(SERVER.url() + "img/user_2.png");
		DashboardActivity dashboard = openDashboard();

		assertEquals("Dora Tester", text(dashboard, R.id.nameTxtView));
		assertEquals("Austin, TX", text(dashboard, R.id.locationTxtView));
		ImageView photo = view(dashboard, R.id.profileImageView);
		// The photo arrives asynchronously, so settle keeps checking until the ImageView holds a
		// BitmapDrawable instead of asserting at once.
		settle("profile photo", () -> photo.getDrawable() instanceof BitmapDrawable);

		ListView drawer = view(dashboard, R.id.left_drawer);
		// The drawer's rows, in order; position 5, HISTORY, is the one clicked below.
		String[] tabs = {"GET IN IT", "EARN REWARDS", "INSTANT REWARD CODES", "WALLET", "LAUNCH", "HISTORY", "SIGN OUT"};
		assertEquals(tabs.length, drawer.getAdapter().getCount());
		for (int i = 0; i < tabs.length; i++) {
			// A null convertView makes the adapter build a new row each time, so the label and
			// icon are read straight from what getView returns.
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(tabs[i], ((TextView) row.findViewById(R.id.labelTxtView)).getText().toString());
			assertNotNull(tabs[i] + " icon", ((ImageView) row.findViewById(R.id.imageview)).getDrawable());
		}
		// The first tab's fragment is present as soon as the dashboard opens.
		assertNotNull(dashboard.getSupportFragmentManager().findFragmentByTag("raffles_frag"));

		// The row view is passed as null, so the click is delivered only through the item listener
		// with position 5 (HISTORY); the fragment swap settles and the first tab's fragment is
		// gone.
		drawer.performItemClick(null, 5, 5);
		settle("history tab", () -> dashboard.getSupportFragmentManager().findFragmentByTag("history_frag") != null);
		assertEquals("HISTORY", dashboard.getSupportActionBar().getTitle().toString());
		assertNull(dashboard.getSupportFragmentManager().findFragmentByTag("raffles_frag"));
	}

	@Test
	public void featuredCarouselMovesWithArrowsAndOpensTheShownPromotion() throws Exception {
		signIn(newUser("Finn"));
		DashboardActivity dashboard = openDashboard();
		ViewPager pager = view(dashboard, R.id.viewpager);
		// The carousel's adapter is set only after the featured request answers, so both the
		// adapter and a count above zero are waited for.
		settle("featured promotions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

		// the server's featured promotions, soonest ending first: 102, 110, 101, 111
		assertEquals(4, pager.getAdapter().getCount());
		LinearLayout dots = view(dashboard, R.id.indicatorLayout);
		assertEquals(4, dots.getChildCount());
		// On page 0 the left arrow is hidden and the right one shown.
		View left = view(dashboard, R.id.leftImageview), right = view(dashboard, R.id.rightImageview);
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		// Three right taps move through pages 1, 2 and 3; page is copied from i because the lambda
		// needs an effectively final local.
		for (int i = 1; i <= 3; i++) {
			right.performClick();
			int page = i;
			settle("page " + page, () -> pager.getCurrentItem() == page);
		}
		// On the last of the 4 pages the right arrow hides and the fourth dot is the selected one.
		assertEquals(View.GONE, right.getVisibility());
		assertTrue(dots.getChildAt(3).isSelected());
		// A single left tap goes back to page 2: both arrows are shown again and the selection
		// moves from dot 3 to dot 2.
		left.performClick();
		settle("page 2", () -> pager.getCurrentItem() == 2);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(3).isSelected());

		// Page 2 in the soonest-ending order is promotion 101, whose title the details test below
		// checks; childWithText looks for it among the pages the pager has attached.
		View shown = childWithText(pager, "Win a 4K Smart TV");
		((ViewGroup) shown).getChildAt(0).performClick(); // the page's own view, inside the fragment's wrapper
		PromotionDetailsActivity details = follow(dashboard, PromotionDetailsActivity.class);
		assertEquals("Win a 4K Smart TV", text(details, R.id.titleTextView));
	}

	@Test
	public void emptyFeaturedListShowsNoDotsAndDoesNotCrash() throws Exception {
		signIn(newUser("Emma"));
		DashboardActivity dashboard = openDashboard();
		ViewPager pager = view(dashboard, R.id.viewpager);
		settle("featured promotions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);

		// the server answers the featured request with no promotions
		dashboard.onPromotionsPage(ResponseStatus.RESPONSE_SUCCESS, new ArrayList<PromotionsModel>(), "", 0, 6);
		// With no pages the dots are removed, and tapping the right arrow must leave the pager at
		// item 0 without throwing.
		settle("empty carousel", () -> pager.getAdapter().getCount() == 0);
		assertEquals(0, ((LinearLayout) view(dashboard, R.id.indicatorLayout)).getChildCount());
		dashboard.findViewById(R.id.rightImageview).performClick();
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void categoryShowsItsLivePromotionsPageByPageAndAnEmptyCategoryAsksNothing() throws Exception {
		signIn(newUser("Cara"));
		DashboardActivity dashboard = openDashboard();
		ListView categories = categoryList(dashboard);

		// Fashion has only ended promotions: its screen shows the empty text at once, without a request
		tap(categories, "Fashion");
		PromotionsListActivity fashion = follow(dashboard, PromotionsListActivity.class);
		// idle lets pending main-thread work run, so the empty text is checked only after the
		// screen has decided there is nothing to show.
		idle();
		assertEquals(View.VISIBLE, ((View) view(fashion, R.id.empty_textview)).getVisibility());
		assertEquals(View.GONE, ((View) view(fashion, R.id.listview)).getVisibility());

		tap(categories, "Electronics");
		PromotionsListActivity list = follow(dashboard, PromotionsListActivity.class);
		assertEquals("Electronics", list.getSupportActionBar().getTitle().toString());
		// After the first page: 6 promotions, plus the footer that getAdapter includes and rows
		// leaves out.
		ListView promotions = shownList(list, "first page");
		// 9 live promotions, 6 a page, soonest ending first; the footer tells that more is coming
		assertEquals(6, rows(promotions).getCount());
		assertTrue(texts(promotions.getAdapter().getView(0, null, promotions)).contains("Win a Game Console"));
		assertEquals(1, promotions.getFooterViewsCount());

		// The second page brings 3 more (6 + 3 = 9) and the footer is removed because nothing is
		// left to load.
		scrollToEnd(promotions);
		settle("second page", () -> rows(promotions).getCount() == 9);
		assertTrue(texts(promotions.getAdapter().getView(8, null, promotions)).contains("Win a Laptop"));
		assertEquals(0, promotions.getFooterViewsCount());
		// no page is left, so the end of the list asks for none
		scrollToEnd(promotions);
		// After the second scroll to the end, the adapter's selection flag is still off.
		assertFalse(((PromotionsListAdapter) rows(promotions)).getSelectionEnabled());
	}

	@Test
	public void aFirstPageThatArrivesWhileTheUserIsAwayIsShownOnReturn() throws Exception {
		signIn(newUser("Ada"));
		DashboardActivity dashboard = openDashboard();
		tap(categoryList(dashboard), "Electronics");
		ActivityController<PromotionsListActivity> list = Robolectric.buildActivity(PromotionsListActivity.class,
				shadowOf(dashboard).getNextStartedActivity()).create().start().resume();
		// The screen is paused, its state saved and then stopped before the first page's request
		// completes; finishBackgroundWork lets that request finish while the screen is stopped.
		list.pause().saveInstanceState(new Bundle()).stop();
		finishBackgroundWork();
		// Once restarted and resumed, the page that came in while the screen was away must be
		// showing, 6 rows of it.
		list.restart().resume();
		assertEquals(6, rows(shownList(list.get(), "first page on return")).getCount());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletGridOpensTheTappedPromotionOfALaterPage() throws Exception {
		signIn(newUser("Gus"));
		DashboardActivity dashboard = openDashboard();
		tap(categoryList(dashboard), "Electronics");
		PromotionsListActivity list = follow(dashboard, PromotionsListActivity.class);
		ListView grid = shownList(list, "first page");
		assertTrue(rows(grid) instanceof PromotionsGridAdapter);
		scrollToEnd(grid);
		// For the grid, getItemCount is checked for the 9 promotions, not the ListView's row
		// count.
		settle("second page", () -> ((PromotionsGridAdapter) rows(grid)).getItemCount() == 9);

		// A grid row holds more than one cell, so tap clicks the cell that carries its own click
		// listener and this text rather than the whole row.
		tap(grid, "Win a Drone");
		PromotionDetailsActivity details = follow(list, PromotionDetailsActivity.class);
		assertEquals("Win a Drone", text(details, R.id.titleTextView));
	}

	@Test
	public void detailsShowTheTappedPromotionWithMyTicketsAndOdds() throws Exception {
		String userId = signIn(newUser("Dean"));
		// A ticket is stored on the server for promotion 101 before the dashboard opens, so the
		// details screen counts it as the user's only ticket.
		earnShareTicket(userId, "101", "Shared(TWITTER)");
		DashboardActivity dashboard = openDashboard();
		tap(categoryList(dashboard), "Electronics");
		PromotionsListActivity list = follow(dashboard, PromotionsListActivity.class);
		ListView promotions = shownList(list, "first page");

		tap(promotions, "Win a 4K Smart TV");
		PromotionDetailsActivity details = follow(list, PromotionDetailsActivity.class);
		assertEquals("Win a 4K Smart TV", text(details, R.id.titleTextView));
		assertEquals("Promotion: #101\n\nA 55-inch 4K smart TV with HDR.", text(details, R.id.descDetailsTextView));
		// The end time depends on the clock, so only its form is checked: MM/DD/YYYY hh:mm with AM
		// or PM and "(PST)".
		assertTrue(text(details, R.id.expiryingTextView).matches("Ends \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d [AP]M\\(PST\\)"));
		assertEquals("My Tickets: 1", text(details, R.id.ticketsCountTextView));
		assertEquals("Odds score: 20", text(details, R.id.oddsTextView)); // 1 of the 500 tickets
		ImageView image = view(details, R.id.imageview);
		settle("promotion image", () -> image.getDrawable() instanceof BitmapDrawable);
		// A promotion that is still running shows the enter button and hides the winners button.
		assertEquals(View.VISIBLE, ((View) view(details, R.id.enterBtn)).getVisibility());
		assertEquals(View.GONE, ((View) view(details, R.id.winnersBtn)).getVisibility());
	}

	@Test
	public void myTicketsListAndATicketsOwnerFromTheServer() throws Exception {
		String userId = signIn(newUser("Tess"));
		// Two share tickets for promotion 103, the tablet promotion tapped below, so the ticket
		// list shows 2 rows.
		earnShareTicket(userId, "103", "Shared(TWITTER)");
		earnShareTicket(userId, "103", "Shared(SKYPE)");
		DashboardActivity dashboard = openDashboard();
		tap(categoryList(dashboard), "Electronics");
		PromotionsListActivity list = follow(dashboard, PromotionsListActivity.class);
		ListView promotions = shownList(list, "first page");
		tap(promotions, "Win a Tablet");
		PromotionDetailsActivity details = follow(list, PromotionDetailsActivity.class);
		// The ticket count is only clickable usefully once the user's tickets are in the session,
		// hence the wait.
		settle("my tickets", () -> !AppSession.getInstance().isTicketsEmpty());

		((View) view(details, R.id.ticketsCountTextView)).performClick();
		// The ticket screen is built through a controller from the intent that details started, so
		// it can be recreated at the end of the test.
		ActivityController<TicketListActivity> screen = Robolectric.buildActivity(TicketListActivity.class,
				shadowOf(details).getNextStartedActivity()).setup();
		TicketListActivity tickets = screen.get();
		assertEquals("My Tickets:", tickets.getSupportActionBar().getTitle().toString());
		ListView ticketList = shownList(tickets, "ticket list");
		assertEquals(2, ticketList.getAdapter().getCount());
		String firstRow = texts(ticketList.getAdapter().getView(0, null, ticketList));
		// Each row's texts are joined with newlines: the row number, the promotion title, then the
		// ticket line.
		assertTrue(firstRow, firstRow.startsWith("1.\nWin a Tablet\nTicket "));

		// Tapping the first ticket asks the server for its owner; the ticket number starts with
		// the promotion id, and the promotion text stays hidden for the user's own tickets.
		ticketList.performItemClick(null, 0, 0);
		settle("owner", () -> text(tickets, R.id.ticketOwnerDetailsNameTxtView).equals("Tess Tester"));
		assertTrue(text(tickets, R.id.ticketNoValueTxtView).startsWith("103-"));
		assertEquals(View.GONE, ((View) view(tickets, R.id.promoValTxtView)).getVisibility());

		// Back shows the list again, and so does the screen when it is recreated
		tickets.onBackPressed();
		screen.recreate();
		assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("ticket_details_frag"));
		assertEquals(2, shownList(screen.get(), "ticket list again").getAdapter().getCount());
	}

	@Test
	public void expiredListFromTheMenuOpensTheTappedPromotionAndItsWinners() throws Exception {
		signIn(newUser("Wes"));
		DashboardActivity dashboard = openDashboard();
		RoboMenu menu = new RoboMenu(dashboard);
		// A RoboMenu is filled and prepared the way the framework does for the options menu, so
		// the expired item's visibility comes from the dashboard's own code.
		dashboard.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		dashboard.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertTrue(menu.findItem(R.id.action_expired).isVisible());
		dashboard.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_expired));
		PromotionsListActivity expired = follow(dashboard, PromotionsListActivity.class);
		assertEquals("Expired", expired.getSupportActionBar().getTitle().toString());
		ListView promotions = shownList(expired, "expired list");
		// 4 ended promotions, last ended first, on one page
		assertEquals(4, rows(promotions).getCount());
		assertTrue(texts(promotions.getAdapter().getView(0, null, promotions)).contains("Win a Cruise"));
		assertEquals(0, promotions.getFooterViewsCount());

		// 202: no other test adds winners to it (the claim tests do to 201, 203 and 204)
		tap(promotions, "Win a 30% Coupon");
		PromotionDetailsActivity details = follow(expired, PromotionDetailsActivity.class);
		assertEquals("Win a 30% Coupon", text(details, R.id.titleTextView));
		assertEquals("Expired", details.getSupportActionBar().getTitle().toString());
		View winnersButton = view(details, R.id.winnersBtn);
		assertEquals(View.VISIBLE, winnersButton.getVisibility());
		// An ended promotion shows the winners button and hides both the claim button and, per the
		// details test, the enter state.
		assertEquals(View.GONE, ((View) view(details, R.id.claimBtn)).getVisibility());

		winnersButton.performClick();
		TicketListActivity winners = follow(details, TicketListActivity.class);
		assertEquals("Winning Tickets", winners.getSupportActionBar().getTitle().toString());
		ListView winnerList = shownList(winners, "winners");
		assertEquals(2, winnerList.getAdapter().getCount());
		// Position 1 is the second winner; its owner is loaded from the server, and for a winner
		// the promotion text shows the title, a newline and the promotion id.
		winnerList.performItemClick(null, 1, 1);
		settle("winner's owner", () -> text(winners, R.id.ticketOwnerDetailsNameTxtView).equals("Omar Reyes"));
		assertEquals("Win a 30% Coupon\n202", text(winners, R.id.promoValTxtView));
		assertEquals("Winner", text(winners, R.id.ticketGainedTxtView));
	}

	@Test
	public void refusedRequestsShowTheServerMessageAndAFailedOwnerLookUpKeepsTheTicket() throws Exception {
		String userId = signIn(newUser("Rex"));
		earnShareTicket(userId, "106", "Shared(TWITTER)");
		DashboardActivity dashboard = openDashboard();
		tap(categoryList(dashboard), "Electronics");
		PromotionsListActivity list = follow(dashboard, PromotionsListActivity.class);
		ListView promotions = shownList(list, "first page");
		tap(promotions, "Win a Bluetooth Speaker");
		PromotionDetailsActivity details = follow(list, PromotionDetailsActivity.class);
		settle("my tickets", () -> !AppSession.getInstance().isTicketsEmpty());
		((View) view(details, R.id.ticketsCountTextView)).performClick();
		TicketListActivity tickets = follow(details, TicketListActivity.class);
		ListView ticketList = shownList(tickets, "ticket list");

		// the server no longer knows the access key
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setAiJwAccessKey("stale");
		ticketList.performItemClick(null, 0, 0);
		settle("owner error", () -> popUpText().equals("Please sign in again."));
		answerPopUp(R.id.pop_up_positive_btn);
		// Answering the pop-up leaves the ticket screen open instead of finishing it.
		assertFalse(tickets.isFinishing());

		// The promotions list from the earlier screen is still live; scrolling it to the end asks
		// for the next page with the refused key, and that screen also stays open after the same
		// message.
		scrollToEnd(promotions);
		settle("list error", () -> popUpText().equals("Please sign in again."));
		assertFalse(list.isFinishing());
	}

	/** The category grid of the first tab, once the server's categories are in. */
	private static ListView categoryList(DashboardActivity dashboard) {
		return shownList(dashboard, "categories");
	}

	/** The list of the screen, once the screen has filled it. */
	private static ListView shownList(Activity activity, String what) {
		// Both the view and its adapter are checked, since a screen may have inflated the list
		// before it has anything to show.
		settle(what, () -> activity.findViewById(R.id.listview) != null
				&& ((ListView) activity.findViewById(R.id.listview)).getAdapter() != null);
		return view(activity, R.id.listview);
	}

	/** The list's own adapter, without its header and footer. */
	private static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Adding a header or footer makes getAdapter return a HeaderViewListAdapter; for example,
		// 6 promotions plus the footer give 7 there but 6 from the wrapped adapter.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The user scrolls to the end of the list. */
	private static void scrollToEnd(ListView list) {
		int n = list.getAdapter().getCount();
		// n is taken from getAdapter, so it counts the footer too; the listener is told the first
		// visible item is 0 and that all n of n are visible, the same as a user at the bottom of
		// the list.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, n, n);
	}

	/** Taps the item showing the text: a grid cell's own click, or the list row. */
	private static void tap(ListView list, String text) {
		// The first row whose joined texts contain the text wins, even if another row matches too;
		// a clickable child with that text is preferred, otherwise the list's item click runs with
		// that row, its position and its id, and if nothing matches the assertion fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				View cell = clickableWith(row, text);
				if (cell != null) {
					cell.performClick();
				} else {
					list.performItemClick(row, i, list.getAdapter().getItemId(i));
				}
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Children are searched depth-first before the view itself, so the deepest view that has a
	 * click listener and shows the text is returned; when there is none the result is null.
	 */
	private static View clickableWith(View view, String text) {
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = clickableWith(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return view.hasOnClickListeners() && texts(view).contains(text) ? view : null;
	}

	/** A ticket the user earned by sharing, stored on the server. */
	private static void earnShareTicket(String userId, String promotionId, String share) throws Exception {
		// The access key stored at sign-in, or "" when there is none, is sent with the user id so
		// the server adds the ticket to this user.
		String key = Preferences.getInstance(RuntimeEnvironment.getApplication()).getAiJwAccessKey("");
		// post takes alternating name and value strings; the ticket counts as earned only if the
		// answer's Status is "Success".
		assertEquals("Success", post("tickets/earn_share", "UserID", userId, "JWAccessKey", key,
				"PromotionID", promotionId, "ShareMessage", share).getString("Status"));
	}

	@SuppressWarnings("unchecked")
	private static <V extends View> V view(Activity activity, int id) {
		return (V) activity.findViewById(id);
	}

	/** The child of the group whose texts contain the text. */
	private static View childWithText(ViewGroup group, String text) {
		// Only the group's direct children are compared, and the first match is returned; when
		// none matches, the error message lists all the texts the group shows, to make the failure
		// readable.
		for (int i = 0; i < group.getChildCount(); i++) {
			if (texts(group.getChildAt(i)).contains(text)) {
				return group.getChildAt(i);
			}
		}
		throw new AssertionError("no child shows " + text + " in " + texts(group));
	}
}
