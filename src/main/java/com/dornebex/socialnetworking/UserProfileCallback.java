/*
 * Handles the Graph user request for the current profile. It clears the controller's awaiting flag
 * and pending action. When the answer belongs to the still-active session, it stores the user's
 * fields and token through the controller and may ask WebServiceClient to update the server
 * record. It then tells the listener the email and user id. A response error is reported
 * separately through showError.
 */
package com.dornebex.socialnetworking;

import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.dornebex.net.WebServiceClient;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;

class UserProfileCallback implements GraphUserCallback {

	final FacebookController controller;
	private final Session session;

	UserProfileCallback(FacebookController facebookController, Session session) {
		controller = facebookController;
		this.session = session;
	}

	@Override
	public void onCompleted(GraphUser graphuser, Response response) {
		// These flags are cleared first, so they reset even when the result is dropped or fails.
		controller.awaitingResult = false;
		controller.pendingAction = PendingAction.NONE;

		// A result for a session that is no longer the active one is ignored, so a session switch
		// mid-request does not store its data.
		if (session == Session.getActiveSession()
				&& graphuser != null
				&& (graphuser != null)
				&& (response != null && response.getRequest()
						.getSession() != null)) {

			String name = graphuser.getName();
			String firstName = graphuser.getFirstName();
			String lastName = graphuser.getLastName();
			String fbid = graphuser.getId();
			String dob = graphuser.getBirthday();
			// A missing link, gender or email becomes an empty string rather than null.
			String link = graphuser.getProperty("link") != null ? graphuser
					.getProperty("link").toString() : "";
			String gender = graphuser.getProperty("gender") != null ? graphuser
					.getProperty("gender").toString() : "";
			String email = graphuser.getProperty("email") != null ? graphuser
					.getProperty("email").toString() : "";
			// State and country stay empty when the user has no location.
			String state = "";
			String country = "";
			if (graphuser.getLocation() != null) {
				state = graphuser.getLocation().getState();
				country = graphuser.getLocation().getCountry();
			}
			String access_token = session.getAccessToken();
			String expires = session.getExpirationDate().toString();

			// Without a non-blank id nothing is stored, yet the listener below is still told.
			if (!AppUtils.isNullOrBlank(fbid)) {
				// store user session
				controller.storeUserSession(true, access_token, expires, name,
						firstName, lastName, fbid, state, country, gender, dob,
						email, link);

				// The server record is updated only when the stored user id differs from the "-1"
				// default and a non-empty user id is stored.
				if (Preferences.getInstance(controller.activity)
						.getUserId("-1").compareTo("-1") != 0
						&& Preferences.getInstance(controller.activity)
								.getUserId(null) != null
						&& "".compareTo(Preferences.getInstance(controller.activity)
								.getUserId(null)) != 0) {

					// update record
					WebServiceClient ws = new WebServiceClient(
							controller.activity);
					ws.updateDemographics(false);
				}
			}

			controller.listener.onUserProfileLoaded(email, fbid);
		}

		if (response.getError() != null) {
			controller.listener.showError(""
					+ response.getError().getErrorMessage());
		}
	}

}
