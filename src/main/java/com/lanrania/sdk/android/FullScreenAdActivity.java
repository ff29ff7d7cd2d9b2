/*
 * Shows one full-screen image ad and keeps the screen in the orientation it opened in. onCreate
 * reads the intent extras into fields and locks the orientation. It then builds a black root
 * frame, a hidden centered image view and a hidden, disabled close button, and asks for one
 * accelerometer reading. That first reading, or Up when the device has no accelerometer, becomes a
 * DeviceOrientation that is handed to a new OrientationChangeListener along with this activity.
 * sendReport goes through the activity's own v, and onDestroy undoes the sensor registration and
 * the timer.
 */
package com.lanrania.sdk.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lanrania.sdk.a.a.q;
import com.lanrania.sdk.a.v;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Full screen image ad: shows the ad image, opens its click URL on a tap, reports the
 * impression, shows an optional close button and closes when its time is up.
 */
public class FullScreenAdActivity extends Activity implements SensorEventListener {

    /**
     * Intent extras: the ad image URL, the click URL, the close button image URL (none, no
     * close button), the time in milliseconds before the ad closes itself (0 or less, never),
     * the impression id and the URL the impression is reported to, and whether the image turns
     * with the device (default true).
     */
    public static final String EXTRA_IMAGE_URL = "key_image_url";
    public static final String EXTRA_CLICK_URL = "key_click_url";
    public static final String EXTRA_CLOSE_BUTTON_URL = "key_close_button_url";
    public static final String EXTRA_TIMEOUT = "key_timeout";
    public static final String EXTRA_IMPRESSION_ID = "key_impression_id";
    public static final String EXTRA_REPORT_URL = "key_report_url";
    public static final String EXTRA_ROTATE_WITH_DEVICE = "key_rotate_with_device";

    /**
     * Told of image load errors, when set.
     */
    public static ActionCallback errorListener;

    boolean clicked;
    String clickUrl;
    String imageUrl;
    String closeButtonUrl;
    String impressionId;
    long timeoutMillis;
    AdCountdownTimer timer;
    Bitmap rawBitmap;
    Bitmap rotatedBitmap;
    Bitmap scaledBitmap;
    int rotationDegrees;
    ImageView imageView;
    ImageView closeButton;
    boolean hasCloseButton;
    boolean rotateWithDevice;
    int closeButtonWidth;
    int closeButtonHeight;
    FrameLayout rootLayout;
    RelativeLayout contentLayout;
    q imageLoader;
    /**
     * Created once in onCreate and used by sendReport, so each activity instance has its own.
     */
    v requestQueue;
    private SensorManager sensorManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView at the end of onCreate, or Android
        // throws an AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        imageUrl = intent.getStringExtra(EXTRA_IMAGE_URL);
        clickUrl = intent.getStringExtra(EXTRA_CLICK_URL);
        closeButtonUrl = intent.getStringExtra(EXTRA_CLOSE_BUTTON_URL);
        impressionId = intent.getStringExtra(EXTRA_IMPRESSION_ID);
        // A missing timeout extra reads as 0, which under the extras' contract means the ad never
        // closes itself.
        timeoutMillis = intent.getLongExtra(EXTRA_TIMEOUT, 0);
        rotateWithDevice = intent.getBooleanExtra(EXTRA_ROTATE_WITH_DEVICE, true);
        // TextUtils.isEmpty treats null and empty alike, so a missing or empty close button URL
        // both give false.
        hasCloseButton = !TextUtils.isEmpty(closeButtonUrl);

        // The screen keeps the orientation the ad opened in; the image is turned instead.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        requestQueue = new v();

        // 40 dip for the close button
        closeButtonWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
        // The button is square, so both sides share the one converted value.
        closeButtonHeight = closeButtonWidth;

        rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(Color.BLACK);
        contentLayout = new RelativeLayout(this);

        // The close button is placed against view id 1
        imageView = new ImageView(this);
        imageView.setId(1);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(imageParams);
        imageView.setAdjustViewBounds(true);
        // The image view starts hidden, and onCreate itself never makes it visible.
        imageView.setVisibility(View.INVISIBLE);
        imageView.setOnClickListener(new AdClickListener(this));

        closeButton = new ImageView(this);
        closeButton.setVisibility(View.INVISIBLE);
        // Hidden and disabled, so it takes no taps until both are changed.
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(new FinishClickListener(this));

        // Only the root frame becomes the content here; the content layout, image and button are
        // created but not added in onCreate.
        setContentView(rootLayout);

        // The first reading of how the device is held places the views and starts the load.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor gives null on a device without an accelerometer. That case takes the
        // else branch and places the views at once as if the device were held upright, with a null
        // event.
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            new OrientationChangeListener(this).onOrientationChanged(DeviceOrientation.Up, null);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the first reading is used: the views can be placed once.
        sensorManager.unregisterListener(this);
        // values[0] and values[1] are the accelerations along the screen's x and y axes, and
        // gravity dominates them while the device is still.
        float x = event.values[0];
        float y = event.values[1];
        DeviceOrientation orientation;
        // The larger axis wins, and ties go to the y branch. Example: x 9.5, y 0.8 gives Left; x
        // 0.3, y -9.6 gives UpSideDown; a device flat on a table, x and y near 0, gives Up unless
        // y is negative.
        if (Math.abs(x) > Math.abs(y)) {
            orientation = x > 0 ? DeviceOrientation.Left : DeviceOrientation.Right;
        } else {
            orientation = y < 0 ? DeviceOrientation.UpSideDown : DeviceOrientation.Up;
        }
        // A new OrientationChangeListener is made for each call, and it gets the raw event, unlike
        // the no-sensor path, which passes null.
        new OrientationChangeListener(this).onOrientationChanged(orientation, event);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // not in use
    }

    /**
     * Reports the impression to the report URL; the answer is ignored.
     */
    void sendReport(String impressionId) {
        // Uses the impressionId argument, not the field, and reads the report URL from the intent
        // at each call. The body has the single key impressionId, e.g. {"impressionId":"abc"}.
        requestQueue.a(getIntent().getStringExtra(EXTRA_REPORT_URL),
                new JSONObject(Collections.singletonMap("impressionId", impressionId)),
                new EmptyJsonResponseListener(this), new EmptyErrorListener(this));
    }

    @Override
    protected void onDestroy() {
        // Also covers an activity closed before the first reading arrived, while the listener is
        // still registered. The null check skips the cancel when no timer was assigned.
        sensorManager.unregisterListener(this);
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
}
