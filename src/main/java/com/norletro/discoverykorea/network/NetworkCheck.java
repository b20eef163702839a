/*
 * Reports whether the device has a connected network by asking the system ConnectivityManager
 * about Wi-Fi first and then the mobile network. Each check returns false instead of throwing when
 * the service or the network information is missing.
 */
package com.norletro.discoverykorea.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkCheck {

    public static boolean isAvailable( Context pa_context ) {
        // Short-circuits, so the mobile check runs only when Wi-Fi is not connected.
        return IsWifiAvailable(pa_context) || Is3GAvailable(pa_context);
    }

    public static boolean IsWifiAvailable( Context pa_context ) {
        boolean ba_result = false;
        ConnectivityManager ba_connManager = (ConnectivityManager) pa_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( ba_connManager == null )
            return false;

        try {
            // A null NetworkInfo, returned when the device lacks this network type, throws on the
            // next line and is caught below, so the result stays false.
            NetworkInfo ba_netWifi = ba_connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ( ba_netWifi.isAvailable() && ba_netWifi.isConnected() )
                ba_result = true;
        } catch (Exception ie) {
        }
        return ba_result;
    }

    private static boolean Is3GAvailable( Context pa_context ) {
        boolean ba_result = false;
        ConnectivityManager ba_connManager = (ConnectivityManager) pa_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( ba_connManager == null )
            return false;

        try {
            NetworkInfo ba_net3G = ba_connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ( ba_net3G.isAvailable() && ba_net3G.isConnected() )
                ba_result = true;
        } catch (Exception ia) {
        }
        return ba_result;
    }
}
