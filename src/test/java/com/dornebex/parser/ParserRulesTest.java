/*
 * Feeds UserParser, FriendParser and OfferParser fixed JSON answers and checks the HashMaps they
 * return. Those maps hold status, message and error entries, plus models under keys such as
 * "user_model", "friend_set" and "offers". The tests pin which key spellings and value types count
 * as success, and which defaults fill missing fields. They also pin when a key is left out of the
 * map entirely rather than set. Literals are written with single quotes and converted by j before
 * parsing.
 */
package com.dornebex.parser;

import static org.junit.Assert.*;

import android.content.Context;

import com.dornebex.models.FriendModel;
import com.dornebex.models.RaffleDetails;
import com.dornebex.models.RankedItem;
import com.dornebex.net.PromotionRequestType;
import com.dornebex.utils.GenderType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

/** The parsers' status conventions, defaults and error paths, fed answers as a server may give them. */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

	/**
	 * FriendParser and OfferParser get this null context throughout; only UserParser is built with
	 * the application.
	 */
	private static final Context CONTEXT = null;

	/** JSON written with single quotes, for short literals. */
	private static String j(String text) {
		// The swap is blind, so a literal must not put an apostrophe inside a value. It would
		// become a double quote and break the JSON.
		return text.replace('\'', '"');
	}

	/**
	 * The parse method is picked by op: "login" gives parseAuthToken, "signup" gives
	 * parseLoginUser, and anything else gives parseUser. Each one parses the answer passed to the
	 * constructor.
	 */
	private static HashMap<String, Object> user(String op, String answer) {
		UserParser parser = new UserParser(RuntimeEnvironment.getApplication(), j(answer));
		switch (op) {
			case "login": return parser.parseAuthToken();
			case "signup": return parser.parseLoginUser();
			default: return parser.parseUser();
		}
	}

	@Test
	public void signInTakesStatus200AsTextOrNumberUnderTheLowerCaseKeyOnly() {
		// A numeric 200 under the lower-case "status" key counts as success and is stored as the
		// Integer 200.
		HashMap<String, Object> ok = user("login", "{'status':200,'UserID':'7','JWAccessKey':'k','JWAccessSecret':'s'}");
		assertEquals(200, ok.get("status"));
		RaffleDetails session = (RaffleDetails) ok.get("user_model");
		assertEquals("7", session.getUserId());
		assertEquals("s", session.getAccessSecret());

		// The text "200" under the capitalised "Status" key is a refusal. Status becomes -1, and
		// title and message are copied to error_title and message. No user model is stored.
		HashMap<String, Object> refused = user("login", "{'Status':'200','title':'Sign in failed','message':'Wrong'}");
		assertEquals(-1, refused.get("status"));
		assertEquals("Wrong", refused.get("message"));
		assertEquals("Sign in failed", refused.get("error_title"));
		assertNull(refused.get("user_model"));
	}

	@Test
	public void successIsMatchedIgnoringCaseAndOnlyTrueMakesANewUser() {
		// "Status" matches SUCCESS in any case. NewUser makes a new user only when it is the
		// boolean true; the string "1" and a missing key both give false.
		assertTrue(((RaffleDetails) user("signup", "{'Status':'SUCCESS','UserID':'1','NewUser':true}").get("user_model")).isNewUser());
		assertFalse(((RaffleDetails) user("signup", "{'Status':'success','UserID':'1','NewUser':'1'}").get("user_model")).isNewUser());
		assertFalse(((RaffleDetails) user("signup", "{'Status':'Success','UserID':'1'}").get("user_model")).isNewUser());

		// A failure without a Message key still stores a message, as the empty string.
		HashMap<String, Object> failed = user("signup", "{'Status':'Failure'}");
		assertEquals(-1, failed.get("status"));
		assertEquals("", failed.get("message"));
		// A body that is not JSON yields an empty map with no status key at all, so callers must
		// expect the key to be missing.
		assertTrue(user("signup", "<html>502 Bad Gateway</html>").isEmpty());
	}

	@Test
	public void profileTakesANumericGenderAndDefaultsMissingGenderAndOptOut() {
		RaffleDetails numeric = (RaffleDetails) user("profile",
				"{'Status':'Success','FirstName':'Ann','Gender':1,'OptOut':0}").get("user_model");
		// Gender 1 maps to FEMALE's ordinal, and an explicit OptOut 0 is kept.
		assertEquals(GenderType.FEMALE.ordinal(), numeric.getGenderId());
		assertEquals(0, numeric.getOptOut());

		// A null Gender gives UNKNOWN, a missing OptOut defaults to 1, and a missing Email
		// defaults to "".
		RaffleDetails bare = (RaffleDetails) user("profile", "{'Status':'Success','FirstName':'Ann','Gender':null}").get("user_model");
		assertEquals(GenderType.UNKNOWN.ordinal(), bare.getGenderId());
		assertEquals(1, bare.getOptOut());
		assertEquals("", bare.getEmail());
		// A whitespace-only Gender also falls back to UNKNOWN.
		RaffleDetails blank = (RaffleDetails) user("profile", "{'Status':'Success','Gender':' '}").get("user_model");
		assertEquals(GenderType.UNKNOWN.ordinal(), blank.getGenderId());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void friendListsReadTheirOwnKeyAndAnEmptyOrBrokenListGivesNoSet() {
		// One body carries both arrays. GET_FOLLOWING reads Users, and GET_FOLLOWERS reads
		// Followers.
		String both = j("{'Status':'Success','Users':[{'UserID':'1','Name':'Uma'}],'Followers':[{'UserID':'2','Name':'Fay','Following':true}]}");
		List<FriendModel> following = (List<FriendModel>) new FriendParser(both, CONTEXT)
				.parseFriends(PromotionRequestType.GET_FOLLOWING).get("friend_set");
		assertEquals("Uma", following.get(0).getName());
		List<FriendModel> followers = (List<FriendModel>) new FriendParser(both, CONTEXT)
				.parseFriends(PromotionRequestType.GET_FOLLOWERS).get("friend_set");
		assertEquals("Fay", followers.get(0).getName());

		// An empty list still reports status 1 for the lower-case "success", but it stores no
		// friend_set key.
		HashMap<String, Object> none = new FriendParser(j("{'Status':'success','Users':[]}"), CONTEXT)
				.parseFriends(PromotionRequestType.GET_FOLLOWING);
		assertEquals(1, none.get("status"));
		assertFalse(none.containsKey("friend_set"));
		// An entry that is a string instead of an object leaves neither status nor friend_set in
		// the map, unlike the empty list above.
		HashMap<String, Object> broken = new FriendParser(j("{'Status':'Success','Users':['Uma']}"), CONTEXT)
				.parseFriends(PromotionRequestType.GET_FOLLOWING);
		assertFalse(broken.containsKey("status"));
		assertFalse(broken.containsKey("friend_set"));
		HashMap<String, Object> refused = new FriendParser(j("{'Status':'Failure','Message':'Please sign in again.'}"), CONTEXT)
				.parseFriends(PromotionRequestType.GET_FOLLOWERS);
		assertEquals(-1, refused.get("status"));
		assertEquals("Please sign in again.", refused.get("message"));
	}

	@Test
	public void aUsersProfileTakesItsPhotoFromPhotoUrl() {
		// Both Photo and PhotoURL are present, and PhotoURL wins. parseUser stores a single
		// FriendModel, not a list, under friend_set.
		FriendModel profile = (FriendModel) new FriendParser(j("{'Status':'SUCCESS','Name':'Uma','Photo':'a.png',"
				+ "'PhotoURL':'b.png','InviteCode':'UMA1'}"), CONTEXT).parseUser().get("friend_set");
		assertEquals("b.png", profile.getPhotoUrl());
		assertEquals("UMA1", profile.getInviteCode());
	}

	private static HashMap<String, Object> offers(String answer) {
		return new OfferParser(j(answer), CONTEXT).parseOffers();
	}

	@Test
	public void offerErrorsPreferTheCustomMessageThenTheErrorsObjectThenTheFirstOfTheArray() {
		// The precedence is errorMessage first, then errors as an object, then the first element
		// of errors as an array.
		assertEquals("Custom", offers("{'response':{'status':-1,'httpStatus':200,'errorMessage':'Custom',"
				+ "'errors':[{'publicMessage':'A'}]}}").get("errorMsg"));
		// A null errorMessage counts as absent, so the errors object supplies the text.
		assertEquals("Obj", offers("{'response':{'status':-1,'httpStatus':200,'errorMessage':null,"
				+ "'errors':{'publicMessage':'Obj'}}}").get("errorMsg"));
		assertEquals("First", offers("{'response':{'status':-1,'httpStatus':200,'errors':[{'publicMessage':'First'},"
				+ "{'publicMessage':'Second'}]}}").get("errorMsg"));
		// a good status with an HTTP error is an error too
		HashMap<String, Object> http = new OfferParser(j("{'response':{'status':1,'httpStatus':500,'errors':[{'publicMessage':'Down'}]}}"),
				CONTEXT).parseOffer("1", "x");
		// A status of 1 with httpStatus 500 is still an error. The first public message is used,
		// and no offers entry is stored.
		assertEquals("Down", http.get("errorMsg"));
		assertNull(http.get("offers"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void offerPagesWithoutOffersAndEntriesThatAreNoOffers() {
		// A page with count 0 and an empty array reports status 1 but has no offers key.
		HashMap<String, Object> empty = offers("{'response':{'status':1,'httpStatus':200,'data':{'page':1,'count':0,'data':[]}}}");
		assertEquals(1, empty.get("status"));
		assertFalse(empty.containsKey("offers"));

		// Here data is an object keyed by id. Entry '6' is a string, '7' is empty, and '8' has no
		// Offer part; all three are skipped. Only '5' becomes an offer, its name trimmed and
		// stripped of the "[TEST]" prefix: "  [TEST]Shoes " gives "Shoes".
		HashMap<String, Object> page = offers("{'response':{'status':1,'httpStatus':200,'data':{'count':3,'data':{"
				+ "'5':{'Offer':{'id':'5','name':'  [TEST]Shoes '}},'6':'gone','7':{},"
				+ "'8':{'OfferCategory':{'1':{'name':'Games'}},'Thumbnail':{'thumbnail':'t.png'},'Advertiser':{'company':'Acme'}}}}}}");
		List<RankedItem> list = (List<RankedItem>) page.get("offers");
		assertEquals(1, list.size());
		assertEquals("Shoes", list.get(0).getTitle());
		// There is no page key in this answer, and pageNo still comes out as 1. For count 3,
		// offerPageCount is 1.
		assertEquals(1, page.get("pageNo"));
		assertEquals(1, page.get("offerPageCount"));
	}
}
