package com.melbenia.degusta.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.melbenia.degusta.android.lib.GPSTracker;

/**
 * Receptor de broadcast
 * Estado del GPS - Provider (Proveedor)
 * Verifica si está habilitado el Proveedor GPS y, si lo está, solicita la ubicación
 * y avisa con un broadcast.
 */
public class LocationChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        // Works only when the GPS provider is on. If it is off, no location is requested and no
        // feedback broadcast is sent.
        if ( manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ){
            GPSTracker gpsTracker = new GPSTracker(context);
            gpsTracker.setTriggerBroadcast(true);
            gpsTracker.getLocation();

            Intent send_b_intent = new Intent( "FragmentDegusta.ACTION_GPS_ENABLED_FEEDBACK" );
            // Limits the feedback broadcast to receivers in this app.
            send_b_intent.setPackage(context.getPackageName());
            context.sendBroadcast(send_b_intent);
        }
    }
}
