package com.melbenia.degusta.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzar;
import com.google.android.gms.maps.internal.zzf;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The maps module that Google Play services hands the maps client on a device (Robolectric has none); the client
 * asks for it in zzca.zza. It draws no tiles, only a plain land colour. Each map keeps the camera the app moves,
 * answers the visible region of a phone screen at that zoom, and follows a finger dragged over it (unless the app
 * turned its scroll gestures off). Everything else a map is asked is accepted and answered empty.
 */
@Implements(className = "com.google.android.gms.maps.internal.zzca", isInAndroidSdk = false)
public class HostMapModule {
    @Implementation
    protected static zzf zza(Context context, MapsInitializer.Renderer renderer) {
        return proxy(zzf.class, new InvocationHandler() {
            @Override
            public Object invoke(Object p, Method m, Object[] a) {
                if (m.getReturnType() == IMapFragmentDelegate.class) return proxy(IMapFragmentDelegate.class, new HostMap());
                if (m.getReturnType() == ICameraUpdateFactoryDelegate.class) return proxy(ICameraUpdateFactoryDelegate.class, HostMapModule::cameraUpdate);
                return empty(p, m, a, this);
            }
        });
    }

    /** A camera update says what it changes: a whole position, the target only or the zoom only. */
    private static Object cameraUpdate(Object p, Method m, Object[] a) {
        switch (m.getName()) {
            case "newCameraPosition":
            case "newLatLng":
            case "zoomTo":
                return ObjectWrapper.wrap(a[0]);
            case "newLatLngZoom":
                return ObjectWrapper.wrap(new CameraPosition((LatLng) a[0], (Float) a[1], 0, 0));
            default:
                return empty(p, m, a, HostMapModule::cameraUpdate);
        }
    }

    /** One map: its view, its camera and its settings. */
    static final class HostMap implements InvocationHandler {
        private LatLng target = new LatLng(0, 0);
        private float zoom = 15;
        private boolean scroll = true;
        private Object map;

        /** Web Mercator: the ground one pixel covers at this zoom and latitude. */
        private double metresPerPixel() {
            return 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom);
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) {
            switch (m.getName()) {
                case "onCreateView": {
                    Context context = ((LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) a[0])).getContext();
                    RelativeLayout view = new RelativeLayout(context) {
                        private float x;
                        private float y;

                        @Override
                        public boolean onTouchEvent(MotionEvent e) {
                            if (!scroll) return false;
                            // the map follows the finger: the camera moves the other way over the ground dragged
                            if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                                double metres = metresPerPixel();
                                target = new LatLng(target.latitude + (e.getY() - y) * metres / 111320.0,
                                        target.longitude - (e.getX() - x) * metres / (111320.0 * Math.cos(Math.toRadians(target.latitude))));
                            }
                            x = e.getX();
                            y = e.getY();
                            return true;
                        }
                    };
                    view.setBackgroundColor(0xFFE5E3DF);
                    // the map's own controls: the app moves the my-location button (id 2) beside the view with id 1
                    View controls = new View(context);
                    controls.setId(1);
                    View myLocation = new View(context);
                    myLocation.setId(2);
                    view.addView(controls, new RelativeLayout.LayoutParams(1, 1));
                    view.addView(myLocation, new RelativeLayout.LayoutParams(48, 48));
                    return ObjectWrapper.wrap(view);
                }
                case "getMapAsync": {
                    if (map == null) map = proxy(IGoogleMapDelegate.class, this);
                    new Handler(Looper.getMainLooper()).post(() -> {
                        try {
                            ((zzar) a[0]).zzb((IGoogleMapDelegate) map);
                        } catch (RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    return null;
                }
                case "moveCamera":
                case "animateCamera": {
                    Object update = ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    if (update instanceof CameraPosition) {
                        target = ((CameraPosition) update).target;
                        zoom = ((CameraPosition) update).zoom;
                    } else if (update instanceof LatLng) {
                        target = (LatLng) update;
                    } else if (update instanceof Float) {
                        zoom = (Float) update;
                    }
                    return null;
                }
                case "getCameraPosition":
                    return new CameraPosition(target, zoom, 0, 0);
                case "setAllGesturesEnabled":
                case "setScrollGesturesEnabled":
                    scroll = (Boolean) a[0];
                    return null;
                case "getVisibleRegion": {
                    // what a phone screen's pixels cover around the target
                    DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
                    double halfLat = screen.heightPixels * metresPerPixel() / 2 / 111320.0;
                    double halfLon = screen.widthPixels * metresPerPixel() / 2 / (111320.0 * Math.cos(Math.toRadians(target.latitude)));
                    LatLng nearLeft = new LatLng(target.latitude - halfLat, target.longitude - halfLon);
                    LatLng nearRight = new LatLng(target.latitude - halfLat, target.longitude + halfLon);
                    LatLng farLeft = new LatLng(target.latitude + halfLat, target.longitude - halfLon);
                    LatLng farRight = new LatLng(target.latitude + halfLat, target.longitude + halfLon);
                    return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
                }
                default:
                    return empty(proxy, m, a, this);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler);
    }

    /** What a call the module has nothing to do for answers: an empty object of the asked type. */
    private static Object empty(Object proxy, Method m, Object[] a, InvocationHandler handler) {
        switch (m.getName()) {
            case "equals":
                return proxy == a[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "host map module";
            default:
                break;
        }
        Class<?> type = m.getReturnType();
        if (type == IObjectWrapper.class) return ObjectWrapper.wrap(null);
        if (type.isInterface()) return proxy(type, handler);
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        return null;
    }
}
