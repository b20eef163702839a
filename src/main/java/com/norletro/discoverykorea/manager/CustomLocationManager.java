/*
 * Turns system location fixes into in-memory coordinates. setLocation walks the network provider
 * first and then GPS, feeds each enabled provider's last known fix through onLocationChanged, and
 * registers this object for one further update per provider. onLocationChanged overwrites
 * "latitude" and "longitude" in AppDataManager, so each later fix replaces the earlier one. When
 * both providers have a fix, the GPS one read second ends up stored.
 */
package com.norletro.discoverykorea.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * 시스템 LocationManager 에서 위치를 받아 AppDataManager 의 "latitude", "longitude" 에 저장한다.
 * 위치 권한이 허용된 뒤에만 호출된다.
 */
public class CustomLocationManager implements LocationListener {
    private static CustomLocationManager _instance = null;
    private Context _context = null;

    public static synchronized CustomLocationManager getInstance( Context pa_context ) {
        if ( _instance == null )
            _instance = new CustomLocationManager();
        // Replaced on every getInstance call with the application context, so the singleton never
        // holds on to the Activity passed in.
        _instance._context = pa_context.getApplicationContext();
        return _instance;
    }

    // 켜져 있는 GPS, 네트워크 provider 의 마지막 위치를 저장하고, 다음 위치도 한 번 받는다.
    @SuppressLint("MissingPermission")
    public void setLocation() {
        LocationManager pa_manager = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
        for ( String pa_provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER } ) {
            if ( !pa_manager.isProviderEnabled(pa_provider) )
                continue;
            Location pa_last = pa_manager.getLastKnownLocation(pa_provider);
            if ( pa_last != null )
                onLocationChanged(pa_last);
            // Requested even when no last fix existed, so the stored coordinates fill in once the
            // provider reports; delivery happens on the main thread.
            pa_manager.requestSingleUpdate(pa_provider, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged( Location pa_location ) {
        AppDataManager.getInstance().setData("latitude", String.valueOf(pa_location.getLatitude()));
        AppDataManager.getInstance().setData("longitude", String.valueOf(pa_location.getLongitude()));
    }
}
