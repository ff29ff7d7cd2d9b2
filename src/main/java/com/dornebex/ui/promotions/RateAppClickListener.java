/*
 * Opens the app's own store page through a market: view intent built from the package name. If no
 * activity handles that intent, the exception is logged under the host's tag and a message is
 * shown.
 */
package com.dornebex.ui.promotions;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dornebex.utils.AppUtils;
import com.dornebex.utils.Logger;

class RateAppClickListener implements View.OnClickListener
{

    final RafflesCategoryFragment host;

    RateAppClickListener(RafflesCategoryFragment host)
    {
        this.host = host;
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            String url = "market://details?id=" + host.getActivity().getPackageName();
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            host.startActivity(rateIntent);
        }
        catch (ActivityNotFoundException e) {
            // Adding an empty string turns a null exception message into the text null for the
            // logger.
            Logger.error(host.tag, e.getMessage()+"");

            AppUtils.showMessage(host.getActivity(), "No configured play store found on this device.");
        }
    }
}
