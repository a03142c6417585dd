/*
 * Reports whether the device currently has a connected network, asking the system connectivity
 * service through the application context.
 */
package com.veldavo.povarenok.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldavo.povarenok.Application;

public class NetworkUtils {

    /**
     * @return TRUE in case of internet connection available
     */
    public static boolean hasInternet() {
        ConnectivityManager cm = (ConnectivityManager) Application.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is null when no network is active, which counts as no internet.
        NetworkInfo in = cm.getActiveNetworkInfo();

        return in != null && in.isConnected();
    }
}
