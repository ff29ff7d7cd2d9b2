// Stand-in for the SponsorPay SDK's SponsorPayPublisher: the Intent of the offer wall, naming the app id
// and user id SponsorPay.start was given, so a run can see which offer wall was started.
package com.sponsorpay.publisher;

import android.content.Context;
import android.content.Intent;

import com.sponsorpay.SponsorPay;

public class SponsorPayPublisher {

	public static final String ACTION_OFFER_WALL = "com.sponsorpay.publisher.OFFER_WALL";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_SHOULD_STAY_OPEN = "should_stay_open";

	/**
	 * The context is ignored, and the Intent names an action rather than SponsorPay's offer wall
	 * activity class.
	 */
	public static Intent getIntentForOfferWallActivity(Context context, Boolean shouldStayOpen) {
		Intent intent = new Intent(ACTION_OFFER_WALL);
		intent.putExtra(EXTRA_APP_ID, SponsorPay.getAppId());
		intent.putExtra(EXTRA_USER_ID, SponsorPay.getUserId());
		intent.putExtra(EXTRA_SHOULD_STAY_OPEN, Boolean.TRUE.equals(shouldStayOpen));
		return intent;
	}
}
