package com.melbenia.degusta.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.facebook.FacebookSdk;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.PicassoCache;
import com.segment.analytics.Analytics;
import com.squareup.picasso.Picasso;

import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The host's part of an install and of a process start: the package's signature, the manifest's normal
 * permissions, the stand-in server's certificate trusted before the app builds its clients, no library
 * singleton left from an earlier app instance (each test is a new process on a device), the system's content
 * providers the app queries (the media store, the contacts), the Facebook SDK pointed at the Graph stand-in, and
 * Play services' advertising-id service, which this host doesn't run, refusing to be bound (else the SDK's install
 * ping waits for it on a shared background thread for good).
 */
public class HostApplication extends DegustaApplication {
    @Override
    public void onCreate() {
        for (String[] singleton : new String[][] {{DegustaApplication.class.getName(), "analytics"},
                {Analytics.class.getName(), "singleton"}, {Picasso.class.getName(), "singleton"},
                {PicassoCache.class.getName(), "picassoInstance"}}) {
            try {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            Field instances = Analytics.class.getDeclaredField("INSTANCES");
            instances.setAccessible(true);
            ((List<?>) instances.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppHarness.endEarlierProcess();
        AppHarness.startServer();
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c0d0e0f".getBytes(StandardCharsets.US_ASCII))};
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        provide(new Gallery(), MediaStore.AUTHORITY);
        provide(new PhoneContacts(), ContactsContract.AUTHORITY);
        super.onCreate();
        FacebookSdk.setFacebookDomain(HostFacebookLogin.graph().facebookDomain());
    }

    private void provide(ContentProvider provider, String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        provider.attachInfo(this, info);
        ShadowContentResolver.registerProviderInternal(authority, provider);
    }
}
