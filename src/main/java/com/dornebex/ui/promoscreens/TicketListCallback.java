package com.dornebex.ui.promoscreens;

import com.dornebex.net.PromotionRequestType;
import com.dornebex.ui.dialog.PopUpCallback;

/**
 * This is the pop-up callback for TicketListActivity. Only the positive button has any effect.
 */
class TicketListCallback implements PopUpCallback
{

    final TicketListActivity activity;
    private final PromotionRequestType userRequestType;

    TicketListCallback(TicketListActivity activity, PromotionRequestType userRequestType)
    {
        this.activity = activity;
        this.userRequestType = userRequestType;
    }

    @Override
    public void onPositive()
    {
        if (userRequestType != PromotionRequestType.GET_USER_DETAILS)
        {
            // The activity will be closed for all cases
            // except for get user request type
            activity.finish();
        }
    }

    @Override
    public void onNegative()
    {
        // Do nothing
    }

    @Override
    public void onNeutral()
    {
        // Do nothing
    }
}
