/*
 * Collects the profile data and either creates an account or completes the profile of a user who
 * is already signed in. The isSignedIn intent extra picks the mode. A new user's submit sends a
 * SHA-1 hex of the password to signUp. On success, the access credentials are stored and
 * updateDemographicsDetailed is sent with the form values. A signed-in user's submit sends that
 * update straight away. After the update succeeds, the chosen photo is uploaded if there is one,
 * then demographics are fetched. That last result stores the profile and opens the dashboard. A
 * progress dialog covers the chain from submit until that final step, or until a failure.
 */
package com.dornebex.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.net.AccountAction;
import com.dornebex.net.ApiEndpoints;
import com.dornebex.net.ResponseStatus;
import com.dornebex.net.WebServiceClient;
import com.dornebex.net.callback.UserCallback;
import com.dornebex.models.RaffleDetails;
import com.dornebex.upload.UploadListener;
import com.dornebex.upload.Uploader;
import com.dornebex.ui.dialog.LoadingDialog;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.GenderType;
import com.dornebex.utils.Preferences;
import com.dornebex.utils.TypefaceSpan;
import com.dornebex.utils.image.ImageShare;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * UploadListener receives the photo upload result and the resized bitmap for the preview.
 */
public class SignUpActivity extends SherlockFragmentActivity implements UserCallback, UploadListener {

	private DorneBexApp app;

	private Button signUpButton;

	private RadioGroup genderGroup;

	private EditText firstNameEdit;

	private EditText lastNameEdit;

	private EditText emailEdit;

	private EditText passwordEdit;
	private TextView birthdayText;

	/**
	 * Starts at the current time and is changed by setBirthday. What gets submitted is the text of
	 * birthdayText, not this value.
	 */
	long birthdayMillis;
	private LinearLayout birthdaySection;

	ImageView profileImage;

	/**
	 * An empty value means no photo was chosen. It is set only when a picked file exists on disk,
	 * and it is restored from the saved state.
	 */
	String filePath = "";

	private LoadingDialog loadingDialog;

	private RelativeLayout leftLayout;

	private CheckBox checkbox;

	/**
	 * True when the user came from sign-in with an incomplete profile. The password is then hidden
	 * and not required, and submit goes straight to the demographics update.
	 */
	private boolean isSignedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		String email = "";

		// With no extras the screen is in new-account mode and the email stays empty.
		if (getIntent().getExtras() != null) {
			isSignedIn = getIntent().getExtras().getBoolean("isSignedIn", false);
			email = getIntent().getExtras().getString("email");
		}

		app = (DorneBexApp) getApplication();
		setupActionBar();

		birthdayMillis = System.currentTimeMillis();

		profileImage = (ImageView) findViewById(R.id.profileImageView);
		checkbox = (CheckBox) findViewById(R.id.checkbox);

		leftLayout = (RelativeLayout) findViewById(R.id.roundLayout);
		leftLayout.setOnClickListener(new PhotoClickListener(this));


		signUpButton = (Button) findViewById(R.id.signUpBtn);
		emailEdit = (EditText) findViewById(R.id.emailEdt);
		firstNameEdit = (EditText) findViewById(R.id.firstNameEdt);
		passwordEdit = (EditText) findViewById(R.id.passwordEdt);
		lastNameEdit = (EditText) findViewById(R.id.lastNameEdt);

		if (!isSignedIn) {
			passwordEdit.setVisibility(View.VISIBLE);
		} else {
			passwordEdit.setVisibility(View.GONE);
			emailEdit.setText(email);
		}

		signUpButton.setTypeface(app.getTypeface());

		int paintFlags = signUpButton.getPaintFlags();
		signUpButton.setPaintFlags(paintFlags | Paint.SUBPIXEL_TEXT_FLAG);
		signUpButton.setOnClickListener(new SignUpButtonListener(this));

		birthdayText = (TextView) findViewById(R.id.birthday);
		birthdaySection = (LinearLayout) findViewById(R.id.birthday_section);

		birthdaySection.setOnClickListener(new BirthdayClickListener(this));


		genderGroup = (RadioGroup) findViewById(R.id.radioGender);


		// Restores the form after recreation using the keys written by onSaveInstanceState. The
		// gender value is a radio button view id, and -1 means no button was checked when the
		// state was saved.
		if (savedInstanceState != null) {
			//Restore values here
			firstNameEdit.setText(savedInstanceState.getString("firstName"));
			lastNameEdit.setText(savedInstanceState.getString("lastName"));
			emailEdit.setText(savedInstanceState.getString("email"));
			passwordEdit.setText(savedInstanceState.getString("password"));
			int sex = savedInstanceState.getInt("gender");
			if (sex != -1)
				genderGroup.check(sex);
			birthdayText.setText(savedInstanceState.getString("dob"));
			filePath = savedInstanceState.getString("filePath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//save values here
		outState.putString("filePath", filePath);
		outState.putString("firstName", firstNameEdit.getText().toString());
		outState.putString("lastName", lastNameEdit.getText().toString());
		outState.putString("email", emailEdit.getText().toString());
		outState.putString("password", passwordEdit.getText().toString());
		int checkedRadioButtonId = genderGroup.getCheckedRadioButtonId();
		outState.putInt("gender", checkedRadioButtonId);
		outState.putString("dob", birthdayText.getText().toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Skipped when the activity is finishing. Any exception from showing the dialog is swallowed,
	 * so a failure only means no dialog appears.
	 */
	private void showProgress() {
		try {
			if (!isFinishing()) {
				loadingDialog = AppUtils.showLoadingDialog(this, "", getString(R.string.loading_msg));
			}
		} catch (Exception s) {
			//ignore
		}
	}

	private void dismissProgress() {
		try {
			// Clearing the reference makes a second call do nothing. This matters because several
			// paths of the chain dismiss the dialog.
			if (loadingDialog != null && !isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception s) {
			//Ignore
		}
	}


	/**
	 * Checks for missing data before the email format. The password is required only when
	 * isSignedIn is false. For example, when signed in with an empty password and valid names and
	 * email, the form passes and the update is sent.
	 */
	final void submitForm() {

		String email = emailEdit.getText().toString();
		String pwd = passwordEdit.getText().toString();
		String fname = firstNameEdit.getText().toString();
		String lname = lastNameEdit.getText().toString();

		boolean emailValid = AppUtils.isValidEmail(email);

		boolean signupValid = !AppUtils.isNullOrBlank(fname)
				&& !AppUtils.isNullOrBlank(lname)
				&& !AppUtils.isNullOrBlank(email)
				&& (isSignedIn || !AppUtils.isNullOrBlank(pwd));


		if (!signupValid) {
			AppUtils.showMessage(this, getString(R.string.validation_missing_data_txt));
		} else if (!emailValid) {
			AppUtils.showMessage(this, getString(R.string.validation_email_txt));
		} else {

			//show progress dialog
			showProgress();

			if (!isSignedIn) {
				//Sign up
				String shaPwd = AppUtils.sha1Hex(pwd);

				hideKeyboard();
				WebServiceClient client = new WebServiceClient(this, this);
				client.signUp(email, shaPwd, null, false);
			} else {

				//do the logic for signup
				String dob = birthdayText.getText().toString();
				// The checkbox state is sent as 1 when checked and 0 otherwise.
				int agreed = 0;

				if (checkbox.isChecked()) {
					agreed = 1;
				}

				hideKeyboard();
				WebServiceClient client = new WebServiceClient(this, this);

				client.updateDemographicsDetailed(fname, lname, email, selectedGenderCode(), dob, agreed, false);

			}
		}

	}


	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
	}


	/**
	 * Stores the millis and shows the date as zero-padded month-day-year. For example, 5 March
	 * 1990 is shown as "03-05-1990", and that text is the dob that gets sent.
	 */
	void setBirthday(long millis) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);

		birthdayMillis = millis;
		birthdayText.setText(String.format("%tm-%td-%tY", c, c, c));

	}


	private void setupActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);

		SpannableString s = new SpannableString(getString(R.string.sign_up));
		s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);
		ab.setDisplayUseLogoEnabled(true);
		ab.setLogo(R.drawable.app_logo);
		ab.show();


	}

	@Override
	public void onLoginResult(ResponseStatus status, RaffleDetails details, String title, String message) {
	}

	@Override
	public void onSignUpResult(ResponseStatus status, RaffleDetails details, String title, String message) {
		handleResponse(status, details, message, AccountAction.SIGN_UP);
	}


	/**
	 * Maps the checked radio id to a GenderType. No selection (-1) or any other id gives UNKNOWN.
	 * The value sent is the enum ordinal, so reordering GenderType changes the codes sent.
	 */
	private int selectedGenderCode() {
		int resId = genderGroup.getCheckedRadioButtonId();

		GenderType type = GenderType.UNKNOWN;

		switch (resId) {
			case R.id.radioMale:
				type = GenderType.MALE;
				break;
			case R.id.radioFemale:
				type = GenderType.FEMALE;
				break;

		}

		return type.ordinal();
	}


	@Override
	public void onUpdateDemographicsResult(ResponseStatus status, RaffleDetails details, String message) {
		//on update demographic
		handleResponse(status, details, message, AccountAction.UPDATE_DEMOGRAPHICS);

	}

	@Override
	public void onGetDemographicsResult(ResponseStatus status, RaffleDetails details, String message) {
		//on get demographic
		handleResponse(status, details, message, AccountAction.GET_DEMOGRAPHICS);
	}

	/**
	 * Drives the request chain: SIGN_UP, then UPDATE_DEMOGRAPHICS, then an optional photo upload,
	 * then GET_DEMOGRAPHICS. A success with null details in SIGN_UP or UPDATE_DEMOGRAPHICS sends
	 * no further request.
	 */
	private void handleResponse(ResponseStatus status, RaffleDetails details, String responseMsg, AccountAction action) {
		switch (status) {

			case RESPONSE_SUCCESS:

				switch (action) {
					case SIGN_UP:
						if (details != null) {
							// The new account's credentials are stored before the demographics
							// update is sent.
							Preferences.getInstance(SignUpActivity.this).setAiJwAccessSecret(details.getAccessSecret());
							Preferences.getInstance(SignUpActivity.this).setAiJwAccessKey(details.getAccessKey());
							Preferences.getInstance(SignUpActivity.this).setUserId(details.getUserId());

							// The form is read again when the response arrives, so these are the
							// field values at that moment, not at submit time.
							String fname = firstNameEdit.getText().toString();
							String lname = lastNameEdit.getText().toString();

							String email = emailEdit.getText().toString();

							String dob = birthdayText.getText().toString();
							int agreed = 0;

							if (checkbox.isChecked()) {
								agreed = 1;
							}

							WebServiceClient client = new WebServiceClient(SignUpActivity.this, this);
							client.updateDemographicsDetailed(fname, lname, email, selectedGenderCode(), dob, agreed, false);
						}
						break;

					case UPDATE_DEMOGRAPHICS:
						if (details != null) {
							Preferences.getInstance(SignUpActivity.this).setMyInviteCode(details.getInviteCode());
							Preferences.getInstance(SignUpActivity.this).setInviteHeader(details.getInviteHeader());

							//First upload file
							if (!AppUtils.isNullOrBlank(filePath)) {
								uploadProfilePhoto();
							} else {
								WebServiceClient client = new WebServiceClient(SignUpActivity.this, this);
								client.getDemographics(false);
							}
						}
						break;

					// Unlike the other cases, this case dismisses the dialog and goes to the
					// dashboard even when details is null. In that case no profile fields are
					// stored.
					case GET_DEMOGRAPHICS:

						if (details != null) {
							Preferences.getInstance(SignUpActivity.this).setInviterCode(details.getInviteCode());
							Preferences.getInstance(SignUpActivity.this).setFirstName(details.getFirstName());
							Preferences.getInstance(SignUpActivity.this).setLastName(details.getLastName());
							Preferences.getInstance(SignUpActivity.this).setEmail(details.getEmail());
							Preferences.getInstance(SignUpActivity.this).setGender(details.getGenderId());
							Preferences.getInstance(SignUpActivity.this).setDob(details.getDob());
							Preferences.getInstance(SignUpActivity.this).setOptState(details.getOptOut());
							Preferences.getInstance(SignUpActivity.this).setPhotoUrl(details.getPhotoUrl());
							Preferences.getInstance(SignUpActivity.this).setInviterUrl(details.getInviteUrl());
							Preferences.getInstance(SignUpActivity.this).setCity(details.getCity());
							Preferences.getInstance(SignUpActivity.this).setState(details.getState());
							Preferences.getInstance(SignUpActivity.this).setCountry(details.getCountry());

						}
						dismissProgress();

						// Only this path sets the first-launch flag before the dashboard opens.
						Preferences.getInstance(SignUpActivity.this).setFirstLaunch(true);
						Intent newIntent = new Intent(SignUpActivity.this, DashboardActivity.class);
						// Clears the task so Back cannot return to the sign-up or sign-in screens.
						newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(newIntent);
						finish();
						break;
				}
				break;

			// A failure at any step of the chain ends it here. A null or blank server message
			// falls back to the default text.
			default:
				//Failed

				dismissProgress();
				String defaultMessage = getString(R.string.deafult_error_msg);
				AppUtils.showMessage(this, AppUtils.isNullOrBlank(responseMsg) ? defaultMessage : responseMsg);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			// Request code 1000 carries the result of picking an image.
			case 1000:

				if (resultCode == RESULT_OK) {

					Uri selectedImageUri = data.getData();
					// Asks the content provider for the image's file path column.
					String[] projection = new String[]{MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImageUri, projection, null, null, null);
					// A provider without the image, or without its file path, gives no path.
					String path = null;
					if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(projection[0]) >= 0)
						path = cursor.getString(cursor.getColumnIndex(projection[0]));

					if (cursor != null)
						cursor.close();

					if (!AppUtils.isNullOrBlank(path)){
						File chosenFile = new File(path);
						// filePath changes only when the picked file exists. Otherwise the earlier
						// choice is kept.
						if(chosenFile.exists()){
							filePath = path;
						}

					// Resizes to a square the size of the photo icon dimension. The resized bitmap
					// comes back through onBitmapUploaded.
					int size = getResources().getDimensionPixelSize(R.dimen.photo_icon_size);
					ImageShare.resizeForUpload(this, path, size, size, chosenFile.getName(), this);
				}  else {
						Toast.makeText(this, getString(R.string.photo_select_error_msg), Toast.LENGTH_SHORT).show();
					}

				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	/**
	 * Uploads the chosen file with the stored user id, or "-1" if none is stored. If the file no
	 * longer exists, nothing is started and no demographics request follows.
	 */
	private void uploadProfilePhoto() {

		ArrayList<File> filesToUpload = new ArrayList<File>();
		File file = new File(filePath);

		if(file.exists()){
			String userId = Preferences.getInstance(this).getUserId("-1");
			filesToUpload.add(file);
			Hashtable<String, String> data = new Hashtable<String, String>();
			data.put("UserID", userId);
			Uploader.startMultiUpload(ApiEndpoints.UPLOAD_FILE_PATH, data, filesToUpload, this, this);
		}
	}



	@Override
	public void onUploadResponse(String message) {
		WebServiceClient client = new WebServiceClient(SignUpActivity.this, this);
		client.getDemographics(false);
	}

	@Override
	public void onBitmapUploaded(Bitmap bitmap, String path) {
		// The callback may arrive off the main thread, so the runnable is posted to run on the UI
		// thread.
		runOnUiThread(new BitmapUpdateRunnable(this, bitmap, path));
	}

	@Override
	public void onUploadResult(Hashtable<String, String> result) {

	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
		// Passes the chosen file path to the image cleanup when the screen is destroyed.
		ImageShare.cleanupImage(this, "", filePath);
}
}
