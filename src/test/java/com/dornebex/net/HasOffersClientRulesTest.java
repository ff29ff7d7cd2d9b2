/*
 * Runs HasOffersClient.fetchOffers against the test server with the device manufacturer overridden
 * through ShadowBuild, and collects what onListLoaded delivers. The client answers asynchronously,
 * so the test waits until a status has been recorded. It then compares the titles in the order the
 * callback received them.
 */
package com.dornebex.net;

import static org.junit.Assert.assertEquals;

import com.dornebex.JobTest;
import com.dornebex.models.AffiliateTracker;
import com.dornebex.models.RankedItem;
import com.dornebex.net.callback.ModelListCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

/** The offer search's device rule: an Amazon device asks for the Amazon and mobile categories, not the Android ones. */
public class HasOffersClientRulesTest extends JobTest {

	@Test
	public void amazonDevicesGetAmazonAndMobileIncentiveOffers() {
		// Robolectric resets ShadowBuild between tests, so the manufacturer override stays within
		// this test.
		ShadowBuild.setManufacturer("Amazon");
		List<String> titles = new ArrayList<String>();
		List<ResponseStatus> answers = new ArrayList<ResponseStatus>();
		new HasOffersClient(RuntimeEnvironment.getApplication(), new ModelListCallback() {
			public void onModelLoaded(ResponseStatus status, String message, AffiliateTracker model) { }

			public void onListLoaded(ResponseStatus status, String message, List<RankedItem> models, int pages, int page) {
				for (RankedItem offer : models) {
					titles.add(offer.getTitle());
				}
				// The status is added after the titles, so once answers is non-empty, titles is
				// already complete for the waitFor below.
				answers.add(status);
			}
		}).fetchOffers("", true, 1, false);
		waitFor("the offers", () -> !answers.isEmpty());
		// the seed's Mobile-Incent offers for the US and AF, the hot one first; none of its Android-Incent ones
		assertEquals(List.of("Word Master", "Recipe Box", "Language Coach"), titles);
	}
}
