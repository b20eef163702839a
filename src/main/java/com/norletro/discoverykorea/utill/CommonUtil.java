/*
 * Static helpers for the web screen: handing a URL to a WebView, checking whether any location
 * provider is on, and converting dp to pixels for the current display.
 */
package com.norletro.discoverykorea.utill;

import android.content.Context;
import android.location.LocationManager;
import android.util.TypedValue;
import android.webkit.WebView;

public class CommonUtil {

    public static void loadUrlToWebView( Context pa_context, WebView pa_webView, String pa_url ) {
        pa_webView.loadUrl(pa_url);
    }

    // GPS 나 네트워크 위치 provider 가 켜져 있으면 true
    public static boolean isLocationEnabled( Context pa_context ) {
        LocationManager pa_manager = (LocationManager) pa_context.getSystemService(Context.LOCATION_SERVICE);
        return pa_manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || pa_manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static int PixelFromDP( Context pa_context, int pa_dp ) {
        // applyDimension multiplies by the display density and the cast truncates, so 70 dp at
        // density 2.0 gives 140, while 3 dp at density 1.5 gives 4 (4.5 cut down).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa_dp, pa_context.getResources().getDisplayMetrics());
    }
}
