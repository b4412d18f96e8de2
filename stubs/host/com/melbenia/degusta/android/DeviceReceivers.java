package com.melbenia.degusta.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the device's broadcast dispatcher: on a device a receiver registered by a screen is handed that
 * screen as its context (the restaurant page's receivers rely on it); Robolectric hands it the sender's
 * ContextImpl. Each receiver a screen or service registers goes through a relay that passes the registering one's
 * outer context, as the device's dispatcher does; the application's own (its manifest's among them) stay as they
 * are, so an explicit broadcast still finds its receiver by class. Unregistering a receiver that is not
 * registered throws IllegalArgumentException, as on a device.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class DeviceReceivers extends ShadowContextImpl {
    private static final Map<BroadcastReceiver, BroadcastReceiver> relays = new HashMap<>();

    @RealObject
    private Context real;

    private Object instrumentation(String name, Class<?>[] types, Object... args) {
        try {
            Method m = ShadowInstrumentation.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()), args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw new IllegalStateException(e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private Intent register(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        BroadcastReceiver relay = receiver;
        Context outer = ReflectionHelpers.callInstanceMethod(real, "getOuterContext");
        if (receiver != null && !(outer instanceof Application)) {
            relay = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    receiver.setPendingResult(getPendingResult());
                    receiver.onReceive(outer, intent);
                    if (receiver.getPendingResult() == null) goAsync();
                }
            };
            relays.put(receiver, relay);
        }
        return (Intent) instrumentation("registerReceiver", new Class<?>[]{BroadcastReceiver.class, IntentFilter.class, String.class,
                Handler.class, int.class, Context.class}, relay, filter, permission, handler, flags, real);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return register(receiver, filter, null, null, 0);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
        return register(receiver, filter, null, null, flags);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
        return register(receiver, filter, permission, handler, 0);
    }

    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        return register(receiver, filter, permission, handler, flags);
    }

    @Implementation
    @Override
    protected void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver relay = relays.remove(receiver);
        instrumentation("unregisterReceiver", new Class<?>[]{BroadcastReceiver.class}, relay != null ? relay : receiver);
    }
}
