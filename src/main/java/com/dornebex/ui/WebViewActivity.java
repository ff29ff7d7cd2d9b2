/*
 * Hosts one WebViewFragment under the tag "web_frag" and relays to it what the activity receives.
 * The tag is how onActivityResult and onBackPressed find the fragment again, including after
 * recreation, when the restored fragment is reused instead of a new one being added. The action
 * bar shows the app name in the app typeface, with home closing the screen.
 */
package com.dornebex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.net.ApiEndpoints;
import com.dornebex.ui.promotions.WebViewFragment;
import com.dornebex.utils.AppUtils;
import com.dornebex.utils.TypefaceSpan;

/**
 * Shows a web page in a WebViewFragment. The extras url_type and url_string are handed on as the
 * fragment's arguments; url_type 0 is the instant reward codes info page, which comes without a
 * url.
 */
public class WebViewActivity extends SherlockFragmentActivity {

	/**
	 * Appended as it stands to ApiEndpoints.BASE_URL; no separator is added between them.
	 */
	private static final String INFO_PAGE = "info/instant_reward_codes.html";

	private DorneBexApp app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotions_parent);

		// Read before setupActionBar, which needs the app's typeface for the title span.
		app = (DorneBexApp) getApplication();
		setupActionBar();

		// The default is -1 when the extra is absent, so only an explicit 0 gets the info page
		// fallback.
		int urlType = getIntent().getIntExtra("url_type", -1);
		String urlString = getIntent().getStringExtra("url_string");
		// A type 0 intent that does carry a url keeps its own url.
		if (urlType == 0 && AppUtils.isNullOrBlank(urlString)) {
			urlString = ApiEndpoints.BASE_URL + INFO_PAGE;
		}

		// After recreation the fragment manager restores the fragment with its arguments.
		if (savedInstanceState == null) {
			Fragment fragment = new WebViewFragment();
			Bundle args = new Bundle();
			args.putInt("url_type", urlType);
			args.putString("url_string", urlString);
			fragment.setArguments(args);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.content_frame, fragment, "web_frag");
			ft.commit();
		}
	}

	private void setupActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setHomeButtonEnabled(true);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayShowHomeEnabled(true);

		SpannableString s = new SpannableString(getString(R.string.app_name));
		s.setSpan(new TypefaceSpan(app.getTypeface()), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ab.setTitle(s);
		ab.setDisplayUseLogoEnabled(true);
		ab.setLogo(R.drawable.app_logo);
		ab.show();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		switch (itemId) {
			case android.R.id.home:
				// Home finishes instead of navigating up, so the user lands on whichever screen
				// started this one.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The page's gallery pick is started by this activity (request 1000), so its result is
		// passed on to the fragment by hand.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("web_frag");
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the web view history first, and closes the screen at its start.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("web_frag");
		// A missing fragment, or goBackInWebView returning false at the start of the history,
		// closes the screen. super.onBackPressed is not called, so finish is the only way back
		// leaves.
		if (fragment == null || !((WebViewFragment) fragment).goBackInWebView()) {
			finish();
		}
	}
}
