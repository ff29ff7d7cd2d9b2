// Stand-in for the SponsorPay SDK's SponsorPay: start() records the credentials the offer wall is opened
// with. No network, no payouts.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {

	private static String appId;
	private static String userId;
	private static String securityToken;

	public static void start(String appId, String userId, String securityToken, Activity activity) {
		SponsorPay.appId = appId;
		SponsorPay.userId = userId;
		SponsorPay.securityToken = securityToken;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getUserId() {
		return userId;
	}

	public static String getSecurityToken() {
		return securityToken;
	}
}
