/*
 * Runs ReverseGeocodeTask.reverseGeocode on a hand-built GPS fix and reads the result back from
 * the AppSession singleton as one "code|country|state|city" string. DeviceGeocoder, a Robolectric
 * shadow of Geocoder, decides what the platform geocoder returns through its static answer field.
 * When that field is null the shadow throws IOException, and only the web geocoder can then give a
 * result. For the web path, a local HttpServer serves a body that the test swaps between calls,
 * and the system property dornebex.geocoder points the task at it. The test restores that property
 * afterwards. placeUserIn seeds the session, so each check shows which parts a resolution
 * overwrote.
 */
package com.dornebex.locationutils;

import static org.junit.Assert.assertEquals;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.dornebex.AppSession;
import com.dornebex.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

/** Where a location fix puts the user: the platform's address and its blanks, bad coordinates, the web geocoder's answers. */
public class ReverseGeocodeRulesTest extends JobTest {

	/**
	 * Assertions read the session as soon as this returns, so they rely on reverseGeocode having
	 * stored its result within the call.
	 */
	private static void resolve(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		new ReverseGeocodeTask(RuntimeEnvironment.getApplication()).reverseGeocode(fix);
	}

	private static void placeUserIn(String code, String country, String state, String city) {
		AppSession.getInstance().setCountryCode(code);
		AppSession.getInstance().setCountryName(country);
		AppSession.getInstance().setState(state);
		AppSession.getInstance().setCity(city);
	}

	/**
	 * A null field prints as "null" and a blank one as nothing, so LOCALE + "||" means an empty
	 * state and an empty city.
	 */
	private static String where() {
		AppSession s = AppSession.getInstance();
		return s.getCountryCode() + "|" + s.getCountry() + "|" + s.getState() + "|" + s.getCity();
	}

	/**
	 * This is computed once when the class loads, in the same "code|name" form that where()
	 * produces. Under an en_US default it reads "US|United States".
	 */
	private static final String LOCALE = Locale.getDefault().getCountry() + "|" + Locale.getDefault().getDisplayCountry();

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void platformAddressFillsTheSessionAndItsBlankPartsFallBack() {
		Address full = new Address(Locale.CANADA);
		full.setCountryCode("CA");
		full.setCountryName("Canada");
		full.setAdminArea("Ontario");
		full.setLocality("Toronto");
		DeviceGeocoder.answer = List.of(full);
		resolve(43.65, -79.38);
		assertEquals("CA|Canada|Ontario|Toronto", where());

		// This Address has no parts set. The expected result takes the country from the default
		// locale, and it empties state and city rather than keeping Ontario and Toronto from the
		// previous call.
		DeviceGeocoder.answer = List.of(new Address(Locale.FRANCE));
		resolve(10, 10);
		assertEquals(LOCALE + "||", where());
	}

	@Test
	public void badCoordinatesFallBackToTheLocaleCountryAndKeepStateAndCity() {
		placeUserIn("XX", "Xland", "North", "Xtown");
		// Latitude 100 is outside the ±90 range. Only the country is replaced, by the locale's;
		// the seeded state and city survive.
		resolve(100, 10);
		assertEquals(LOCALE + "|North|Xtown", where());
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void webAnswerCountsOnlyWhenOkAndFillsOnlyThePartsItHas() throws Exception {
		// With no answer, the shadow throws, so whatever reaches the session must come from the
		// web server below.
		DeviceGeocoder.answer = null;
		// This is a one-slot array because the handler lambda can only capture effectively final
		// locals. The test still needs to change the body before each call.
		String[] body = new String[1];
		// Port 0 lets the system pick a free port, which getAddress().getPort() reads back when
		// building the property value.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			// Single quotes become double quotes only when serving, so the literals below need no
			// escapes.
			byte[] bytes = body[0].replace('\'', '"').getBytes(StandardCharsets.UTF_8);
			// Only paths under /maps/ get 200. With the base set to /none/, every request path
			// starts differently and gets 404 with the same body.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/maps/") ? 200 : 404, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		web.start();
		// The previous value is kept so that the finally block can restore it, or clear it if it
		// was unset.
		String geocoder = System.getProperty("dornebex.geocoder");
		try {
			// The place has a sublocality and a country but no administrative area. That is why
			// Brooklyn becomes the city while the state stays North.
			String place = "{'address_components':[{'long_name':'Brooklyn','short_name':'Brooklyn','types':['sublocality','political']},"
					+ "{'long_name':'United States','short_name':'US','types':['country','political']}]}";
			placeUserIn("XX", "Xland", "North", "Xtown");
			System.setProperty("dornebex.geocoder", "http://127.0.0.1:" + web.getAddress().getPort() + "/");
			// The results are valid, but the status is not OK, so the session must stay as seeded.
			body[0] = "{'status':'OVER_QUERY_LIMIT','results':[" + place + "]}";
			resolve(40.65, -73.95);
			assertEquals("XX|Xland|North|Xtown", where());

			body[0] = "{'status':'OK','results':[" + place + "]}";
			resolve(40.65, -73.95);
			assertEquals("US|United States|North|Brooklyn", where());

			// The session is re-seeded so that the 404 case can be told apart from the previous OK
			// answer.
			placeUserIn("XX", "Xland", "North", "Xtown");
			System.setProperty("dornebex.geocoder", "http://127.0.0.1:" + web.getAddress().getPort() + "/none/");
			resolve(40.65, -73.95);
			assertEquals("XX|Xland|North|Xtown", where());
		} finally {
			web.stop(0);
			if (geocoder == null) {
				System.clearProperty("dornebex.geocoder");
			} else {
				System.setProperty("dornebex.geocoder", geocoder);
			}
		}
	}

	/** The device's geocoding service: answers the addresses the test gives, or fails as Android's does without one. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * This is static because Robolectric creates shadow instances itself. Each test that
		 * installs the shadow sets it before resolving, since the value persists between tests.
		 */
		static List<Address> answer;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
			if (answer == null) {
				throw new IOException("Service not Available");
			}
			return answer;
		}
	}
}
