/*
 * Shows a splash screen and delays navigation until location tracking has started or the user has
 * declined it. When location can be read, tracking starts and the navigation runnable is posted
 * for 3000 ms later. Otherwise a dialog offers the location settings: returning from them restarts
 * tracking and the delay. Cancelling it stores a country code and name from AppUtils in AppSession
 * and starts the same delay. onDestroy stops location updates and removes any pending navigation.
 */
package com.dornebex.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.DorneBexApp;
import com.dornebex.locationutils.GPSTracker;
import com.dornebex.locationutils.TrackerListener;
import com.dornebex.utils.AppUtils;
import com.vendor.sdk.StartupInitializer;

public class SplashActivity extends Activity implements TrackerListener {

	private TextView splashText;
	private GPSTracker locationTracker;
	/**
	 * Created with the activity on the main thread, so the posted runnable runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * A single instance, so onDestroy's removeCallbacks matches exactly what was posted.
	 */
	private Runnable proceedRunnable = new SplashNavigationRunnable(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set, on every creation of the splash screen.
		StartupInitializer.initialize(this);

		setContentView(R.layout.splash);

		splashText = (TextView) findViewById(R.id.splashTextView);
		Typeface font = ((DorneBexApp)getApplication()).getTypeface();
		splashText.setTypeface(font);

		int paintFlags = splashText.getPaintFlags();

		splashText.setPaintFlags(paintFlags | Paint.SUBPIXEL_TEXT_FLAG);

		locationTracker = new GPSTracker(this, this);

		if (locationTracker.canGetLocation()) {
			locationTracker.startTracking();
			handler.removeCallbacks(null);
			handler.postDelayed(proceedRunnable, 3000);
		} else {
			locationTracker.showGpsDisabledDialog();
		}
	}


	@Override
	public void onOpenSettings() {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	  	// Request code 100 is matched in onActivityResult, which resumes tracking however the
	  	// settings screen was left.
	  	startActivityForResult(intent, 100);
	}

	@Override
	public void onCancel() {
		// Without location, the country comes from AppUtils instead.
		AppSession.getInstance().setCountryCode(AppUtils.getCountryCode());
		AppSession.getInstance().setCountryName(AppUtils.getCountryName());
		handler.removeCallbacks(null);
		handler.postDelayed(proceedRunnable, 3000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 100:
				locationTracker.startTracking();
				handler.removeCallbacks(null);
				handler.postDelayed(proceedRunnable, 3000);
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationTracker.stopUpdates();
		// Removing the runnable stops navigation from firing after the splash screen is destroyed.
		handler.removeCallbacks(proceedRunnable);
	}
}
