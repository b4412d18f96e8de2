/*
 * Wraps HTTPS calls to a JSON web API for an Android app: each instance opens one
 * HttpsURLConnection at a time, writes a query string or JSON body, and turns the reply into a
 * JSONObject. An access token is kept in static fields shared by all instances and in
 * SessionCommonPref; callAPI fetches it through get_token when absent and, on a 401, clears it and
 * repeats the call once. Successful replies can be cached with Reservoir under an MD5 key of
 * endpoint, query, method and body, and are served back when the device is offline or the
 * connection fails. For status 0 or 5xx the calling thread blocks until setRetry_process wakes it
 * to try again. Per-call settings such as long_file, time-outs and caching must be set before
 * callAPI, because setUrlConnection and the read methods take them from the instance.
 */
package com.melbenia.degusta.android.degustaSDK;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import com.anupcowkur.reservoir.Reservoir;
import com.melbenia.degusta.android.AsyncTask.DegustaProgressTask;
import com.melbenia.degusta.android.activity.ErrorConexionActivity;
import com.melbenia.degusta.android.activity.ErrorMantenimientoActivity;
import com.melbenia.degusta.android.activity.ErrorRequestActivity;
import com.melbenia.degusta.android.lib.CacheKeys;
import com.melbenia.degusta.android.lib.DegustaApplication;
import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.UtilsDegusta;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiDegusta {

    public static final String GATEWAY = "https://primary.service.example/";
    public static final String SANDBOX = "https://staging.service.example/";

    private static final String CONTENT_TYPE_URL = "application/x-www-form-urlencoded";
    private static final String CONTENT_TYPE_JSON = "application/json";
    /**
     * Default connect and read time-out in seconds, multiplied by 1000 in setUrlConnection;
     * static, so every instance uses the same value.
     */
    private static int TIME_OUT = 30;
    /**
     * Static, so setContent_type on one instance changes the header for every later request from
     * any instance until get_token sets it back to JSON.
     */
    private static String content_type = CONTENT_TYPE_JSON;
    /**
     * Static and shared by every instance; the constructor reloads it from SessionCommonPref and
     * get_token or clear_token overwrite it, so all calls send whatever token was set last.
     */
    private static String access_token;
    /**
     * Kept for the whole process: the constructor only fills it while it is null, so normally only
     * the first instance computes it.
     */
    private static String client_secret;
    private String grant_type = "client_credentials";
    private String client_id = "android";
    private URL url = null;
    private String serverHost;
    private HttpsURLConnection urlConnection = null;
    /**
     * Number of token attempts in get_token; each attempt looks up its time-out in
     * timeOutTokenRetry by index, so raising this needs matching map keys or unboxing a missing
     * entry fails.
     */
    private int reitentos_token = 3;

    private Context mContext;
    /**
     * Set while callAPI repeats a call after a 401, so the nested call does not repeat again; this
     * limits the token refresh to one extra request.
     */
    private boolean flag_intent_fail_request = false;

    private DegustaProgressTask actualTask;

    /**
     * Status of the latest request, reset to 0 before each read; 0 also stands for a connection
     * that failed before any status arrived.
     */
    private int request_code = 0;

    private boolean long_file = false;
    private boolean retry_process = false;
    private boolean own_error_dialog = false;
    private boolean dont_show_errors = false;
    /**
     * Key under which this instance is registered with DegustaApplication when a call fails with
     * status 0 or 5xx, built from action_id, endpoint, query and method.
     */
    public String object_key = null;
    /**
     * When true, the query version of getJsonFromUrlConnection writes the query as the request
     * body for non-GET methods; get_token turns it on only around its own request.
     */
    public boolean send_post_url_query = false;
    /**
     * Together with custom_time_out_sec, overrides the default and long-file time-outs in
     * setUrlConnection; setTimeOut and resetTimeOut change both together.
     */
    public boolean custom_time_out = false;
    public int custom_time_out_sec = 0;
    /**
     * Monitor on which a failed callAPI waits; setRetry_process and notify_retry call notify on it
     * from another thread.
     */
    public Object retryProcessSync = new Object();
    public String action_id;
    /**
     * True when the latest callAPI ended with a 2xx status; the outer retry loop stops once a
     * nested retry sets it.
     */
    private boolean good_response = false;
    /**
     * Cleared while a retry runs callAPI again, so the nested call skips its own wait and returns
     * to the outer loop, which sets it back afterwards.
     */
    private boolean wait_retry_block = true;
    /**
     * Static flag guarded by tokenSync; true while one instance is fetching a token, so concurrent
     * get_token calls wait instead of requesting another.
     */
    public static boolean tokenInProgress = false;
    public static Object tokenSync = new Object();
    /**
     * Maps attempt index to time-out in seconds for get_token; filled in the constructor.
     */
    HashMap<Integer, Integer> timeOutTokenRetry = new HashMap<>();
    private boolean show_retry_banner = false;
    private boolean rx_java = false;

    private boolean cached_endpoint = false;
    private int cached_time = CacheKeys.ONE_DAY;
    /**
     * True when the latest result came from the cache; getRequest_code then reports 200 instead of
     * request_code.
     */
    private boolean cached_result = false;

    public ApiDegusta(Context context, String action_id) {
        mContext = context;
        // A null action_id is stored as an empty string, which still forms the first part of
        // object_key.
        this.action_id = (action_id == null || action_id.isEmpty()) ? "" : action_id;
        SessionCommonPref sessionPref = new SessionCommonPref(context);
        serverHost = sessionPref.get_environment();
        // Every new instance overwrites the shared static token with the stored one, so a token
        // dropped only through resetAccess_token comes back here.
        access_token = sessionPref.get_api_degusta_token();
        // Exceptions are only printed and leave the value null, so a later instance tries again.
        if (client_secret == null) {
            // The client secret is derived from the app's signing certificate
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo("com.melbenia.degusta.android", PackageManager.GET_SIGNATURES);
                // Every signature is hashed in turn and each overwrites client_secret, so with
                // several signers the last one decides the value.
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    String fingerPrintSHA;
                    fingerPrintSHA = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                    client_secret = UtilsDegusta.MD5(fingerPrintSHA);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        // Attempt 0 uses 3 s, attempt 1 uses 6 s and attempt 2 uses 21 s, so the three attempts
        // together allow 30 s of connect time-out and 30 s of read time-out.
        timeOutTokenRetry.put(0, 3);
        timeOutTokenRetry.put(1, 6);
        timeOutTokenRetry.put(2, 21);
    }

    public void setRx_java(boolean rx_java) {
        this.rx_java = rx_java;
    }

    public void setShow_retry_banner(boolean show_retry_banner) {
        this.show_retry_banner = show_retry_banner;
    }

    public int getCached_time() {
        return cached_time;
    }

    public void setCached_time(int cached_time) {
        this.cached_time = cached_time;
    }

    public boolean isCached_endpoint() {
        return cached_endpoint;
    }

    public void setCached_endpoint(boolean cached_endpoint) {
        this.cached_endpoint = cached_endpoint;
    }

    public boolean isSend_post_url_query() {
        return send_post_url_query;
    }

    public void setSend_post_url_query(boolean send_post_url_query) {
        this.send_post_url_query = send_post_url_query;
    }

    public String getObject_key() {
        return object_key;
    }

    /**
     * Drops the shared in-memory token without touching the stored one, so the next callAPI
     * fetches a new token while a new instance reloads the stored one.
     */
    public void resetAccess_token() {
        access_token = null;
    }

    public boolean isDont_show_errors() {
        return dont_show_errors;
    }

    public void setDont_show_errors(boolean dont_show_errors) {
        this.dont_show_errors = dont_show_errors;
    }

    public void setOwn_error_dialog(boolean own_error_dialog) {
        this.own_error_dialog = own_error_dialog;
    }

    public boolean isLong_file() {
        return long_file;
    }

    public void setLong_file(boolean long_file) {
        this.long_file = long_file;
    }

    public DegustaProgressTask getActualTask() {
        return actualTask;
    }

    public void setActualTask(DegustaProgressTask actualTask) {
        this.actualTask = actualTask;
    }

    public static String getContent_type() {
        return content_type;
    }

    /**
     * Static setter: the type applies to every instance's next connection and is reset to JSON
     * whenever get_token finishes a fetch.
     */
    public static void setContent_type(String content_type) {
        ApiDegusta.content_type = content_type;
    }

    /**
     * Ends the current connection and forgets it; a null connection is ignored. get_token runs it
     * before each attempt and setRetry_process before waking a blocked call.
     */
    public void abort() {
        if (urlConnection != null) {
            urlConnection.disconnect();
            urlConnection = null;
        }
    }

    /**
     * Returns the cached reply for this exact request if it exists and has not expired, else null.
     * The key is the MD5 of endpoint, query and method joined by underscores, plus the JSON body
     * when there is one, so a body change means a different entry. Example: endpoint "menu", query
     * "id=3" and method "GET" give MD5("menu_id=3_GET").
     */
    public JSONObject offline_handler(String endpoint, String query, String method, JSONObject json) {

        if (cached_endpoint) {
            String md5_key;
            if (json == null) {
                md5_key = UtilsDegusta.MD5(endpoint + "_" + query + "_" + method);
            } else {
                md5_key = UtilsDegusta.MD5(endpoint + "_" + query + "_" + method + "_" + json.toString());
            }

            Log.v("try_cache", endpoint + "_" + query + "_" + method);
            Log.v("try_cache_md5", md5_key);
            try {
                ResponseModelCache responseModelCache;
                // Both branches read the same store; the rx variant blocks on the observable, so
                // the method stays synchronous either way.
                if (rx_java) {
                    responseModelCache = Reservoir.getUsingObservable(md5_key, ResponseModelCache.class)
                            .toBlocking()
                            .first();
                } else {
                    responseModelCache = Reservoir.get(md5_key, ResponseModelCache.class);
                }

                if (responseModelCache != null) {
                    if (!CacheKeys.is_expire(responseModelCache.getExpire_time())) {
                        // Marks the result as cached so getRequest_code reports 200 for it.
                        cached_result = true;
                        Log.v("try_cache_found", responseModelCache.getResponse_json());
                        // Before returning, the app is told which connectivity state led to the
                        // cached answer: internet flagged as up, only the network up, or neither;
                        // setPackage keeps each broadcast inside this app.
                        if (DegustaApplication.isInternetConnected) {
                            Intent intent = new Intent("superbase.ACTION_INTERNET_FLICK");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        } else if (DegustaApplication.isNetworkConnected) {
                            Intent intent = new Intent("superbase.ACTION_INTERNET_LOST");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent("superbase.ACTION_NETWORK_OFF");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        }
                        return new JSONObject(responseModelCache.getResponse_json());
                    }
                }

                // Reached when the entry is missing or expired; it is removed so the next lookup
                // misses at once. Any failure, including a parse error of the stored JSON, is
                // printed and the method returns null.
                if (rx_java) {
                    Reservoir.deleteUsingObservable(md5_key).toBlocking().first();
                } else {
                    Reservoir.delete(md5_key);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Stores a reply under the same key offline_handler uses, with an expiry cached_time after now
     * as computed by CacheKeys. Nothing happens unless cached_endpoint is on, and a null result is
     * skipped; callAPI calls it only for 2xx statuses.
     */
    public void cache_endpoint(String endpoint, String query, String method, JSONObject json, JSONObject result) {
        if (cached_endpoint) {
            if (result == null || result.toString().isEmpty()) {
                return;
            }

            String md5_key;
            if (json == null) {
                md5_key = UtilsDegusta.MD5(endpoint + "_" + query + "_" + method);
            } else {
                md5_key = UtilsDegusta.MD5(endpoint + "_" + query + "_" + method + "_" + json.toString());
            }
            ResponseModelCache responseModelCache = new ResponseModelCache();
            responseModelCache.setResponse_json(result.toString());
            responseModelCache.setExpire_time(CacheKeys.get_expire_time(cached_time));
            try {
                if (rx_java) {
                    Reservoir.putUsingObservable(md5_key, responseModelCache).toBlocking().first();
                } else {
                    Reservoir.put(md5_key, responseModelCache);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Forgets the token both in the shared field and in SessionCommonPref, so every existing and
     * new instance fetches a fresh one on its next call.
     */
    public void clear_token() {
        access_token = null;
        SessionCommonPref sessionPref = new SessionCommonPref(mContext);
        sessionPref.clear_api_degusta_token();
    }

    /**
     * Fetches a token by POSTing the client credentials to oauth/token and stores it in the static
     * field and in SessionCommonPref. Only one thread fetches at a time: the first caller claims
     * tokenInProgress and later callers block until it finishes, then return null and rely on the
     * shared field.
     */
    public JSONObject get_token() {
        // The token request sets its form-urlencoded Content-Type on its own connection, so the
        // shared static content_type used by other requests is left as it is.

        JSONObject jsonObject = null;
        boolean fetch_token;
        // Checks and claims the flag in one synchronized step, so two threads cannot both decide
        // to fetch.
        synchronized (tokenSync) {
            fetch_token = !tokenInProgress;
            tokenInProgress = true;
        }
        if (fetch_token) {
            int i = 0;
            try {
                do {
                    // Drops any earlier connection, including one from a failed attempt, before
                    // opening a new one.
                    abort();

                    // Built as a form string; setUrlConnection appends it to the URL after "?",
                    // and with send_post_url_query on it is also written as the body.
                    String params = "client_id=" + this.client_id +
                            "&client_secret=" + this.client_secret +
                            "&grant_type=" + this.grant_type;

                    // Attempt i uses timeOutTokenRetry entry i, and the loop stops at
                    // reitentos_token, so only keys 0 to 2 are read. setTimeOut must run before
                    // setUrlConnection, which copies the custom time-out into the connection.
                    int attempt_time_out = timeOutTokenRetry.get(i);
                    if (attempt_time_out > 0) {
                        setTimeOut(attempt_time_out);
                    } else {
                        setTimeOut(10);
                    }
                    setUrlConnection("oauth/token", params, "POST");
                    // Overrides, on this connection only, the Content-Type that setUrlConnection
                    // copied from the shared static field.
                    urlConnection.setRequestProperty("Content-Type", CONTENT_TYPE_URL);
                    send_post_url_query = true;

                    jsonObject = getJsonFromUrlConnection(params);

                    send_post_url_query = false;

                    if (jsonObject != null) {
                        // A reply without an access_token key makes getString throw JSONException,
                        // which is caught outside the loop and ends all remaining attempts.
                        if (jsonObject.getString("access_token") != null) {
                            access_token = jsonObject.getString("access_token");
                            SessionCommonPref sessionPref = new SessionCommonPref(mContext);
                            sessionPref.set_api_degusta_token(access_token);

                            // The token is already stored at this point, so a missing scope key
                            // still ends the loop with a usable token.
                            Log.i("scopes", jsonObject.getString("scope"));
                        }
                    }

                    i++;
                } while (access_token == null && i < reitentos_token);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Sets the shared static content type back to JSON for all instances, whatever a
            // caller had set with setContent_type.
            setContent_type(CONTENT_TYPE_JSON);
            // Clearing the flag and calling notifyAll under the same lock wakes every waiting
            // caller at once.
            synchronized (tokenSync) {
                tokenInProgress = false;
                tokenSync.notifyAll();
            }
        } else {
            // Another request is already fetching the token; wait for it
            synchronized (tokenSync) {
                try {
                    Log.v("token_api", "token_wait");
                    // Loops on the flag so a spurious wake-up does not return before the fetch
                    // ends; an interrupt stops the wait early and the method returns without a
                    // token.
                    while (tokenInProgress) {
                        tokenSync.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

        // Runs on both paths, so the per-attempt time-outs do not carry over to the next request
        // on this instance; it also clears any custom time-out the caller set before callAPI.
        resetTimeOut();
        return jsonObject;
    }

    private JSONObject no_internet_json() {
        String s_json = "{\"error\":\"no_internet\"}";
        try {
            return new JSONObject(s_json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the retry flag, closes the current connection and wakes a callAPI blocked in its retry
     * loop; true makes that call run again, while false only wakes it and it then waits again.
     */
    public void setRetry_process(boolean retry_process) {
        this.retry_process = retry_process;
        abort();

        notify_retry();
    }

    /**
     * notify wakes a single waiter; each instance owns its own monitor, so normally only its own
     * blocked call is waiting on it.
     */
    public void notify_retry() {
        if (retryProcessSync != null) {
            synchronized (retryProcessSync) {
                retryProcessSync.notify();
            }
        }
    }

    /**
     * Sends a request whose parameters travel in the URL query, and for non-GET with
     * send_post_url_query also in the body, and returns the parsed reply or null on I/O failure.
     * Order: ensure a token, serve from cache when offline, send, repeat once after a 401, cache a
     * 2xx reply, then route errors to messages, broadcasts or screens.
     */
    public JSONObject callAPI(String endpoint, String query, String method) {
        if (access_token == null) {
            if (endpoint != null) {
                Log.i("get_token", endpoint);
            }
            get_token();
        }

        // Only consults the cache when the app already knows it is offline; a failed request with
        // status 0 gets a second cache lookup further down.
        if (!DegustaApplication.isInternetConnected) {
            JSONObject offline_json = offline_handler(endpoint, query, method, null);
            if (offline_json != null) {
                return offline_json;
            }
        }

        setUrlConnection(endpoint, query, method);
        // Sets request_code and cached_result for this request; every check below uses
        // request_code.
        JSONObject result = getJsonFromUrlConnection(query);

        try {
            // getResponseCode returns the status already read while parsing. On a 401 the token is
            // cleared and the call repeated once, so get_token runs again; the nested call's
            // result and request_code replace this one.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !flag_intent_fail_request) {
                clear_token();
                flag_intent_fail_request = true;
                result = callAPI(endpoint, query, method);
                flag_intent_fail_request = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException whose message contains "authentication challenge" is handled like a
            // 401; any other exception leaves error_code at 0 for the Crashlytics key.
            int error_code = 0;
            if (e.getMessage() != null) {
                if (e.getMessage().contains("authentication challenge")) {
                    error_code = HttpURLConnection.HTTP_UNAUTHORIZED;
                }
            }

            if (error_code == HttpURLConnection.HTTP_UNAUTHORIZED && !flag_intent_fail_request) {
                clear_token();
                flag_intent_fail_request = true;
                result = callAPI(endpoint, query, method);
                flag_intent_fail_request = false;
            }

            FirebaseCrashlytics.getInstance().setCustomKey("response_code", "" + error_code);
        }

        // Any status from 200 to 299 counts as success and is cached; the retry loop below watches
        // good_response.
        if (request_code >= 200 && request_code <= 299) {
            good_response = true;
            cache_endpoint(endpoint, query, method, null, result);
        } else {
            good_response = false;
        }

        // With dont_show_errors set, no message, broadcast, screen or retry wait happens and the
        // result is returned as it came.
        if (!dont_show_errors) {
            // Codes 1 to 499 other than 200, 202, 401 and 403 reach the user message. For example, 400,
            // 404, 409, 412 and 429 do, while 0 and 5xx go to the error screens below.
            if (request_code != HttpURLConnection.HTTP_OK && request_code != HttpURLConnection.HTTP_ACCEPTED
                    && request_code != HttpURLConnection.HTTP_FORBIDDEN
                    && request_code < 500
                    && request_code != 0
                    && request_code != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (!own_error_dialog) {
                    if (result != null) {
                        Log.v("error", result.toString());
                        ApiDegustaPrivate.mostrar_user_msg(mContext, result.toString(), false, endpoint, query, method);
                    }
                }
            }

            // A 403 never gets the user message above; instead the app is told the session ended,
            // with the error body when there is one.
            if (request_code == HttpURLConnection.HTTP_FORBIDDEN) {
                Intent intent = new Intent("superbase.ACTION_SESSION_EXPIRED");
                if (result != null) intent.putExtra("json_error", result.toString());
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            if (request_code == HttpURLConnection.HTTP_GONE) {
                handle_ciudad_inactiva();
            }

            // A 412 also passes the filter above, so it both shows the user message and sends this
            // broadcast.
            if (request_code == HttpURLConnection.HTTP_PRECON_FAILED) {
                Intent intent = new Intent("superbase.ACTION_NO_VALID_EMAIL");
                if (result != null) intent.putExtra("json_error", result.toString());
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            // Status 0 and any 5xx park this instance in DegustaApplication under object_key so a
            // screen or banner can retry it, then show the matching screen: 503 the maintenance
            // screen, 0 the cache, banner or connection screen, and any other 5xx the request
            // error screen. Example: 502 opens ErrorRequestActivity.
            if (request_code == 0 || (request_code >= 500 && request_code <= 599)) {
                Log.v("error_code", "" + request_code);
                if (result != null) {
                    Log.v("error", result.toString());
                }
                DegustaApplication degustaApplication = (DegustaApplication) mContext.getApplicationContext();
                object_key = action_id + "_" + endpoint + "_" + query + "_" + method;
                degustaApplication.setApiDegusta(this, object_key);

                if (request_code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    Intent mantenimientoIntent = new Intent(mContext.getApplicationContext(), ErrorMantenimientoActivity.class);
                    mantenimientoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mantenimientoIntent);
                } else if (request_code == 0) {
                    // A failed connection gets a last cache lookup; on a hit the parked action is
                    // removed from the application and the cached reply returned without blocking.
                    JSONObject offline_json = offline_handler(endpoint, query, method, null);
                    if (offline_json != null) {
                        degustaApplication.remove_closed_action(object_key);
                        return offline_json;
                    } else {
                        // With caching or the retry banner enabled, the app gets the banner and
                        // hide-shimmer broadcasts instead of a full-screen connection error.
                        if (cached_endpoint || show_retry_banner) {
                            Intent intent = new Intent("superbase.ACTION_RETRY_BANNER");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);

                            Intent intent_2 = new Intent("home.ACTION_HIDE_SHIMMER");
                            intent_2.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent_2);
                        } else {
                            Log.v("acti_d", object_key);
                            Intent errorIntent = new Intent(mContext.getApplicationContext(), ErrorConexionActivity.class);
                            errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(errorIntent);
                        }
                    }
                } else {
                    Intent errorIntent = new Intent(mContext.getApplicationContext(), ErrorRequestActivity.class);
                    errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(errorIntent);
                }

                // Block until a retry is requested through setRetry_process
                do {
                    // The calling thread waits here until setRetry_process or notify_retry. On
                    // true it clears the flag and connection and calls again with wait_retry_block
                    // off, so a nested failure returns at once instead of waiting too. The loop
                    // ends when the nested call succeeds; otherwise it waits for the next retry,
                    // so a call that never gets one stays blocked.
                    if (wait_retry_block) {
                        synchronized (retryProcessSync) {
                            try {
                                retryProcessSync.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (retry_process) {
                        retry_process = false;
                        urlConnection = null;
                        wait_retry_block = false;
                        result = callAPI(endpoint, query, method);
                        wait_retry_block = true;
                    }

                } while (!good_response && wait_retry_block);


            }

        } // !dont_show_errors

        return result;
    }

    /**
     * Same flow as the query overload, but with json serialized as the body; json must not be
     * null, since its toString feeds both the connection and the cache key. The body is written
     * for every method, and a 401 found through an IOException is repeated without setting the
     * Crashlytics key.
     */
    public JSONObject callAPI(String endpoint, String query, JSONObject json, String method) {
        if (access_token == null) {
            if (endpoint != null) {
                Log.i("get_token", endpoint);
            }
            get_token();
        }

        if (!DegustaApplication.isInternetConnected) {
            JSONObject offline_json = offline_handler(endpoint, query, method, json);
            if (offline_json != null) {
                return offline_json;
            }
        }

        setUrlConnection(endpoint, query, method, json.toString());
        // Writes json as UTF-8 bytes, in 1024-byte slices with progress reports when long_file is
        // set.
        JSONObject result = getJsonFromUrlConnection(json);

        try {
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !flag_intent_fail_request) {
                clear_token();
                flag_intent_fail_request = true;
                result = callAPI(endpoint, query, json, method);
                flag_intent_fail_request = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (e.getMessage() != null) {
                if (e.getMessage().contains("authentication challenge") && !flag_intent_fail_request) {
                    clear_token();
                    flag_intent_fail_request = true;
                    result = callAPI(endpoint, query, json, method);
                    flag_intent_fail_request = false;
                }
            }
        }

        if (request_code >= 200 && request_code <= 299) {
            good_response = true;
            cache_endpoint(endpoint, query, method, json, result);
        } else {
            good_response = false;
        }

        if (!dont_show_errors) {
            // Same user-message filter as the query overload; the message call also receives the
            // JSON body.
            if (request_code != HttpURLConnection.HTTP_OK && request_code != HttpURLConnection.HTTP_ACCEPTED
                    && request_code != HttpURLConnection.HTTP_FORBIDDEN
                    && request_code < 500
                    && request_code != 0
                    && request_code != HttpURLConnection.HTTP_UNAUTHORIZED) {
                if (!own_error_dialog) {
                    if (result != null) {
                        ApiDegustaPrivate.mostrar_user_msg(mContext, result.toString(), false, endpoint, query, method, json);
                    }
                }
            }

            if (request_code == HttpURLConnection.HTTP_FORBIDDEN) {
                Intent intent = new Intent("superbase.ACTION_SESSION_EXPIRED");
                if (result != null) intent.putExtra("json_error", result.toString());
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            if (request_code == HttpURLConnection.HTTP_GONE) {
                handle_ciudad_inactiva();
            }

            if (request_code == HttpURLConnection.HTTP_PRECON_FAILED) {
                Intent intent = new Intent("superbase.ACTION_NO_VALID_EMAIL");
                if (result != null) intent.putExtra("json_error", result.toString());
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }

            if (request_code == 0 || (request_code >= 500 && request_code <= 599)) {
                Log.v("error_code", "" + request_code);
                if (result != null) {
                    Log.v("error", result.toString());
                }

                DegustaApplication degustaApplication = (DegustaApplication) mContext.getApplicationContext();
                // object_key leaves out the body, so two JSON calls with the same endpoint, query
                // and method share one key in DegustaApplication.
                object_key = action_id + "_" + endpoint + "_" + query + "_" + method;
                degustaApplication.setApiDegusta(this, object_key);

                if (request_code == HttpURLConnection.HTTP_UNAVAILABLE) {
                    Intent mantenimientoIntent = new Intent(mContext.getApplicationContext(), ErrorMantenimientoActivity.class);
                    mantenimientoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(mantenimientoIntent);
                } else if (request_code == 0) {
                    // The cache lookup includes the body, matching the key used by cache_endpoint
                    // above.
                    JSONObject offline_json = offline_handler(endpoint, query, method, json);
                    if (offline_json != null) {
                        degustaApplication.remove_closed_action(object_key);
                        return offline_json;
                    } else {
                        if (cached_endpoint || show_retry_banner) {
                            Intent intent = new Intent("superbase.ACTION_RETRY_BANNER");
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);

                            Intent intent_2 = new Intent("home.ACTION_HIDE_SHIMMER");
                            intent_2.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent_2);
                        } else {
                            Log.v("acti_d", object_key);
                            Intent errorIntent = new Intent(mContext.getApplicationContext(), ErrorConexionActivity.class);
                            errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(errorIntent);
                        }
                    }
                } else {
                    Intent errorIntent = new Intent(mContext.getApplicationContext(), ErrorRequestActivity.class);
                    errorIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(errorIntent);
                }

                // Block until a retry is requested through setRetry_process
                do {
                    // Same wait and retry cycle as the query overload, repeating this JSON call.
                    if (wait_retry_block) {
                        synchronized (retryProcessSync) {
                            try {
                                retryProcessSync.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (retry_process) {
                        retry_process = false;
                        urlConnection = null;
                        wait_retry_block = false;
                        result = callAPI(endpoint, query, json, method);
                        wait_retry_block = true;
                    }

                } while (!good_response && wait_retry_block);

            }
        } // !dont_show_errors

        return result;
    }

    /**
     * Opens, but does not yet connect, a new HttpsURLConnection for serverHost + endpoint + "?" +
     * query and sets method, headers and time-outs from instance and static fields; the request
     * goes out only when getJsonFromUrlConnection writes or reads. A malformed URL or open failure
     * is printed and urlConnection keeps its old value. serverHost must be an https URL, or the
     * cast throws.
     */
    private void setUrlConnection(String endpoint, String query, String method) {
        try {
            url = new URL(serverHost + endpoint + "?" + query);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method.toUpperCase());
            // every call but GET writes a body (PUT and DELETE included), which needs output on
            urlConnection.setDoOutput(!method.equalsIgnoreCase("GET"));

            // POST streams in 1024-byte chunks when long_file is set, so a large body is not
            // buffered whole to learn its length first.
            if (method.toUpperCase().equals("POST")) {
                urlConnection.setDoOutput(true);

                if (long_file) {
                    urlConnection.setChunkedStreamingMode(1024);
                }
            }

            if (long_file) {
                urlConnection.setRequestProperty("Connection", "close");
            }

            // Sends the shared static token as a header named access_token, so every instance
            // sends the latest token.
            urlConnection.setRequestProperty("access_token", access_token);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            // Replies may still arrive gzip-compressed; decompressStream detects that from the
            // first two bytes.
            urlConnection.setRequestProperty("Accept-Encoding", "");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Type", content_type);

            // Time-outs in milliseconds: the custom seconds when set, else TIME_OUT (30000 ms) or
            // 300000 ms for long files. Example: get_token's second attempt sets 6 seconds, giving
            // 6000 ms.
            if (!custom_time_out) {
                if (!long_file) {
                    urlConnection.setConnectTimeout(TIME_OUT * 1000);
                    urlConnection.setReadTimeout(TIME_OUT * 1000);
                } else {
                    urlConnection.setConnectTimeout(300000);
                    urlConnection.setReadTimeout(300000);
                }
            } else {
                urlConnection.setConnectTimeout(custom_time_out_sec * 1000);
                urlConnection.setReadTimeout(custom_time_out_sec * 1000);
            }

            if (method.toUpperCase().equals("POST")) {
                urlConnection.setUseCaches(false);
            }

            if (!method.toUpperCase().equals("DELETE")) {
                urlConnection.setDoInput(true);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same setup as the three-argument version; the body itself is written later by
     * getJsonFromUrlConnection(JSONObject).
     */
    private void setUrlConnection(String endpoint, String query, String method, String json) {
        try {
            url = new URL(serverHost + endpoint + "?" + query);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod(method.toUpperCase());
            // every call but GET writes a body (PUT and DELETE included), which needs output on
            urlConnection.setDoOutput(!method.equalsIgnoreCase("GET"));

            if (method.toUpperCase().equals("POST")) {
                urlConnection.setDoOutput(true);

                if (long_file) {
                    urlConnection.setChunkedStreamingMode(1024);
                }
            }

            if (long_file) {
                urlConnection.setRequestProperty("Connection", "close");
            }

            urlConnection.setRequestProperty("access_token", access_token);
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setRequestProperty("Content-Type", content_type);

            if (!custom_time_out) {
                if (!long_file) {
                    urlConnection.setConnectTimeout(TIME_OUT * 1000);
                    urlConnection.setReadTimeout(TIME_OUT * 1000);
                } else {
                    urlConnection.setConnectTimeout(300000);
                    urlConnection.setReadTimeout(300000);
                }
            } else {
                urlConnection.setConnectTimeout(custom_time_out_sec * 1000);
                urlConnection.setReadTimeout(custom_time_out_sec * 1000);
            }

            if (method.toUpperCase().equals("POST")) {
                urlConnection.setUseCaches(false);
            }

            if (!method.toUpperCase().equals("DELETE")) {
                urlConnection.setDoInput(true);
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores zero or negative values, leaving any earlier custom time-out in place.
     */
    private void setTimeOut(int seconds) {
        if (seconds > 0) {
            custom_time_out_sec = seconds;
            custom_time_out = true;
        }
    }

    /**
     * Turns the custom time-out off, so later connections use TIME_OUT or the long-file value.
     */
    private void resetTimeOut() {
        custom_time_out_sec = 0;
        custom_time_out = false;
    }


    /**
     * Sends the prepared request and turns the reply into a JSONObject: the parsed body, or an
     * object with one error entry when the status is outside the handled list or the body is empty
     * or not valid JSON; it returns null when I/O or parsing throws. It must run after
     * setUrlConnection and resets request_code and cached_result first, so getRequest_code
     * reflects this request.
     */
    public JSONObject getJsonFromUrlConnection(String query) {
        JSONObject jsonResult = null;
        request_code = 0;
        cached_result = false;
        InputStream inputStream = null;
        BufferedReader rd = null;

        try {
            DataOutputStream wr;
            if (!urlConnection.getRequestMethod().equals("GET")) {
                // writeBytes keeps only the low byte of each char, so the query must already be
                // URL-encoded ASCII.
                if (send_post_url_query) {
                    wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.writeBytes(query);
                    wr.flush();
                    wr.close();
                }
            }

            // If nothing was written, the request goes out here; a time-out or refused connection
            // throws before request_code is set, leaving it at 0.
            request_code = urlConnection.getResponseCode();
            Boolean go_route = false;
            // 200 and 202 read the normal stream, and the listed client and server errors read the
            // error stream, whose JSON body callAPI passes on to messages and broadcasts. 410
            // broadcasts without reading, and any other status, such as 502 or 301, falls to the
            // unknown-code object.
            switch (request_code) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                    inputStream = decompressStream(urlConnection.getInputStream());
                    go_route = true;
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_CONFLICT:
                case HttpURLConnection.HTTP_PRECON_FAILED:
                case 418:
                case 429:
                case 449:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    inputStream = decompressStream(urlConnection.getErrorStream());
                    go_route = true;
                    break;
                case HttpURLConnection.HTTP_GONE:
                    handle_ciudad_inactiva();
                    break;

                default:
                    break;
            }

            JSONObject jsonMessage;
            if (go_route) {
                rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder result = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    // Each line break becomes a carriage return, which JSON parsing skips as
                    // whitespace, so multi-line replies still parse as one object.
                    result.append(line).append('\r');
                }

                rd.close();

                if (!result.toString().isEmpty()) {
                    if (UtilsDegusta.isJSONValid(result.toString())) {
                        jsonMessage = new JSONObject(result.toString());
                        jsonResult = jsonMessage;
                    } else {
                        Log.v("invalid_json", result.toString());
                        String invalid_json = "{\"error\":\"la respuesta no es un json valido\"}";
                        jsonMessage = new JSONObject(invalid_json);
                        jsonResult = jsonMessage;
                    }

                } else {
                    String empty_json = "{\"error\":\"respuesta vacia\"}";
                    jsonMessage = new JSONObject(empty_json);
                    jsonResult = jsonMessage;
                }
            } else {
                // org.json accepts the unquoted key, so this parses to an object with an error
                // entry like the others.
                String unknown_error = "{error:\"código de error desconocido\"}";
                jsonMessage = new JSONObject(unknown_error);
                jsonResult = jsonMessage;
            }
        } catch (IOException e) {
            // On I/O failure the method returns null, and request_code holds 0 or the status read
            // before the failure.
            e.printStackTrace();
            Log.v("r_code", "" + request_code);
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(rd);
            closeQuietly(inputStream);
        }

        return jsonResult;
    }

    /**
     * Peeks at the first two bytes and wraps the stream in GZIPInputStream when they are the gzip
     * signature; otherwise it returns the pushback wrapper, which has put the bytes back so no
     * data is lost. Example: a body starting with "{" is passed through unchanged. A pushback
     * capacity of 2 matches the bytes read, and a body of one byte or none is passed through.
     */
    public static InputStream decompressStream(InputStream input) {
        PushbackInputStream pb = new PushbackInputStream(input, 2); //we need a pushbackstream to look ahead
        byte[] signature = new byte[2];
        try {
            int read = pb.read(signature); //read the signature
            if (read > 0) pb.unread(signature, 0, read); //push back the signature to the stream
            if (read == 2 && signature[0] == (byte) 0x1f && signature[1] == (byte) 0x8b) //check if matches standard gzip magic number
                return new GZIPInputStream(pb);
        } catch (IOException e) {
            e.printStackTrace();
            return pb;
        }
        //if it's not a gzip response, return the original input stream
        return pb;
    }

    /**
     * Always writes json as UTF-8 before reading the status, then parses the reply exactly as the
     * query version does, with the same error objects and the same null on failure.
     */
    private JSONObject getJsonFromUrlConnection(JSONObject json) {
        JSONObject jsonResult = null;
        request_code = 0;
        cached_result = false;
        InputStream inputStream = null;
        BufferedReader rd = null;

        // Send request body
        DataOutputStream wr = null;
        try {
            wr = new DataOutputStream(urlConnection.getOutputStream());

            byte[] out = json.toString().getBytes("UTF-8");
            // With long_file the body goes out in 1024-byte slices and progress reaches
            // actualTask. Example: 3000 bytes are written as 1024, 1024 and 952 bytes, publishing
            // 34 at i=1024 and 68 at i=2048 (0 at i=0 is not above progress_last), then 100 after
            // the loop.
            if (long_file) {
                int progress_last = 0;
                for (int i = 0; i < out.length; i += 1024) {
                    // The percent is the share already written before this slice, so it stays
                    // below 100 inside the loop.
                    int percent = (int) (((float)i / out.length)*100);
                    if (actualTask != null) {
                        if(percent > progress_last) {
                            actualTask.publishProgressDg(percent);
                            progress_last = percent;
                        }
                    }
                    if (out.length - i >= 1024) {
                        wr.write(out, i, 1024);
                    } else {
                        wr.write(out, i, out.length - i);
                    }
                }
                if (actualTask != null) actualTask.publishProgressDg(100);
            } else {
                wr.write(out);
            }

            wr.flush();
            wr.close();
            // Nulled after closing so the finally block does not close it a second time.
            wr = null;

            request_code = urlConnection.getResponseCode();
            Boolean go_route = false;
            switch (request_code) {
                case HttpURLConnection.HTTP_OK:
                case HttpURLConnection.HTTP_ACCEPTED:
                    inputStream = decompressStream(urlConnection.getInputStream());
                    go_route = true;
                    break;

                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                case HttpURLConnection.HTTP_FORBIDDEN:
                case HttpURLConnection.HTTP_NOT_FOUND:
                case HttpURLConnection.HTTP_CONFLICT:
                case HttpURLConnection.HTTP_PRECON_FAILED:
                case 418:
                case 429:
                case 449:
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    inputStream = decompressStream(urlConnection.getErrorStream());
                    go_route = true;
                    break;
                case HttpURLConnection.HTTP_GONE:
                    handle_ciudad_inactiva();
                    break;

                default:
                    break;
            }

            JSONObject jsonMessage;
            if (go_route) {
                rd = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                StringBuilder result = new StringBuilder();
                while ((line = rd.readLine()) != null) {
                    result.append(line).append('\r');
                }
                rd.close();
                if (!result.toString().isEmpty()) {
                    if (UtilsDegusta.isJSONValid(result.toString())) {
                        jsonMessage = new JSONObject(result.toString());
                        jsonResult = jsonMessage;
                    } else {
                        Log.v("invalid_json", result.toString());

                        String invalid_json = "{\"error\":\"la respuesta no es un json valido\"}";
                        jsonMessage = new JSONObject(invalid_json);
                        jsonResult = jsonMessage;
                    }

                } else {
                    String empty_json = "{\"error\":\"respuesta vacia\"}";
                    jsonMessage = new JSONObject(empty_json);
                    jsonResult = jsonMessage;
                }
            } else {
                String unknown_error = "{error:\"código de error desconocido\"}";
                jsonMessage = new JSONObject(unknown_error);
                jsonResult = jsonMessage;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(wr);
            closeQuietly(rd);
            closeQuietly(inputStream);
        }

        return jsonResult;
    }

    /**
     * Reports 200 for a reply served from the cache, since no request set request_code then;
     * otherwise it returns the status of the latest request, or 0 after a connection failure.
     */
    public int getRequest_code() {
        if (cached_result) {
            return HttpURLConnection.HTTP_OK;
        } else {
            return request_code;
        }
    }

    /**
     * Closes a stream or reader if there is one; a close failure is only printed, so it cannot
     * replace the method's result.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Broadcasts the city-session intent, limited to this app's package; called both while reading
     * a 410 reply and from callAPI.
     */
    public void handle_ciudad_inactiva() {

        Intent intent = new Intent("superbase.ACTION_SESSION_CITY_EXPIRED");
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);

    }

}
