/*
 * Fills per-process values in onCreate, which Android runs before any activity starts, so getters
 * called from screens see them set. These are the shared typeface, whether the screen counts as
 * large, and a date string. The offer SDK key is fixed while the placement id can be changed at
 * run time.
 */
package com.dornebex;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Typeface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: the shared font, the layout flags of this device and the offer SDK settings.
 */
public class DorneBexApp extends Application
{
    public String sponsorPayAppId = "YOUR_SPONSORPAY_APP_ID";
    public String sponsorPaySecurityToken = "YOUR_SPONSORPAY_SECURITY_TOKEN";

    private final String aarkiKey = "YOUR_AARKI_APP_KEY";
    private String aarkiPlacementId = "YOUR_AARKI_PLACEMENT_ID";
    private Typeface typeface;
    private boolean tablet;
    private String endDate;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Every screen taking the typeface from here gets the platform default.
        typeface = Typeface.DEFAULT;
        // Large and extra-large screens count as tablets; they show promotions as a grid.
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // SCREENLAYOUT_SIZE_LARGE and XLARGE are the size values above NORMAL, so the comparison
        // catches both; isGridLayout and isTablet return this same flag.
        tablet = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        // Computed once at start-up as year-month-day with dashes. Locale.US keeps the digits
        // ASCII whatever the device language. The value is not refreshed if the process outlives
        // the day.
        endDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    public boolean isGridLayout()
    {
        return tablet;
    }

    public boolean isTablet()
    {
        return tablet;
    }

    public String getAarkiKey()
    {
        return aarkiKey;
    }

    public String getAarkiPlacementId()
    {
        return aarkiPlacementId;
    }

    public void setAarkiPlacementId(String aarkiPlacementId)
    {
        this.aarkiPlacementId = aarkiPlacementId;
    }

    /**
     * Today's date, handed to the offer requests.
     */
    public String getEndDate()
    {
        return endDate;
    }
}
