package com.melbenia.degusta.android.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.anupcowkur.reservoir.Reservoir;
import com.facebook.FacebookSdk;
import com.melbenia.degusta.android.activity.ChatActivity;
import com.melbenia.degusta.android.activity.ChatInboxActivity;
import com.melbenia.degusta.android.degustaSDK.ApiDegusta;
import com.melbenia.degusta.android.model.Restaurant;
import com.segment.analytics.Analytics;
import com.segment.analytics.ConnectionFactory;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Application class: sets up the disk cache, the image loader, analytics and Facebook, follows the
 * connectivity and which screen is in front, and keeps the API calls that failed for lack of
 * network or a server error so the error screens can retry them.
 */
public class DegustaApplication extends Application {

    private static final long RESERVOIR_SIZE = 10L * 1024 * 1024;
    private static final String SEGMENT_WRITE_KEY = "YOUR_SEGMENT_WRITE_KEY";

    public static boolean isInternetConnected = true;
    public static boolean isNetworkConnected = true;

    private static int resumedActivities = 0;
    private static boolean chatOpen = false;
    private static String last_origen_foto = "";
    private static Analytics analytics;

    private final Map<String, ApiDegusta> pendingCalls = new LinkedHashMap<>();
    private List<Restaurant> restaurantesCercanos;

    @Override
    public void onCreate() {
        super.onCreate();

        resumedActivities = 0;
        chatOpen = false;
        UtilsDegusta.reset_process_state();

        try {
            Reservoir.init(this, RESERVOIR_SIZE);
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            Picasso.setSingletonInstance(PicassoCache.getPicassoInstance(this));
        } catch (IllegalStateException e) {
            // already set earlier in this process
        }

        init_analytics();

        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookDg.init_fb(this);

        init_connectivity();
        registerActivityLifecycleCallbacks(new VisibilityCallbacks());
    }

    /**
     * Segment client used by Analytics.with(). Events are queued on the device; its connections
     * fail at once, so nothing leaves the device.
     */
    private void init_analytics() {
        if (analytics != null) {
            return;
        }
        analytics = new Analytics.Builder(this, SEGMENT_WRITE_KEY)
                .connectionFactory(new ConnectionFactory() {
                    @Override
                    protected HttpURLConnection openConnection(String url) throws IOException {
                        throw new IOException("analytics are kept on the device");
                    }
                })
                .build();
        Analytics.setSingletonInstance(analytics);
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    private void init_connectivity() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        // Until the network callback reports the capabilities, a connected network counts as
        // online.
        NetworkInfo info = cm.getActiveNetworkInfo();
        isNetworkConnected = info != null && info.isConnected();
        isInternetConnected = isNetworkConnected;

        try {
            cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    isNetworkConnected = true;
                    isInternetConnected = true;
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    isNetworkConnected = true;
                    isInternetConnected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                            && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                }

                @Override
                public void onLost(Network network) {
                    isNetworkConnected = false;
                    isInternetConnected = false;
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static boolean isActivityVisible() {
        return resumedActivities > 0;
    }

    /**
     * True while the chat inbox or a chat thread is the screen in front.
     */
    public static boolean isChatInboxOpen() {
        return chatOpen;
    }

    public static String getLast_origen_foto() {
        return last_origen_foto;
    }

    public static void setLast_origen_foto(String origen) {
        last_origen_foto = origen;
    }

    public List<Restaurant> getRestaurantesCercanos() {
        return restaurantesCercanos;
    }

    public void setRestaurantesCercanos(List<Restaurant> restaurantesCercanos) {
        this.restaurantesCercanos = restaurantesCercanos;
    }

    /**
     * Keeps a call that is waiting for a retry, under its object key (action id + request).
     */
    public void setApiDegusta(ApiDegusta apiDegusta, String object_key) {
        synchronized (pendingCalls) {
            pendingCalls.put(object_key, apiDegusta);
        }
    }

    /**
     * Forgets the waiting call with this key, or all the calls of the screen with this action id.
     */
    public void remove_closed_action(String key) {
        if (key == null) {
            return;
        }
        synchronized (pendingCalls) {
            Iterator<String> it = pendingCalls.keySet().iterator();
            while (it.hasNext()) {
                String object_key = it.next();
                if (object_key.equals(key) || object_key.startsWith(key + "_")) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Repeats the calls waiting since the last failure; each one runs again on its own thread.
     */
    public void retry_last_call() {
        List<ApiDegusta> calls;
        synchronized (pendingCalls) {
            calls = new ArrayList<>(pendingCalls.values());
            pendingCalls.clear();
        }
        for (ApiDegusta call : calls) {
            call.setRetry_process(true);
        }
    }

    /**
     * Starts the app over after the API environment changed: forgets the waiting calls, the nearby
     * list and the old environment's token, points the cache keys at the new environment and opens
     * the launcher screen in a fresh task.
     */
    public void reset_app(Activity activity) {
        synchronized (pendingCalls) {
            pendingCalls.clear();
        }
        restaurantesCercanos = null;
        new SessionCommonPref(this).clear_api_degusta_token();
        CacheKeys.change_keys_environment(this, 0);

        Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launcher != null) {
            launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launcher);
        }
        activity.finish();
    }

    private static class VisibilityCallbacks implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            resumedActivities++;
            chatOpen = activity instanceof ChatInboxActivity || activity instanceof ChatActivity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumedActivities > 0) {
                resumedActivities--;
            }
            if (activity instanceof ChatInboxActivity || activity instanceof ChatActivity) {
                chatOpen = false;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
