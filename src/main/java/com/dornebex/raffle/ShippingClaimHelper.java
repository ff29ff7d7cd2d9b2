/*
 * Static helpers for the prize claim flow after a raffle win. They start the raffle-ID collector
 * thread, show the ticket-earned dialog, open the shipping details screen, compose a claim email
 * and build a signed claim URL. Shipping details are kept in the private "shipping_details"
 * preferences file under fixed keys. The getters read them back, with country, city and state
 * defaulting to the located values in AppSession.
 */
package com.dornebex.raffle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.view.WindowManager.LayoutParams;

import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.ui.dialog.TicketEarnedDialog;
import com.dornebex.ui.promoscreens.PromotionsShippingDetailsActivity;
import com.dornebex.utils.AppUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;

public class ShippingClaimHelper {

	/**
	 * Returns at once; the callback runs later on the collector's own thread.
	 */
	public static void fetchRaffleIds(RaffleIdsCallback callback, Context context) {
		new RaffleIdCollector(context, callback).start();
	}

	public static void showDefaultDialog(Context context) {
		showDialog(context, "", -1);
	}

	public static void showDialog(Context context, String winTicketId, int gemsAdded) {
		try {
			TicketEarnedDialog dialog = new TicketEarnedDialog(context, android.R.style.Theme_Translucent_NoTitleBar, winTicketId, gemsAdded);
			// Sizes the window to its content as an application panel that dims what lies behind
			// it. A dimAmount of 0.7 sits on the scale from 0 (no dimming) to 1 (fully dark).
			LayoutParams wmlp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_APPLICATION_PANEL, LayoutParams.FLAG_DIM_BEHIND,
					PixelFormat.RGBA_8888);
			wmlp.dimAmount = 0.7f;
			dialog.getWindow().setAttributes(wmlp);
			dialog.show();
		}
		catch (Exception e) {
			// Any failure while building or showing the dialog is printed and swallowed, so
			// callers get no error.
			e.printStackTrace();
		}
		
	}
	
	public static void openPromotionShipping(Context context, String ticketId, String promoId, String promoName) {
		Intent intent = new Intent(context, PromotionsShippingDetailsActivity.class);						
		intent.putExtra("ticket_id", ticketId);
		intent.putExtra("promotions_id", promoId);
		intent.putExtra("promotions_name", promoName);
		context.startActivity(intent);
	}
	
	public static void sendClaimEmail(Context context, String ticketId, String promoId, String promoTitle, String claimUrl) {
		try {
			// For example, promoId "P1" and ticketId "T9" append "(P1, T9)" to the subject text.
			String subject = context.getString(R.string.claim_subject) + "(" + promoId + ", " + ticketId + ")";
			// Quoting makes any $ or \ in the title literal in the replaceAll calls below, where
			// they would otherwise be read as group references or escapes.
			promoTitle = Matcher.quoteReplacement(promoTitle);
			// This value is kept when the package lookup fails.
			String version = "x.x.x";
			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = pInfo.versionName;
			} catch (Exception e) {				
			}
			// Each $KEY_...$ placeholder in the message resource is replaced by its value; the
			// dollar signs are escaped because replaceAll takes a regular expression.
			String message = context.getString(R.string.claim_email_msg)
	        		.replaceAll("\\$KEY_PROMO_ID\\$", promoId)
	        		.replaceAll("\\$KEY_PROMO_TITLE\\$", promoTitle)
	        		.replaceAll("\\$KEY_WIN_TICKET_ID\\$", ticketId)
	        		.replaceAll("\\$KEY_CLAIM_URL\\$", claimUrl)
	        		.replaceAll("\\$KEY_APP_NAME\\$", "Android(Prizely)")
	        		.replaceAll("\\$KEY_APP_VERSION\\$", version);
			
	        Intent i = new Intent(Intent.ACTION_SEND);
	        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"promotions@prizely.example"});
	        i.putExtra(Intent.EXTRA_SUBJECT, subject);
	        i.putExtra(Intent.EXTRA_TEXT   ,message);	        
	        i.setType("text/plain");
	        // Once the email app starts, the calling screen is closed, which requires the context
	        // to be an Activity.
	        context.startActivity(i);
	        ((Activity)context).finish();
	    } 
		catch (ActivityNotFoundException ex) {
			// When no app can send the email, a message is shown whose positive button finishes
			// the screen.
			AppUtils.showMessageWithListener(context, context.getString(R.string.email_not_configured_msg), new ActivityFinishCallback(context));
	    }
	}
	
	public static String buildClaimUrl(HashMap<String, String> parameters, Context context) { 		
		 // A non-blank signature is added to the caller's own map under "sign", so the map is
		 // changed and the query string below includes it.
		 String sign = AppUtils.buildSignedQueryWithKey(context, parameters, "JW");
		 if (!AppUtils.isNullOrBlank(sign))
			 parameters.put("sign", sign);
		 String query = AppUtils.toQueryString(parameters);				
		 StringBuilder url = new StringBuilder();
		 url.append("https://prizely.example/mobile/raffles/winner_claim").append("?").append(query);
		 return url.toString();
	}

	public static boolean isValidPhone(String text) {
		// True exactly when the text is ten characters long, e.g. "5551234567"; a null text throws
		// NullPointerException.
		return (text.length() == 10 ? text.length() != 0 : false);
	}

	public static String getShippingName(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		// Returns an empty string until a save method has written the key.
		String name = sharedPrefs.getString("shipping_name", "");
		return name;
	}

	public static String getShippingAddress(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		String address = sharedPrefs.getString("shipping_address", "");
		return address;
	}

	public static String getShippingEmail(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		String email = sharedPrefs.getString("shipping_email", "");
		return email;
	}

	public static String getShippingCountry(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		// Until a save writes the key, falls back to the country stored in AppSession.
		String country = sharedPrefs.getString("shipping_country", AppSession.getInstance().getCountry());
		return country;
	}
	
	public static String getShippingCity(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		// Until saveFullShippingDetails writes the key, falls back to the city in AppSession.
		String city = sharedPrefs.getString("shipping_city", AppSession.getInstance().getCity());
		return city;
	}
	
	public static String getShippingState(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		String state = sharedPrefs.getString("shipping_state", AppSession.getInstance().getState());
		return state;
	}
	
	public static String getShippingZip(Context context) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		String zip = sharedPrefs.getString("shipping_zip", "");
		return zip;
	}

	static public void saveShippingDetails(Context context, String name, String address, String country, String email) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		Editor edit = sharedPrefs.edit();
		edit.putString("shipping_name", name);
		edit.putString("shipping_address", address);
		edit.putString("shipping_country", country);
		edit.putString("shipping_email", email);
		// City, state and zip are not written here, so earlier saved values or the AppSession
		// defaults remain. commit writes synchronously and its result is ignored.
		edit.commit();
	}
	
	static public void saveFullShippingDetails(Context context, String name, String address, String country, String email, String city, String state, String zip) {
		SharedPreferences sharedPrefs = context.getSharedPreferences("shipping_details", Context.MODE_PRIVATE);
		Editor edit = sharedPrefs.edit();
		edit.putString("shipping_name", name);
		edit.putString("shipping_address", address);
		edit.putString("shipping_country", country);
		edit.putString("shipping_email", email);
		edit.putString("shipping_city", city);
		edit.putString("shipping_state", state);
		edit.putString("shipping_zip", zip);
		edit.commit();
	}
	
	static public boolean isUsCountry(String country) {
		// Upper-casing with Locale.US keeps the comparison independent of the device locale, so
		// "usa" matches "USA"; a null country throws.
		country = country.toUpperCase(Locale.US);
		return (country.equals("US") || country.equals("USA") || country.equals("UNITED STATES") || country.equals("UNITED STATE"));
	}


}
