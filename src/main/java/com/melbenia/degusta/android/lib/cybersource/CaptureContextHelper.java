/*
 * Runs a signed POST on a background thread and hands the result to a CaptureContextEvent on the
 * main thread. createCaptureContext starts the worker. request_capture_context builds the URL,
 * body, date, Digest and Signature and sends them. deliver posts exactly one callback. The host,
 * date and path that are signed must be the same values that are sent as headers.
 */
package com.melbenia.degusta.android.lib.cybersource;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.melbenia.degusta.android.lib.SessionCommonPref;
import com.melbenia.degusta.android.lib.cybersource.Authorization.core.Authorization;
import com.melbenia.degusta.android.lib.cybersource.Authorization.core.MerchantConfig;
import com.melbenia.degusta.android.lib.cybersource.Authorization.util.PayloadUtility;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Asks the card tokenisation service for a capture context (POST flex/v2/sessions), signed with
 * the merchant's API key (HTTP Signature, HMAC-SHA256). The service is reached under the app's API
 * environment setting. The answer (a JWT) or the error reaches the caller on the main thread.
 */
public class CaptureContextHelper {

    /**
     * Used both in the signed v-c-merchant-id line and in the header that is sent.
     */
    private static final String MERCHANT_ID = "degusta";
    private static final String SESSIONS_PATH = "flex/v2/sessions";
    /**
     * Thirty seconds, applied separately to connecting and to reading.
     */
    private static final int TIMEOUT_MS = 30000;

    public void createCaptureContext(final Context context, final String merchantSecretKey, final String merchantKeyId, final CaptureContextEvent event) {
        // Read on the calling thread, before the worker starts.
        final String environment = new SessionCommonPref(context).get_environment();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every exception, whether from signing, HTTP or JSON, ends in
                // onCaptureContextError. Nothing is thrown back to the caller.
                try {
                    String captureContext = request_capture_context(environment, merchantSecretKey, merchantKeyId);
                    deliver(event, captureContext, null);
                } catch (Exception e) {
                    deliver(event, null, e);
                }
            }
        }).start();
    }

    private String request_capture_context(String environment, String secretKey, String keyId) throws IOException, JSONException {
        // A base with or without a trailing slash gives the same path, ending in
        // /flex/v2/sessions.
        String base = environment.endsWith("/") ? environment : environment + "/";
        URL url = new URL(base + SESSIONS_PATH);
        // The port is kept only when the base names one. A base on port 8443 signs "host:8443",
        // while one without a port signs the bare host name.
        String host = url.getPort() != -1 ? url.getHost() + ":" + url.getPort() : url.getHost();

        String body = session_request_body();
        // This one date feeds both the signed date line and the Date header.
        String date = new PayloadUtility().getNewDate();
        MerchantConfig merchantConfig = new MerchantConfig(MERCHANT_ID, keyId, secretKey, host, "POST", url.getPath(), body, date);
        String signature;
        String digest;
        try {
            // Signing failures are rewrapped as IOException, so the method declares only
            // IOException and JSONException.
            signature = new Authorization().getToken(merchantConfig);
            digest = new PayloadUtility().getDigest(body);
        } catch (Exception e) {
            throw new IOException("request could not be signed", e);
        }

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setRequestProperty("v-c-merchant-id", MERCHANT_ID);
            connection.setRequestProperty("Date", date);
            connection.setRequestProperty("Host", host);
            // Computed from the same body string that the signature covers and that is written
            // below.
            connection.setRequestProperty("Digest", digest);
            connection.setRequestProperty("Signature", signature);

            OutputStream os = connection.getOutputStream();
            try {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            } finally {
                os.close();
            }

            // A status outside 200 to 299, such as 401, becomes an IOException carrying the error
            // body, or an empty text if there is no error stream.
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                throw new IOException("capture context refused (HTTP " + code + "): " + read(connection.getErrorStream()));
            }
            String captureContext = read(connection.getInputStream()).trim();
            // A blank answer after trimming counts as a failure rather than being passed on as an
            // empty JWT.
            if (captureContext.isEmpty()) {
                throw new IOException("empty capture context");
            }
            return captureContext;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The card fields the capture context allows the Flex SDK to tokenise.
     */
    private String session_request_body() throws JSONException {
        // Marks the four card fields as required under fields.paymentInformation.card.
        JSONObject required = new JSONObject().put("required", true);
        JSONObject card = new JSONObject()
                .put("number", new JSONObject().put("required", true))
                .put("securityCode", required)
                .put("expirationMonth", new JSONObject().put("required", true))
                .put("expirationYear", new JSONObject().put("required", true));
        JSONObject fields = new JSONObject()
                .put("paymentInformation", new JSONObject().put("card", card));
        return new JSONObject().put("fields", fields).toString();
    }

    /**
     * Reads to the end in 4096-byte chunks and decodes the bytes as UTF-8. The stream is closed
     * even if reading fails.
     */
    private static String read(InputStream is) throws IOException {
        if (is == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            is.close();
        }
    }

    /**
     * A non-null error takes precedence, so exactly one callback runs per call.
     */
    private static void deliver(final CaptureContextEvent event, final String captureContext, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    event.onCaptureContextError(error);
                } else {
                    event.onCaptureContextResponse(captureContext);
                }
            }
        });
    }
}
