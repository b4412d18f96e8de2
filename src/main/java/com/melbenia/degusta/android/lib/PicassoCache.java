package com.melbenia.degusta.android.lib;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

/**
 * The app's single Picasso: images are kept in a memory LRU cache and in a disk cache of the app's
 * cache folder, so lists scrolled back and reopened screens do not download them again.
 */
public class PicassoCache {

    private static final long DISK_CACHE_SIZE = 50L * 1024 * 1024;

    private static Picasso picassoInstance = null;

    private PicassoCache(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Picasso.Builder picassoBuilder = new Picasso.Builder(appContext);
        picassoBuilder.downloader(new OkHttp3Downloader(appContext, DISK_CACHE_SIZE));
        picassoBuilder.memoryCache(new LruCache(appContext));
        picassoInstance = picassoBuilder.build();
    }

    public static synchronized Picasso getPicassoInstance(Context context) {
        if (picassoInstance == null) {
            new PicassoCache(context);
        }
        return picassoInstance;
    }
}
