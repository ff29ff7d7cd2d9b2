/*
 * Reads account JSON responses (profile, invite code and sign-in credentials) into RaffleDetails
 * objects stored under "user_model" in a string-keyed map. Each public method parses the stored
 * text afresh and writes the raw status value first. On success it replaces that value with 200;
 * on failure it uses -1 and adds an error message. The success test differs by method:
 * parseAuthToken compares a lower-case status key with the text 200, while the others compare
 * Status with Success ignoring case.
 */
package com.dornebex.parser;

import android.content.Context;

import com.dornebex.models.RaffleDetails;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.GenderType;
import com.dornebex.utils.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for parsing the user related response in json
 * to respective java model.
 * 
 */
public class UserParser {

	private Context context;

	private String jsonResponse;

	private final String logTag = this.getClass().getSimpleName();

	private final String titleKey = "title";

	private final String messageKey = "message";

	/**
	 * Upper-case Message holds the failure text for the Status-based methods; the lower-case
	 * messageKey and titleKey are read only by parseAuthToken.
	 */
	private final String responseMessageKey = "Message";

	private final String userIdKey = "UserID";

	private final String jwAccessKeyKey = "JWAccessKey";

	private final String jwAccessSecretKey = "JWAccessSecret";

	private final String newUserKey = "NewUser";

	private final String inviteCodeKey = "InviteCode";

	private final String inviteHeaderKey = "InviteHeader";

	private final String emailKey = "Email";

	private final String firstNameKey = "FirstName";

	private final String lastNameKey = "LastName";

	private final String cityKey = "City";

	private final String stateKey = "State";

	private final String countryKey = "Country";

	private final String photoUrlKey = "PhotoURL";

	private final String genderKey = "Gender";

	private final String dobKey = "DOB";

	private final String optOutKey = "OptOut";

	private final String inviteUrlKey = "InviteURL";

	/**
	 * Constructor which sets the Context and json response to member variables
	 */
	public UserParser(Context context, String jsonResponse) {
		this.context = context;

		this.jsonResponse = jsonResponse;
	}

	/**
	 * This method will parse the user in the json to user model
	 */
	public HashMap<String, Object> parseUser() {
		HashMap<String, Object> resultSet = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);

			if (null != rootObject) {
				// The key is written inline and is case-sensitive, unlike the value test below; it
				// differs from the lower-case "status" that parseAuthToken reads.
				String status = (!rootObject.isNull("Status") ? rootObject.getString("Status") : "");

				resultSet.put("status", status);

				if (status.compareToIgnoreCase("Success") == 0) {
					// Success maps to 200 here, not to the 1 that FriendParser uses, so callers
					// must check the code according to which parser produced the map.
					resultSet.put("status", 200);

					String email = (!rootObject.isNull(emailKey) ? rootObject.getString(emailKey) : "");

					String firstName = (!rootObject.isNull(firstNameKey) ? rootObject.getString(firstNameKey) : "");

					String lastName = (!rootObject.isNull(lastNameKey) ? rootObject.getString(lastNameKey) : "");

					String dob = (!rootObject.isNull(dobKey) ? rootObject.getString(dobKey) : "");

					// A missing gender falls back to the UNKNOWN ordinal as text so that the parse
					// below sees a number. Any text that passes the isNullOrBlank check goes to
					// Integer.parseInt, where a non-numeric value throws NumberFormatException;
					// that escapes, since only JSONException is caught.
					String gender = (!rootObject.isNull(genderKey) ? rootObject.getString(genderKey) : String.valueOf(GenderType.UNKNOWN.ordinal()));

					String photoUrl = (!rootObject.isNull(photoUrlKey) ? rootObject.getString(photoUrlKey) : "");

					// OptOut defaults to 1 when absent; getInt throws on non-numeric text, and the
					// catch then leaves status at 200 with no user_model.
					int optOut = (!rootObject.isNull(optOutKey) ? rootObject.getInt(optOutKey) : 1);

					String city = (!rootObject.isNull(cityKey) ? rootObject.getString(cityKey) : "");

					String state = (!rootObject.isNull(stateKey) ? rootObject.getString(stateKey) : "");

					String country = (!rootObject.isNull(countryKey) ? rootObject.getString(countryKey) : "");

					String inviteCode = (!rootObject.isNull(inviteCodeKey) ? rootObject.getString(inviteCodeKey) : "");

					int genderId = (!AppUtils.isNullOrBlank(gender) ? Integer.parseInt(gender) : GenderType.UNKNOWN.ordinal());

					String inviteUrl = (!rootObject.isNull(inviteUrlKey) ? rootObject.getString(inviteUrlKey) : "");

					resultSet.put("user_model", new RaffleDetails(inviteCode, firstName, lastName, email, dob, genderId, city, state, country, optOut, photoUrl, inviteUrl));
				} else {
					resultSet.put("status", -1);

					resultSet.put("message", (!rootObject.isNull(responseMessageKey) ? rootObject.getString(responseMessageKey) : ""));
				}
			}

		} catch (JSONException e) {
			// Unlike FriendParser, status is not removed here, so a throw after 200 is written
			// still returns a success code, only without user_model.
			Logger.error(logTag, "" + e.getMessage());
		}

		return resultSet;
	}

	/**
	 * This method will parse the invite code and header in the json to user model
	 */
	public HashMap<String, Object> parseInviteCode() {
		HashMap<String, Object> resultSet = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);

			if (null != rootObject) {
				String status = (!rootObject.isNull("Status") ? rootObject.getString("Status") : "");

				resultSet.put("status", status);

				if (status.compareToIgnoreCase("Success") == 0) {
					resultSet.put("status", 200);

					String inviteCode = (!rootObject.isNull(inviteCodeKey) ? rootObject.getString(inviteCodeKey) : "");

					String inviteHeader = (!rootObject.isNull(inviteHeaderKey) ? rootObject.getString(inviteHeaderKey) : "");

					// Only the invite code and header are set, each falling back to "" when
					// absent.
					resultSet.put("user_model", new RaffleDetails(inviteCode, inviteHeader));
				} else {
					resultSet.put("status", -1);

					resultSet.put("message", (!rootObject.isNull(responseMessageKey) ? rootObject.getString(responseMessageKey) : ""));
				}
			}

		} catch (JSONException e) {
			Logger.error(logTag, "" + e.getMessage());
		}

		return resultSet;
	}

	/**
	 * This method will parse the user id and access credentials in the json to user model
	 */
	public HashMap<String, Object> parseAuthToken() {
		HashMap<String, Object> resultSet = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);

			if (null != rootObject) {
				String status = (!rootObject.isNull("status") ? rootObject.getString("status") : "");

				resultSet.put("status", status);

				// The value is compared as text, so the status field must read exactly 200;
				// anything else, including an absent field, takes the failure branch.
				if (status.compareToIgnoreCase("200") == 0) {
					resultSet.put("status", 200);

					String userId = (!rootObject.isNull(userIdKey) ? rootObject.getString(userIdKey) : "");

					String accessKey = (!rootObject.isNull(jwAccessKeyKey) ? rootObject.getString(jwAccessKeyKey) : "");

					String accessSecret = (!rootObject.isNull(jwAccessSecretKey) ? rootObject.getString(jwAccessSecretKey) : "");

					resultSet.put("user_model", new RaffleDetails(userId, accessKey, accessSecret));
				} else {
					resultSet.put("status", -1);

					// On failure this method returns title as error_title and the lower-case
					// message field as "message", unlike the other methods, which read Message.
					String error = (!rootObject.isNull(titleKey) ? rootObject.getString(titleKey) : "");

					resultSet.put("message", (!rootObject.isNull(messageKey) ? rootObject.getString(messageKey) : ""));

					resultSet.put("error_title", error);
				}
			}

		} catch (JSONException e) {
			Logger.error(logTag, "" + e.getMessage());
		}

		return resultSet;
	}

	/**
	 * This method will parse the logged in user in the json to user model
	 */
	public HashMap<String, Object> parseLoginUser() {
		HashMap<String, Object> resultSet = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);

			if (null != rootObject) {
				String status = (!rootObject.isNull("Status") ? rootObject.getString("Status") : "");

				resultSet.put("status", status);

				if (status.compareToIgnoreCase("Success") == 0) {
					resultSet.put("status", 200);

					String userId = (!rootObject.isNull(userIdKey) ? rootObject.getString(userIdKey) : "");

					String accessKey = (!rootObject.isNull(jwAccessKeyKey) ? rootObject.getString(jwAccessKeyKey) : "");

					String accessSecret = (!rootObject.isNull(jwAccessSecretKey) ? rootObject.getString(jwAccessSecretKey) : "");

					// NewUser is read as text with "false" as the fallback; Boolean.parseBoolean
					// gives true only for "true" in any letter case, so "1" or "yes" count as
					// false.
					String newUser = (!rootObject.isNull(newUserKey) ? rootObject.getString(newUserKey) : "false");

					RaffleDetails userModel = new RaffleDetails(userId, accessKey, accessSecret);

					userModel.setNewUser(Boolean.parseBoolean(newUser));

					resultSet.put("user_model", userModel);
				} else {
					resultSet.put("status", -1);

					resultSet.put("message", (!rootObject.isNull(responseMessageKey) ? rootObject.getString(responseMessageKey) : ""));
				}
			}

		} catch (JSONException e) {
			Logger.error(logTag, "" + e.getMessage());
		}

		return resultSet;
	}
}
