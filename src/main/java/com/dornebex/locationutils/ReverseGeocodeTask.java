/*
 * Turns one location into country, region and city values in the shared AppSession, running off
 * the main thread as an AsyncTask. reverseGeocode first asks the platform Geocoder for one
 * address. If that throws an I/O error, it queries the web geocoding service and parses the JSON
 * reply into the same session fields. Other failures fall back to AppUtils' country code and name.
 * Results go straight into AppSession, so the task's result is always null and handleResult is an
 * empty hook.
 */
package com.dornebex.locationutils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.dornebex.AppSession;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeTask extends AsyncTask<Location, Void, Void> {

	private final String tag = getClass().getSimpleName();
	Context context;

	public ReverseGeocodeTask(Context context) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Location... params) {
		return reverseGeocode(params);
	}
	@Override
	protected void onPostExecute(Void result) {
		handleResult(result);
	}
	protected Void reverseGeocode(Location... locations) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		Location location = locations[0];

		List<Address> addressList = null;
		try {
			// The limit of 1 asks for a single address; an empty list leaves AppSession untouched.
			addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException e) {
			// fall back to the web geocoding service
			fetchGeocodeApi(location.getLatitude(), location.getLongitude());
			Logger.error(tag, e.getMessage() + "");
		} catch (IllegalArgumentException e) {
			// Geocoder rejects a latitude outside -90..90 or a longitude outside -180..180; the
			// device's own country code and name are stored instead.
			Logger.error(tag, e.getMessage() + "");

			AppSession.getInstance().setCountryCode(AppUtils.getCountryCode());
			AppSession.getInstance().setCountryName(AppUtils.getCountryName());

		} catch (Exception e) {
			Logger.error(tag, e.getMessage() + "");

			AppSession.getInstance().setCountryCode(AppUtils.getCountryCode());
			AppSession.getInstance().setCountryName(AppUtils.getCountryName());
		}

		String country = "";
		String countryCode = "";
		String locality = "";
		String state = "";

		// After any exception the list is still null, so this block runs only when a lookup
		// succeeded and found an address.
		if (addressList != null && addressList.size() > 0) {

			Address address = addressList.get(0);
			// Blank country fields fall back to AppUtils values, while blank city and state become
			// empty strings.
			countryCode = (!AppUtils.isNullOrBlank(address.getCountryCode())) ? address.getCountryCode() : AppUtils.getCountryCode();
			country = (!AppUtils.isNullOrBlank(address.getCountryName())) ? address.getCountryName() : AppUtils.getCountryName();

			locality = (!AppUtils.isNullOrBlank(address.getLocality())) ? address.getLocality() : "";
			state = (!AppUtils.isNullOrBlank(address.getAdminArea())) ? address.getAdminArea() : "";

			AppSession.getInstance().setCountryCode(countryCode);
			AppSession.getInstance().setCountryName(country);
			AppSession.getInstance().setCity(locality);
			AppSession.getInstance().setState(state);
		}
		return null;
	}

	/**
	 * Builds a reverse-geocoding request URL, taking the base from the "dornebex.geocoder" system
	 * property when set. It then copies the first result's address components into AppSession.
	 * Each exception is logged, and any fields already written stay written.
	 */
	private void fetchGeocodeApi(double latitude, double longitude) {

		StringBuilder sb = new StringBuilder();
		sb.append(System.getProperty("dornebex.geocoder", "https://maps.googleapis.com/") + "maps/api/geocode/json?");
		sb.append("latlng=");
		sb.append(latitude);
		sb.append(",");
		sb.append(longitude);
		sb.append("&sensor=true");
		sb.append("&language=");
		sb.append(Locale.getDefault().getLanguage());

		try {

			// The pipe separators are URL-encoded so the three wanted result types travel as one
			// query value.
			String resultTypes = URLEncoder.encode("country|administrative_area_level_1|locality", "UTF-8");
			sb.append("&result_type=" + resultTypes);
			sb.append("&key=" + "YOUR_GOOGLE_API_KEY");
			URI uri = new URI(sb.toString());
			HttpGet get = new HttpGet(uri);
			HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			HttpResponse response = client.execute(get);
			int statusCode = response.getStatusLine().getStatusCode();
			// For any status other than 200 the builder stays empty, so parsing it below throws
			// JSONException and the method only logs.
			if (statusCode == 200) {

				InputStream content = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line + "\n");
				}
				content.close();
			}
			JSONObject jsonResponse = new JSONObject(builder.toString());

			String status = jsonResponse.getString("status");
			if ("OK".equalsIgnoreCase(status)) {
				JSONArray parentArray = jsonResponse.getJSONArray("results");
				if (parentArray != null) {
					// Only the first result is read; an empty results array throws JSONException
					// here, which is caught below.
					JSONObject firstResult = parentArray.getJSONObject(0);
					JSONArray childArray = firstResult.getJSONArray("address_components");
					if (childArray != null) {
						JSONObject object;
						for (int i = 0; i < childArray.length(); i++) {
							object = childArray.getJSONObject(i);
							if (object == null)
								continue;

							String longName = "";
							String shortName = "";

							if (!object.isNull("long_name"))
								longName = object.getString("long_name");

							if (!object.isNull("short_name"))
								shortName = object.getString("short_name");

							JSONArray types = object.getJSONArray("types");
							if (types == null)
								continue;

							// Matches against the JSON text of the types array, e.g.
							// ["locality","political"]. The state test comes first, so each
							// component fills at most one field.
							String typeName = types.toString();
							if (typeName.contains("administrative_area_level_1")) {
								AppSession.getInstance().setState(longName);
							} else if (typeName.contains("locality")) {
								AppSession.getInstance().setCity(longName);
							} else if (typeName.contains("country")) {

								AppSession.getInstance().setCountryCode(shortName);
								AppSession.getInstance().setCountryName(longName);
							}
						}
					}

				}
			}
		} catch (ClientProtocolException e) {
			Logger.error(tag, e.getMessage() + "");
		} catch (IOException e) {
			Logger.error(tag, e.getMessage() + "");
		} catch (JSONException e) {
			Logger.error(tag, e.getMessage() + "");
		} catch (Exception e) {
			Logger.error(tag, e.getMessage() + "");
		}
	}

	/**
	 * Runs on the main thread after the lookup. It is empty here so subclasses can react once
	 * AppSession is updated.
	 */
	protected void handleResult(Void result) {

	}
}
