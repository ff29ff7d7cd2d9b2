/*
 * Turns JSON responses about followed users, followers and a single user's profile into
 * FriendModel objects held in a string-keyed result map. The constructor keeps the raw text, and
 * each public parse call reads it afresh, so one instance can be parsed more than once. Both
 * public methods give the map the same shape. "status" ends as 1 when the Status value equals
 * success in any letter case, or as -1 with "message" taken from Message otherwise. A
 * JSONException removes "status" altogether. parseFriends hands the chosen array to
 * parseFriendArray, while parseUser reads its fields from the root object itself.
 */
package com.dornebex.parser;

import android.content.Context;

import com.dornebex.models.FriendModel;
import com.dornebex.net.PromotionRequestType;
import com.dornebex.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for parsing the friend and user related response in json
 * to respective java model.
 */
public class FriendParser {

	/**
	 * Raw response text, assigned only in the constructor, so every parse call starts from the
	 * same input.
	 */
	private String jsonResponse;

	private Context context;

	private final String logTag = this.getClass().getSimpleName();

	/**
	 * Field names here are matched exactly as written, since org.json keys are case-sensitive;
	 * only the Status value itself is compared ignoring case.
	 */
	private final String statusKey = "Status";

	private final String messageKey = "Message";

	private final String usersKey = "Users";

	private final String followersKey = "Followers";

	private final String userIdKey = "UserID";

	private final String nameKey = "Name";

	private final String followingKey = "Following";

	private final String superuserKey = "Superuser";

	private final String photoKey = "Photo";

	private final String photoUrlKey = "PhotoURL";

	private final String inviteCodeKey = "InviteCode";

	private final String emailKey = "Email";

	private final String blockedKey = "Blocked";

	private final String countryKey = "Country";

	private final String stateKey = "State";

	private final String cityKey = "City";

	public FriendParser(String jsonResponse, Context context) {
		this.jsonResponse = jsonResponse;

		this.context = context;
	}

	/**
	 * Parses the followed users or the followers, depending on the request type.
	 */
	public HashMap<String, Object> parseFriends(PromotionRequestType requestType) {
		// A malformed response or one with a wrong-typed field ends in the catch below, which
		// drops the status, so the caller sees a failed parse.
		HashMap<String, Object> resultSet = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);

			if (null != rootObject) {
				// isNull is true both for a missing key and for an explicit JSON null, so either
				// one gives an empty status that fails the success test below.
				String result = (!rootObject.isNull(statusKey) ? rootObject.getString(statusKey) : "");

				// The raw status text is replaced by 1 or -1 before anything that can throw.
				resultSet.put("status", result);

				// Case-insensitive, so "Success" and "SUCCESS" both pass; any other text,
				// including an empty one, takes the failure branch.
				if (result.compareToIgnoreCase("success") == 0) {
					resultSet.put("status", 1);

					JSONArray userObjects = null;

					// Only GET_FOLLOWING reads Users; every other request type reads Followers, so
					// a new type that needs Users must be added to this test.
					if (requestType == PromotionRequestType.GET_FOLLOWING) {
						userObjects = (!rootObject.isNull(usersKey) ? rootObject.getJSONArray(usersKey) : null);
					} else {
						userObjects = (!rootObject.isNull(followersKey) ? rootObject.getJSONArray(followersKey) : null);
					}

					List<FriendModel> friendSet = parseFriendArray(userObjects);

					// parseFriendArray returns null for an absent or empty array, in which case
					// "friend_set" is left out and callers must treat a missing key as no friends.
					if (null != friendSet && !friendSet.isEmpty()) {
						resultSet.put("friend_set", friendSet);
					}
				} else {
					resultSet.put("status", -1);

					resultSet.put("message", (!rootObject.isNull(messageKey) ? rootObject.getString(messageKey) : ""));
				}
			}

		} catch (JSONException e) {
			resultSet.remove("status");
			Logger.error(logTag, "" + e.getMessage());
		}

		return resultSet;
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. Missing fields default to "" or
	 * false. An element that is not an object throws, and the caller then drops the status.
	 */
	private List<FriendModel> parseFriendArray(JSONArray arrayFriends) throws JSONException {
		List<FriendModel> friendSet = null;

		if (null != arrayFriends && arrayFriends.length() > 0) {
			friendSet = new ArrayList<FriendModel>();

			for (int index = 0; index < arrayFriends.length(); index++) {
				JSONObject objFriend = arrayFriends.getJSONObject(index);

				if (null != objFriend) {
					// Each field falls back on its own, so a partial entry still yields a
					// FriendModel: {"UserID":"7"} gives name "", photo "", following false and
					// superuser false.
					String userId = (!objFriend.isNull(userIdKey) ? objFriend.getString(userIdKey) : "");

					String name = (!objFriend.isNull(nameKey) ? objFriend.getString(nameKey) : "");

					String photo = (!objFriend.isNull(photoKey) ? objFriend.getString(photoKey) : "");

					boolean following = (!objFriend.isNull(followingKey) ? objFriend.getBoolean(followingKey) : false);

					boolean superuser = (!objFriend.isNull(superuserKey) ? objFriend.getBoolean(superuserKey) : false);

					friendSet.add(new FriendModel(userId, name, photo, following, superuser));
				}
			}
		}

		return friendSet;
	}

	/**
	 * Reads one user's profile from the root object rather than from an array, and stores the
	 * single FriendModel under the same "friend_set" key that parseFriends uses for a list, so
	 * callers must cast according to which method they called. The photo comes from PhotoURL here,
	 * not from Photo.
	 */
	public HashMap<String, Object> parseUser() {
		HashMap<String, Object> resultSet = new HashMap<String, Object>();

		try {
			JSONObject rootObject = new JSONObject(jsonResponse);

			if (null != rootObject) {
				String result = (!rootObject.isNull(statusKey) ? rootObject.getString(statusKey) : "");

				resultSet.put("status", result);

				if (result.compareToIgnoreCase("success") == 0) {
					resultSet.put("status", 1);

					String name = (!rootObject.isNull(nameKey) ? rootObject.getString(nameKey) : "");

					String inviteCode = (!rootObject.isNull(inviteCodeKey) ? rootObject.getString(inviteCodeKey) : "");

					// getBoolean accepts a JSON boolean or the text true or false; any other value
					// throws, and the catch then removes status and leaves no friend_set.
					boolean following = (!rootObject.isNull(followingKey) ? rootObject.getBoolean(followingKey) : false);

					boolean superuser = (!rootObject.isNull(superuserKey) ? rootObject.getBoolean(superuserKey) : false);

					String photo = (!rootObject.isNull(photoUrlKey) ? rootObject.getString(photoUrlKey) : "");

					String email = (!rootObject.isNull(emailKey) ? rootObject.getString(emailKey) : "");

					boolean blocked = (!rootObject.isNull(blockedKey) ? rootObject.getBoolean(blockedKey) : false);

					String country = (!rootObject.isNull(countryKey) ? rootObject.getString(countryKey) : "");

					String state = (!rootObject.isNull(stateKey) ? rootObject.getString(stateKey) : "");

					String city = (!rootObject.isNull(cityKey) ? rootObject.getString(cityKey) : "");

					resultSet.put("friend_set", new FriendModel(name, photo, following, superuser, blocked, email, inviteCode, country, city, state));
				} else {
					resultSet.put("status", -1);

					resultSet.put("message", (!rootObject.isNull(messageKey) ? rootObject.getString(messageKey) : ""));
				}
			}

		} catch (JSONException e) {
			// A throw can come after status was already set to 1, so removing the key is what
			// marks the parse as failed for the caller.
			resultSet.remove("status");
			Logger.error(logTag, "" + e.getMessage());
		}

		return resultSet;
	}

}
