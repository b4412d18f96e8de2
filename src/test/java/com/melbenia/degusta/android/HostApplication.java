package com.melbenia.degusta.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.Signature;

import java.nio.charset.StandardCharsets;

import com.melbenia.degusta.android.lib.DegustaApplication;

/** The host's part of an install: the package's signature, and the manifest's normal permissions granted before the app starts. */
public class HostApplication extends DegustaApplication {
    @Override
    public void onCreate() {
        // an installed package carries its signing certificate: this build's is a local debug one
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d0e0f".getBytes(StandardCharsets.US_ASCII))};
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
