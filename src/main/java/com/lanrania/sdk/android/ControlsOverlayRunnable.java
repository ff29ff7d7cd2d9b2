package com.lanrania.sdk.android;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * Controls overlay runnable
 */
class ControlsOverlayRunnable implements Runnable {

    /**
     * The JavaScript bridge.
     */
    final WebViewJsBridge bridge;
    /**
     * These fields are captured when script calls in and are read later on the UI thread.
     */
    private final String position;
    private final String backgroundColor;
    private final String leftLabel;
    private final String leftAction;
    private final String rightLabel;
    private final String rightUrl;

    /**
     * The Constructor.
     *
     * @param bridge          the JavaScript bridge
     * @param backgroundColor the background color
     * @param position        the controls position
     * @param leftAction      the left button action
     * @param leftLabel       the left button label
     * @param rightLabel      the right button label
     * @param rightUrl        the right button URL
     */
    ControlsOverlayRunnable(final WebViewJsBridge bridge,
                            String backgroundColor, String position, String leftAction,
                            String leftLabel, String rightLabel, String rightUrl) {
        // Argument order differs from showWebControls: background color comes before position.
        this.bridge = bridge;
        this.backgroundColor = backgroundColor;
        this.position = position;
        this.leftAction = leftAction;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.rightUrl = rightUrl;
    }

    @Override
    public void run() {

        // If we already have controls, destroy them
        if (bridge.webViewActivity.controlsLayout != null) {
            // The old layout is removed first so the root never holds two controls layouts.
            bridge.webViewActivity.controlsLayout.setVisibility(View.GONE);
            bridge.webViewActivity.rootLayout
                    .removeView(bridge.webViewActivity.controlsLayout);
        }

        // Create a new RelativeLayout and configure its id, background color
        // and visibility
        bridge.webViewActivity.controlsLayout = new RelativeLayout(
                bridge.webViewActivity);
        // fixed id so the web container can be placed relative to the controls
        bridge.webViewActivity.controlsLayout
                .setId(1111111);
        // Null means the default "#AA000000". Otherwise "#" is prepended, so callers send
        // "CC00FF66", not "#CC00FF66". Text that Color.parseColor cannot parse also gets the
        // default.
        if (backgroundColor == null) {
            bridge.webViewActivity.controlsLayout.setBackgroundColor(Color
                    .parseColor("#AA000000"));
        } else {
            try {
                bridge.webViewActivity.controlsLayout.setBackgroundColor(Color
                        .parseColor("#" + backgroundColor));
            } catch (IllegalArgumentException e) {
                bridge.webViewActivity.controlsLayout.setBackgroundColor(Color
                        .parseColor("#AA000000"));
            }
        }
        bridge.webViewActivity.controlsLayout.setVisibility(View.VISIBLE);

        // 50 dip for the height of each
        int height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 50, bridge.webViewActivity
                        .getResources().getDisplayMetrics());

        // WebView will fill to bottom(or top), and controls will be at top(or
        // bottom)
        RelativeLayout.LayoutParams params, webContainerParams;
        // The controls bar is full width and 50 dip high. The web container fills whatever space
        // remains.
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, height);
        webContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        // A null position throws here. Any value other than "bottom", in any case, places the
        // controls at the top.
        if (position.equalsIgnoreCase("bottom")) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // The container is anchored through the controls' fixed id, which is why setId runs
            // before this.
            webContainerParams.addRule(RelativeLayout.ABOVE,
                    bridge.webViewActivity.controlsLayout.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            webContainerParams.addRule(RelativeLayout.BELOW,
                    bridge.webViewActivity.controlsLayout.getId());
        }

        // Apply changes to the layouts
        bridge.webViewActivity.webContainer.setLayoutParams(webContainerParams);
        bridge.webViewActivity.controlsLayout.setLayoutParams(params);

        // If left button was described, and its type is back or close, then
        // create it
        if (leftAction != null && leftLabel != null) {
            // Both action and label are required. Actions other than close or back, in any case,
            // produce no left button.
            if (leftAction.equalsIgnoreCase("close")
                    || leftAction.equalsIgnoreCase("back")) {
                RelativeLayout.LayoutParams leftButtonParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.FILL_PARENT);
                leftButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                // setMargins takes raw pixels, so these 5s do not scale with screen density.
                leftButtonParams.setMargins(5, 5, 0, 0);
                Button leftButton = new Button(bridge.webViewActivity);
                leftButton.setLayoutParams(leftButtonParams);
                leftButton.setText(WebViewActivity.decode(leftLabel));
                if (leftAction.equalsIgnoreCase("close")) {
                    leftButton
                            .setOnClickListener(new CloseClickListener(this));
                } else if (leftAction.equalsIgnoreCase("back")) {
                    leftButton.setOnClickListener(new BackClickListener(this));
                }
                bridge.webViewActivity.controlsLayout.addView(leftButton);
            }
        }

        // if right button described, create it
        if (rightLabel != null && rightUrl != null) {
            RelativeLayout.LayoutParams rightButtonParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            rightButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightButtonParams.setMargins(0, 5, 5, 0);
            Button rightButton = new Button(bridge.webViewActivity);
            rightButton.setLayoutParams(rightButtonParams);
            rightButton.setText(WebViewActivity.decode(rightLabel));
            rightButton.setOnClickListener(new ActionClickListener(this,
                    rightUrl));
            bridge.webViewActivity.controlsLayout.addView(rightButton);
        }

        // Add the controls views to the webview root
        bridge.webViewActivity.rootLayout
                .addView(bridge.webViewActivity.controlsLayout);
        // Children are added before the layout is attached, so the bar appears already complete.
        bridge.webViewActivity.rootLayout.invalidate();
    }
}
