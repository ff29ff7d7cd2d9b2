/*
 * Collects a winner's shipping details for a promotion ticket, turns them into a claim URL and
 * sends a claim email. onCreate reads the ticket and promotion identifiers from the intent, binds
 * the form fields and pre-fills them with values saved through ShippingClaimHelper.
 * ShippingDetailsClickListener checks hasRequiredFields before calling submitShippingDetails. That
 * method saves the entries, fills a parameter map, builds the URL and starts a UrlShortenerTask
 * with this activity as its callback. onResponse passes the URL the task returns to
 * ShippingClaimHelper.sendClaimEmail, and onResponseWithStatus shows the error message instead.
 */
package com.dornebex.ui.promoscreens;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.UrlShortenerTask;
import com.dornebex.net.callback.ResponseCallback;
import com.dornebex.raffle.ShippingClaimHelper;
import com.dornebex.ui.DashboardActivity;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;

import java.util.HashMap;
import java.util.regex.Matcher;

public class PromotionsShippingDetailsActivity extends SherlockFragmentActivity implements ResponseCallback{

	private EditText nameEdit,emailEdit;
	EditText addressEdit;
	private Button nextButton;
	private EditText countryEdit;
	private EditText cityEdit;
	private EditText stateEdit;
	private EditText zipEdit;
	LinearLayout extraAddressLayout;

	private DorneBexApp app;
	private final String className = this.getClass().getSimpleName();

	/**Properties passed via intent bundle**/
	private String ticketId = "";
	private String promotionsId = "";
	private String promotionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.claim_mail_form);
		if(this.getIntent() != null && this.getIntent().getExtras() != null) {
			Bundle bundle = this.getIntent().getExtras();
			// Each value overwrites its empty default; Bundle.getString gives null for a key that
			// is absent.
			this.ticketId = bundle.getString("ticket_id");
			this.promotionsId = bundle.getString("promotions_id");
			this.promotionName = bundle.getString("promotions_name");
		}
		this.app = (DorneBexApp) this.getApplication();
		this.setupActionBar();

		this.nameEdit = (EditText) this.findViewById(R.id.nameEdt);
		this.addressEdit = (EditText) this.findViewById(R.id.addressEdt);
		this.countryEdit = (EditText) this.findViewById(R.id.countryEdt);
		this.emailEdit = (EditText) this.findViewById(R.id.emailEdt);
		this.cityEdit = (EditText) this.findViewById(R.id.addressCityEdt);
		this.stateEdit = (EditText) this.findViewById(R.id.addressStateEdt);
		this.zipEdit = (EditText) this.findViewById(R.id.addressZipEdt);
		this.extraAddressLayout = (LinearLayout) this.findViewById(R.id.addressExtraLinearLayout);
		this.nextButton = (Button) this.findViewById(R.id.nextBtn);
		this.nextButton.setTypeface(this.app.getTypeface());
		// ORs subpixel text positioning into the button's existing paint flags without clearing
		// the other flags.
		this.nextButton.setPaintFlags(this.nextButton.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

		this.nextButton.setOnClickListener(new ShippingDetailsClickListener(this));
		// The watcher is given this activity so that it can react to edits in the country field.
		this.countryEdit.addTextChangedListener(new AddressTextWatcher(this));

		/**
		 * Set the values incase they have been saved
		 */
		this.nameEdit.setText(ShippingClaimHelper.getShippingName(this));
		this.addressEdit.setText(ShippingClaimHelper.getShippingAddress(this));
		this.countryEdit.setText(ShippingClaimHelper.getShippingCountry(this));
		this.emailEdit.setText(ShippingClaimHelper.getShippingEmail(this));
		this.cityEdit.setText(ShippingClaimHelper.getShippingCity(this));
		this.stateEdit.setText(ShippingClaimHelper.getShippingState(this));
		this.zipEdit.setText(ShippingClaimHelper.getShippingZip(this));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// Home returns to the dashboard; CLEAR_TOP removes the activities above an existing
			// dashboard instead of stacking a new one on top.
			Intent intent = new Intent(this,DashboardActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the user's shipping information, builds the claim url
	 * from it and starts the corresponding request
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	final void submitShippingDetails() {
		//The name of the winner
		String name = this.nameEdit.getText().toString().trim();
		//the address of the winner
		String address = this.addressEdit.getText().toString().trim();
		//the country of the winner
		String country = this.countryEdit.getText().toString().trim();
		//the email for paypal addrss
		String email = this.emailEdit.getText().toString().trim();
		//The user first name
		String firstName = Preferences.getInstance(this).getFirstName("");
		//the user last name
		String lastName = Preferences.getInstance(this).getLastName("");

		String shippingAddress;

		// Only a country the helper recognizes as the US uses city, state and zip; they are saved
		// with the other fields and appended to the address.
		if(ShippingClaimHelper.isUsCountry(country.trim())) {
			//the city of the winner
			String city = this.cityEdit.getText().toString().trim();
			//the state of the winner
			String state = this.stateEdit.getText().toString().trim();
			//the zipcode of the winner
			String zipCode = this.zipEdit.getText().toString().trim();
			ShippingClaimHelper.saveFullShippingDetails(this, name, address, country,email,city,state,zipCode);
			// Example: address "12 Oak Rd", city "Town", state "ST" and zip "12345" give "12 Oak
			// Rd, Town, ST, 12345".
			shippingAddress = String.format("%s, %s, %s, %s", address,city,state,zipCode);
		} else {
			ShippingClaimHelper.saveShippingDetails(this, name, address, country,email);
			shippingAddress = address;
		}

		// Escapes backslashes and dollar signs so the text is inserted literally if it is used as
		// a regex replacement; the promotion title gets the same treatment.
		shippingAddress = Matcher.quoteReplacement(shippingAddress);
		// Account name from preferences; when neither name is stored, the result is a single
		// space.
		String fullName = firstName +" "+ lastName;
		// Falls back to "-1" when no user id is stored.
		String userId = Preferences.getInstance(this).getUserId("-1");
		promotionName = promotionName.trim();
		// The keys of this map are the claim parameters given to buildClaimUrl together with this
		// activity.
		HashMap<String, String> claimMap = new HashMap<String, String>();
		claimMap.put("promoId", promotionsId);
		claimMap.put("promoTitle", Matcher.quoteReplacement(promotionName));
		claimMap.put("userName", fullName);
		claimMap.put("userId", userId);
		claimMap.put("ticketId", ticketId);
		claimMap.put("shippingName", name);
		claimMap.put("shippingAddress", shippingAddress);
		claimMap.put("shippingCountry", country);
		claimMap.put("paypal", email);
		final String claimUrl = ShippingClaimHelper.buildClaimUrl(claimMap, this);

		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the thread pool lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			(new UrlShortenerTask(true,claimUrl, this,this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			(new UrlShortenerTask(true,claimUrl, this,this)).execute();
		}
	}

	/**
	 * Checks if the user has filled the mandatory fields 
	 * of name, address and country
	 * @return true if all three fields are filled
	 */
	final boolean hasRequiredFields() {
		// Lengths are taken before trimming, so input made only of spaces passes this check.
		return this.nameEdit.getText().toString().length() > 0 &&
				this.addressEdit.getText().toString().length() > 0 &&
				this.countryEdit.getText().toString().length() > 0;
	}

	/**
	 * Sets up the action bar and its title
	 */
	private void setupActionBar() {
		ActionBar bar = this.getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setLogo(R.drawable.app_logo);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayShowTitleEnabled(true);
		bar.setHomeButtonEnabled(true);
		// The title text comes from resources and is drawn in the app typeface across its full
		// length.
		SpannableString title = new SpannableString(this.getString(R.string.mailing_address_title));
		title.setSpan(new TypefaceSpan(this.app.getTypeface()), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		bar.setTitle(title);
		bar.show();
	}

	@Override
	public void onResponse(String url) {
		// Receives the URL produced by the task and hands it to the email step, together with the
		// ticket id, the promotion id and the promotion name.
		ShippingClaimHelper.sendClaimEmail(this, this.ticketId, this.promotionsId, this.promotionName, url);
	}

	@Override
	public void onResponseWithStatus(String message, ResponseStatus status) {
		/**
		 * Show the error message
		 */
		AppUtils.showMessage(this, message);
	}


}
