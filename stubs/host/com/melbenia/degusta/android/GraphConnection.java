package com.melbenia.degusta.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphRequestBatch;
import com.facebook.HttpMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stands in for the device's HTTP client under the Facebook SDK's Graph GETs: the SDK opens them in chunked
 * streaming mode, which Android's client sends and the JVM's refuses before connecting. The host opens the same
 * URL (the Graph stand-in, stubs/server/apistub/FacebookGraph, once the SDK's domain points there) as a plain GET
 * and hands it to the SDK's own executeConnectionAsync (its parsing and callbacks).
 */
@Implements(value = GraphRequest.class, isInAndroidSdk = false)
public class GraphConnection {
    @RealObject
    private GraphRequest real;

    @Implementation
    protected GraphRequestAsyncTask executeAsync() throws IOException {
        if (real.getHttpMethod() != HttpMethod.GET) {
            return reflector(GraphRequestDirect.class, real).executeAsync();
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(real.getUrlForSingleRequest()).openConnection();
        return GraphRequest.Companion.executeConnectionAsync(connection, new GraphRequestBatch(real));
    }

    @ForType(GraphRequest.class)
    interface GraphRequestDirect {
        @Direct
        GraphRequestAsyncTask executeAsync();
    }
}
