/*
 * Signs in an existing account and then loads its profile before leaving the screen. attemptSignIn
 * checks the email and password, then asks WebServiceClient to log in, with this activity as the
 * callback. A successful login stores the access secret, access key and user id in Preferences,
 * then requests demographics with a forced load. When that result arrives, the profile fields are
 * stored and the user goes to the sign-up screen if the first name is blank, or to the dashboard
 * if not. Any non-success status shows the server message, or a default message.
 */
package com.dornebex.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.net.AccountAction;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.WebServiceClient;
import com.dornebex.net.callback.UserCallback;
import com.dornebex.models.RaffleDetails;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;

public class SignInActivity extends SherlockFragmentActivity implements UserCallback {

	private Button signInButton;
	private EditText emailEdit;
	private EditText passwordEdit;

	private DorneBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);

		// Must be assigned before setupActionBar, which reads the typeface from it.
		app = (DorneBexApp) getApplication();
		setupActionBar();

		signInButton = (Button) findViewById(R.id.signInBtn);
		emailEdit = (EditText) findViewById(R.id.nameEdt);
		passwordEdit = (EditText) findViewById(R.id.passwordEdt);

		signInButton.setTypeface(app.getTypeface());
		int paintFlags = signInButton.getPaintFlags();

		// OR-ing keeps the button's existing paint flags and only adds subpixel text positioning.
		signInButton.setPaintFlags(paintFlags | Paint.SUBPIXEL_TEXT_FLAG);

		signInButton.setOnClickListener(new SignInButtonListener(this));
	}

	private void setupActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);

		SpannableString s = new SpannableString(getString(R.string.sign_in));
		s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);
		ab.setDisplayUseLogoEnabled(true);
		ab.setLogo(R.drawable.app_logo);
		ab.show();

	}


	/**
	 * Checks the email before the password, so only one message is shown per attempt. No request
	 * is sent unless both checks pass.
	 */
	final void attemptSignIn() {


		String email = emailEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();


		boolean emailValid = AppUtils.isValidEmail(email);
		// The null test never fails because toString never returns null. The trim makes a password
		// of only spaces, such as "   ", count as empty, but the untrimmed text is what gets sent.
		boolean passwordValid = pwd != null && pwd.trim().length() > 0;

		if (!emailValid) {
			AppUtils.showMessage(this, getString(R.string.validation_email_txt));
		} else if (!passwordValid) {
			AppUtils.showMessage(this, getString(R.string.validation_pwd_empty_txt));
		} else {
			//signing in user
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);

			//do the login logic here...
			WebServiceClient client = new WebServiceClient(this, this);

			// The outcome comes back asynchronously through onLoginResult, because this activity
			// is the client's callback.
			client.login(email, pwd);


		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			// The home button ends this screen and returns to the previous one in the back stack.
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onLoginResult(ResponseStatus status, RaffleDetails details, String title, String message) {
		handleResponse(status, details, message, AccountAction.LOGIN);
	}

	@Override
	public void onSignUpResult(ResponseStatus status, RaffleDetails details, String title, String message) {

	}

	@Override
	public void onUpdateDemographicsResult(ResponseStatus status, RaffleDetails details, String message) {

	}

	@Override
	public void onGetDemographicsResult(ResponseStatus status, RaffleDetails details, String message) {
		//This is demograhic info
		handleResponse(status, details, message, AccountAction.GET_DEMOGRAPHICS);
	}


	/**
	 * Both results arrive here: LOGIN starts the demographics request, and GET_DEMOGRAPHICS ends
	 * the flow. A success with null details does nothing at all: it shows no message and does not
	 * navigate.
	 */
	private void handleResponse(ResponseStatus status, RaffleDetails raffleDetails, String message, AccountAction action) {
		switch (status) {
			case RESPONSE_SUCCESS:
				switch (action) {
					case LOGIN:
						if (raffleDetails != null) {
							// The credentials are stored before the demographics request is made,
							// so they are already in Preferences when it runs.
							Preferences.getInstance(this).setAiJwAccessSecret(raffleDetails.getAccessSecret());
							Preferences.getInstance(this).setAiJwAccessKey(raffleDetails.getAccessKey());
							Preferences.getInstance(this).setUserId(raffleDetails.getUserId());
							//Signin success!!
							//Now get demographics
							WebServiceClient client = new WebServiceClient(this, this);
							// The result arrives in onGetDemographicsResult, which sends it back
							// here as GET_DEMOGRAPHICS.
							client.getDemographics(true); //Forced load
						}
						break;

					case GET_DEMOGRAPHICS:
						if (raffleDetails != null) {
							Preferences.getInstance(this).setInviterCode(raffleDetails.getInviteCode());
							Preferences.getInstance(this).setFirstName(raffleDetails.getFirstName());
							Preferences.getInstance(this).setLastName(raffleDetails.getLastName());
							Preferences.getInstance(this).setEmail(raffleDetails.getEmail());
							Preferences.getInstance(this).setGender(raffleDetails.getGenderId());
							Preferences.getInstance(this).setDob(raffleDetails.getDob());
							Preferences.getInstance(this).setOptState(raffleDetails.getOptOut());
							Preferences.getInstance(this).setPhotoUrl(raffleDetails.getPhotoUrl());
							Preferences.getInstance(this).setInviterUrl(raffleDetails.getInviteUrl());
							Preferences.getInstance(this).setCity(raffleDetails.getCity());
							Preferences.getInstance(this).setState(raffleDetails.getState());
							Preferences.getInstance(this).setCountry(raffleDetails.getCountry());

							Intent newIntent;
							// Without a first name the profile is incomplete, so finish it on the sign-up screen
							if (AppUtils.isNullOrBlank(raffleDetails.getFirstName())) {
								// isSignedIn makes the sign-up screen hide its password field and
								// update the profile instead of creating an account. The email
								// typed here is passed on to fill in its email field.
								newIntent = new Intent(SignInActivity.this, SignUpActivity.class);
								newIntent.putExtra("isSignedIn", true);
								newIntent.putExtra("email", emailEdit.getText().toString());
							} else {
								newIntent = new Intent(SignInActivity.this, DashboardActivity.class);
							}
							// CLEAR_TASK with NEW_TASK removes this screen and everything under
							// it, so Back cannot return to sign-in. finish() also ends this
							// instance.
							newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(newIntent);
							finish();
						}

						break;
				}
				break;

			// Every status other than success ends up here. A null or blank server message is
			// replaced by the default error text.
			default:
				String defaultMessage = getString(R.string.deafult_error_msg);
				AppUtils.showMessage(this, AppUtils.isNullOrBlank(message) ? defaultMessage : message);
		}
	}
}
