package com.melbenia.degusta.android;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services (Robolectric has none): the availability check answers present, as on a phone
 * with Play services installed. Its maps module is HostMapModule.
 */
@Implements(GooglePlayServicesUtil.class)
public class HostPlayServices {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context, int version) {
        return ConnectionResult.SUCCESS;
    }
}
