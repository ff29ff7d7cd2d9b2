/*
 * Connectivity helpers: isOnline asks the system ConnectivityManager about the active network, and
 * showNoConnectionMessage shows a fixed long toast.
 */
package com.lanrania.sdk.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network helpers
 */
public class NetworkUtils {

    /**
     * Whether the device has a connected network.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission and returns null when no
        // network is active. Null and a network that is still connecting both count as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells the user he has no internet.
     */
    public static void showNoConnectionMessage(Context context) {
        Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
    }
}
