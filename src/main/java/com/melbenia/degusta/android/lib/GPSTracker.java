/*
 * Finds the device's position from the Android LocationManager. The constructor runs getLocation
 * once. getLocation checks which of the GPS and network providers are on and whether fine or
 * coarse location permission is held, then keeps the newer of the two providers' last known fixes.
 * If neither provider has a fix, the tracker registers itself for updates on the main looper.
 * onLocationChanged then stores the first fix, unregisters through stopUsingGPS and, if
 * setTriggerBroadcast(true) was called before that fix arrived, sends an app-local broadcast.
 * Callers read canGetLocation, getLatitude and getLongitude afterwards, and may call
 * showSettingsAlert when no location can be had.
 */
package com.melbenia.degusta.android.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Reads the device position from the network or GPS provider when it is created. canGetLocation is
 * true when a provider is on and the app holds a location permission; latitude and longitude stay
 * 0.0 until a fix is known. Without a known fix it listens for one fix and then stops; with
 * setTriggerBroadcast(true) that fix is announced as FragmentDegusta.ACTION_GPS_ENABLED.
 */
public class GPSTracker implements LocationListener {

    /**
     * Action of the broadcast sent after the first fix arrives; a receiver must register for this
     * same string.
     */
    private static final String ACTION_GPS_ENABLED = "FragmentDegusta.ACTION_GPS_ENABLED";
    // The minimum distance to change updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 30;

    private final Context mContext;
    /**
     * Assigned on every getLocation call; stopUsingGPS needs it non-null to unregister.
     */
    protected LocationManager locationManager;

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    /**
     * True only after the last getLocation found a provider on and a permission granted; a
     * SecurityException resets it to false.
     */
    boolean canGetLocation = false;
    boolean triggerBroadcast = false;
    /**
     * Keeps repeated getLocation calls from registering the listener twice; cleared again by
     * stopUsingGPS.
     */
    boolean listening = false;

    /**
     * Latest fix, from getLastKnownLocation or onLocationChanged; null until one is known.
     */
    Location location;
    /**
     * Cached coordinates, returned as 0.0 while no fix has ever been stored.
     */
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        this.mContext = context;
        // Runs at once, so constructing the tracker may already register for updates.
        getLocation();
    }

    /**
     * onLocationChanged reads this, so it only matters if set before the fix arrives.
     */
    public void setTriggerBroadcast(boolean triggerBroadcast) {
        this.triggerBroadcast = triggerBroadcast;
    }

    /**
     * Re-checks providers and permission and returns the best known fix or null. It is safe to
     * call repeatedly, since it registers for updates at most once while listening.
     */
    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            // No location service: report unavailable and return whatever fix was stored before.
            if (locationManager == null) {
                canGetLocation = false;
                return location;
            }

            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // Either permission counts as granted. The provider calls below can still throw
            // SecurityException, which the catch turns into canGetLocation false.
            boolean permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Example: GPS off, network on and coarse granted passes this check. Both providers
            // off, or neither permission, returns early with the previous fix.
            if ((!isGPSEnabled && !isNetworkEnabled) || !permission) {
                canGetLocation = false;
                return location;
            }

            canGetLocation = true;

            // The network fix is taken first and replaced by the GPS fix only if that one is newer
            // by getTime. For example, a network fix at 1000 and a GPS fix at 2000 gives the GPS
            // fix.
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (isGPSEnabled) {
                Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (gps != null && (location == null || gps.getTime() > location.getTime())) {
                    location = gps;
                }
            }

            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else if (!listening) {
                // No known fix yet: wait for the first one.
                String provider = isGPSEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                // GPS is preferred when enabled, else network. Callbacks run on the main looper,
                // so this request also works when called from a thread without a looper.
                locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
                listening = true;
            }
        } catch (SecurityException e) {
            // A refused location call marks location as unavailable; any fix stored earlier is
            // still returned below.
            canGetLocation = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // canGetLocation keeps whatever value was set before the exception.
            e.printStackTrace();
        }

        return location;
    }

    /**
     * Stops listening for position updates.
     */
    public void stopUsingGPS() {
        // Only unregisters what getLocation registered, so a second call, or a call before any
        // request, does nothing.
        if (locationManager != null && listening) {
            locationManager.removeUpdates(this);
            listening = false;
        }
    }

    /**
     * Prefers the stored fix; returns 0.0 when no fix was ever known.
     */
    public double getLatitude() {
        if (location != null) {
            latitude = location.getLatitude();
        }
        return latitude;
    }

    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }
        return longitude;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Offers the location settings. Outside an activity only a short notice can be shown.
     */
    public void showSettingsAlert() {
        // A dialog needs an activity window; with any other context only a toast is shown.
        if (!(mContext instanceof Activity)) {
            Toast.makeText(mContext, "Activa tu GPS para usar tu ubicación", Toast.LENGTH_LONG).show();
            return;
        }
        final Activity activity = (Activity) mContext;
        // No dialog is shown for an activity that is already finishing.
        if (activity.isFinishing()) return;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle("GPS desactivado");
        alertDialog.setMessage("Tu ubicación no está disponible. ¿Quieres ir a la configuración para activarla?");
        alertDialog.setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system screen where location sources are switched on.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                try {
                    // If no activity handles that screen, the exception is logged and the tap does
                    // nothing.
                    activity.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        alertDialog.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stores the fix first, then unregisters, so only this first fix is taken.
        this.location = location;
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        stopUsingGPS();

        if (triggerBroadcast) {
            Intent intent = new Intent(ACTION_GPS_ENABLED);
            // setPackage limits delivery to receivers inside this app.
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    /**
     * Provider changes are ignored here; a provider switched on later is only noticed on the next
     * getLocation call.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
