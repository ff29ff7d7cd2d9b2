package com.dornebex.utils;

import android.view.View;

/**
 * This interface informs about the associated promotions.
 */
public interface PromotionTracker
{
    /**
     * This callback informs about the promotion visibility
     */
    void onView(View promoView);
}
