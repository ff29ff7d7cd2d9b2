/*
 * Collects a device location fix and publishes it to the shared AppSession. Both constructors call
 * startTracking right away. It checks which of the GPS and network providers are enabled,
 * registers this object for updates on each enabled one, and seeds latitude and longitude from
 * their last known fixes. The first live update is stored, sent on through AppUtils.sendLocation,
 * and ends all updates. Though it extends Service, it is created directly with a caller's context.
 * showGpsDisabledDialog routes the user's choice to the optional TrackerListener.
 */
package com.dornebex.locationutils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.dornebex.AppSession;
import com.dornebex.R;
import com.dornebex.ui.dialog.PopUpDialog;
import com.dornebex.utils.AppUtils;

public class GPSTracker extends Service implements LocationListener {

	protected LocationManager locationManager;
	Location lastLocation;
	private boolean gpsEnabled = false;
	private boolean networkEnabled = false;
	/**
	 * Set true when at least one provider is enabled; nothing here resets it to false.
	 */
	private boolean locationAvailable = false;
	private final Context context;
	TrackerListener listener;
	double latitude = 0;
	double longitude = 0;

	public GPSTracker(Context context) {
		this.context = context;
		listener = null;
		startTracking();
	}

	public GPSTracker(Context context, TrackerListener listener) {
		this.context = context;
		this.listener = listener;
		startTracking();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so binding clients get null.
		return null;
	}

	/**
	 * Returns the last known fix gathered while registering. It is null when no provider is
	 * enabled, when no cached fix exists, or when setup threw.
	 */
	public Location startTracking() {
		try {
			locationManager = (LocationManager) context.getSystemService(Service.LOCATION_SERVICE);
			gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!gpsEnabled && !networkEnabled) {
				// do nothing
			} else {
				locationAvailable = true;
				if (gpsEnabled) {
					requestGpsUpdates();
				}

				if (networkEnabled) {
					requestNetworkUpdates();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastLocation;
	}

	public void stopUpdates() {
		if (locationManager != null) {
			// Has no effect when no location manager has been obtained yet.
			locationManager.removeUpdates(GPSTracker.this);
		}
	}

	public boolean canGetLocation() {
		return this.locationAvailable;
	}

	public void showGpsDisabledDialog() {
		new PopUpDialog(context, new TrackerDialogListener(this), R.string.gps_disabled_text, R.string.settings_btn, R.string.cancel).show();
	}

	private void requestGpsUpdates() {
		
		// Asks for updates no more often than every 600000 ms (10 minutes) or every 10 metres of
		// movement.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000, 10, this);
		Log.d("GPS Enabled", "GPS Enabled");
		if (locationManager != null) {
			lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (lastLocation != null) {
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				AppSession.getInstance().setLatitude(latitude);
				AppSession.getInstance().setLongitude(longitude);
			}
		}
	}

	private void requestNetworkUpdates() {
		// Uses the same 10-minute, 10-metre thresholds as the GPS request.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000, 10, this);
		Log.d("Network", "Network");
		if (locationManager != null) {
			// A network fix replaces the GPS fix only when there is one.
			Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (networkLocation != null) {
				lastLocation = networkLocation;
				latitude = lastLocation.getLatitude();
				longitude = lastLocation.getLongitude();
				AppSession.getInstance().setLatitude(latitude);
				AppSession.getInstance().setLongitude(longitude);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored and leave the registrations in place.
		if (location != null) {
			lastLocation = location;

			latitude = location.getLatitude();
			longitude = location.getLongitude();
			AppSession.getInstance().setLatitude(latitude);
			AppSession.getInstance().setLongitude(longitude);

			AppUtils.sendLocation(context, location);
			// Unregisters from both providers, so later movement is ignored until startTracking
			// registers again.
			stopUpdates();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
