/*
 * Drives the prize-claim flow through real activities against the shared test server SERVER.
 * openExpiredAsWinner signs in a new user, seeds a ticket for that user on a promotion, opens the
 * expired list and clicks through to its details screen. A claim click then takes one of three
 * paths. It can open the shipping form, ending in a send-mail intent whose short link is followed
 * to check the redirect target. The server can instead answer with a reward dialog. Or the claim
 * is refused with a pop-up.
 */
package com.dornebex.raffle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dornebex.AppSession;
import com.dornebex.JobTest;
import com.dornebex.R;
import com.dornebex.models.PromotionsModel;
import com.dornebex.ui.dialog.TicketEarnedDialog;
import com.dornebex.ui.promoscreens.PromotionDetailsActivity;
import com.dornebex.ui.promoscreens.PromotionsListActivity;
import com.dornebex.ui.promoscreens.PromotionsShippingDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** A winner claims the prize of an expired promotion (seed promotions 201 $50 credit, 203 bag, 204 48 h delay). */
public class ClaimJobTest extends JobTest {

	@Test
	public void physicalPrizeIsClaimedByEmailWithShortenedSignedUrl() throws Exception {
		PromotionDetailsActivity details = openExpiredAsWinner("Wendy", "203");
		details.findViewById(R.id.claimBtn).performClick();
		waitFor("the shipping form", () -> shadowOf(details).peekNextStartedActivity() != null);
		// The loading dialog shown for the claim request must already be dismissed by the time the
		// shipping form is started.
		assertFalse("loading dialog closed", ShadowDialog.getLatestDialog().isShowing());
		PromotionsShippingDetailsActivity form = follow(details, PromotionsShippingDetailsActivity.class);

		type(form, R.id.nameEdt, "Wendy Tester");
		type(form, R.id.countryEdt, "United States");
		type(form, R.id.addressEdt, "1 Main St");
		type(form, R.id.addressCityEdt, "Springfield");
		type(form, R.id.addressStateEdt, "IL");
		type(form, R.id.addressZipEdt, "62701");
		form.findViewById(R.id.nextBtn).performClick();
		waitFor("the claim e-mail", () -> shadowOf(form).peekNextStartedActivity() != null);

		Intent mail = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] {"promotions@prizely.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// The regex fixes only the promotion id. The second part may be any run of digits and
		// commas.
		assertTrue(subject, subject.matches(form.getString(R.string.claim_subject) + "\\(203, [0-9,]+\\)"));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// (?s) lets the pattern span lines, so the link is found anywhere in the body. Without
		// "Claim link:", replaceAll returns the whole text, and the prefix check fails.
		String shortUrl = text.replaceAll("(?s).*Claim link: (\\S+).*", "$1");
		assertTrue(text, shortUrl.startsWith(SERVER.url() + "s/"));
		HttpURLConnection c = (HttpURLConnection) new URL(shortUrl).openConnection();
		// Redirects are not followed, so the short link's Location header can be read instead of
		// loading the target. getHeaderField opens the connection.
		c.setInstanceFollowRedirects(false);
		String claimUrl = c.getHeaderField("Location");
		assertTrue(claimUrl, claimUrl.startsWith("https://prizely.example/mobile/raffles/winner_claim?"));
		assertTrue(claimUrl, claimUrl.contains("promoId=203&"));
		// Address, city, state and zip are joined with ", " and form-encoded: spaces become + and
		// commas become %2C. Name and country are not part of it.
		assertTrue(claimUrl, claimUrl.contains("shippingAddress=1+Main+St%2C+Springfield%2C+IL%2C+62701&"));
		// sign must be exactly 40 lower-case hex characters, either ending the URL or followed by
		// another parameter.
		assertTrue(claimUrl, claimUrl.matches(".*[?&]sign=[0-9a-f]{40}(&.*)?"));
		// The form finishes itself once the mail intent is started.
		assertTrue(form.isFinishing());
	}

	@Test
	public void creditPrizeIsClaimedFromTheServer() throws Exception {
		PromotionDetailsActivity details = openExpiredAsWinner("Carl", "201");
		details.findViewById(R.id.claimBtn).performClick();
		// The credit prize opens no form. Its result arrives as a TicketEarnedDialog stating the
		// amount and the new total.
		waitFor("the reward dialog", () -> showing(TicketEarnedDialog.class) != null);
		assertTrue(texts(showing(TicketEarnedDialog.class).getWindow().getDecorView())
				.contains("$50.00 has been added to your account ($50.00 in all)."));
		assertNull(shadowOf(details).getNextStartedActivity());
	}

	@Test
	public void claimDelayAndMissingShippingDataAreRefused() throws Exception {
		PromotionDetailsActivity details = openExpiredAsWinner("Dora", "204");
		details.findViewById(R.id.claimBtn).performClick();
		// The refusal is expected as soon as the click returns, with no waitFor, and no activity
		// is started.
		assertEquals(details.getString(R.string.claim_timeout_msg), popUpText());
		assertNull(shadowOf(details).getNextStartedActivity());

		// The form is opened directly with the extras a claim would pass, so its own validation
		// can be checked apart from the claim request.
		PromotionsShippingDetailsActivity form = start(PromotionsShippingDetailsActivity.class,
				new Intent(details, PromotionsShippingDetailsActivity.class).putExtra("ticket_id", "1")
						.putExtra("promotions_id", "203").putExtra("promotions_name", "Win a Designer Bag"));
		type(form, R.id.nameEdt, "Dora Tester");
		type(form, R.id.countryEdt, "Canada");
		// Only name and country are filled. The empty address fields bring missinf_data_msg, and
		// the form stays open.
		form.findViewById(R.id.nextBtn).performClick();
		assertEquals(form.getString(R.string.missinf_data_msg), popUpText());
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
	}

	/** A new user who holds a winning ticket of the promotion opens it from the expired list, as the dashboard menu does. */
	private PromotionDetailsActivity openExpiredAsWinner(String firstName, String promoId) throws Exception {
		String userId = signIn(newUser(firstName));
		// A pipe-separated seed record that gives this user a ticket on promoId.
		SERVER.seed("ticket|" + promoId + "|" + userId + "|2||||-6|1");
		PromotionsListActivity list = start(PromotionsListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PromotionsListActivity.class).putExtra("isExpired", true));
		// The list view exists only after the expired promotions have loaded.
		waitFor("the expired promotions", () -> list.findViewById(R.id.listview) != null);
		// The list screen fills the session's promotion list, which gives the row position of
		// promoId. If promoId is absent, get throws IndexOutOfBoundsException and the test fails
		// there.
		List<PromotionsModel> promotions = AppSession.getInstance().getPromotions();
		int position = 0;
		while (!promotions.get(position).getId().equals(promoId)) {
			position++;
		}
		((ListView) list.findViewById(R.id.listview)).performItemClick(null, position, position);
		PromotionDetailsActivity details = follow(list, PromotionDetailsActivity.class);
		// A visible claim button shows that the details screen recognised the seeded ticket.
		assertTrue(details.findViewById(R.id.claimBtn).isShown());
		return details;
	}
}
