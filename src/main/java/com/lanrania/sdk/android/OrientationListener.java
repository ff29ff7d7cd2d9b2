package com.lanrania.sdk.android;

import android.hardware.SensorEvent;

/**
 * Listener notified with the device orientation.
 */
public interface OrientationListener {

    /**
     * Related to the change in orientation
     */
    public void onOrientationChanged(DeviceOrientation orientation,
            SensorEvent event);
}
