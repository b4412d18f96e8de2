// Stand-in for the Reservoir disk cache library (com.anupcowkur:reservoir), not served here.
package com.anupcowkur.reservoir;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Key/value cache kept as one JSON file per key (Gson) in a folder of the app's cache dir. When
 * the folder grows past the size given to init, the least recently used files are removed.
 */
public class Reservoir {

    private static File cacheDir;
    private static long maxSize;
    private static Gson gson;

    public static synchronized void init(Context context, long maxSize) throws IOException {
        init(context, maxSize, new Gson());
    }

    public static synchronized void init(Context context, long maxSize, Gson gson) throws IOException {
        File dir = new File(context.getCacheDir(), "Reservoir");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create cache dir " + dir);
        }
        Reservoir.cacheDir = dir;
        Reservoir.maxSize = maxSize;
        Reservoir.gson = gson;
    }

    public static synchronized void put(String key, Object object) throws IOException {
        File file = fileFor(key);
        Files.write(file.toPath(), gson.toJson(object).getBytes(StandardCharsets.UTF_8));
        trim(file);
    }

    public static Observable<Boolean> putUsingObservable(final String key, final Object object) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                put(key, object);
                return true;
            }
        });
    }

    public static synchronized boolean contains(String key) throws IOException {
        return fileFor(key).isFile();
    }

    /**
     * Throws IOException when nothing is stored under the key.
     */
    public static synchronized <T> T get(String key, Class<T> classOfT) throws IOException {
        File file = fileFor(key);
        if (!file.isFile()) {
            throw new IOException("No cache entry for key " + key);
        }
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        file.setLastModified(System.currentTimeMillis());
        return gson.fromJson(json, classOfT);
    }

    public static <T> Observable<T> getUsingObservable(final String key, final Class<T> classOfT) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return get(key, classOfT);
            }
        });
    }

    public static synchronized void delete(String key) throws IOException {
        File file = fileFor(key);
        if (file.exists() && !file.delete()) {
            throw new IOException("Cannot delete cache entry for key " + key);
        }
    }

    public static Observable<Boolean> deleteUsingObservable(final String key) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                delete(key);
                return true;
            }
        });
    }

    public static synchronized void clear() throws IOException {
        checkInit();
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                throw new IOException("Cannot delete " + file);
            }
        }
    }

    private static void checkInit() throws IOException {
        if (cacheDir == null) {
            throw new IOException("Reservoir.init was not called");
        }
    }

    private static File fileFor(String key) throws IOException {
        checkInit();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b));
            }
            return new File(cacheDir, name.append(".json").toString());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Drops the least recently used entries, never the one just written, until the folder fits.
     */
    private static void trim(File keep) {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            if (total <= maxSize) {
                break;
            }
            if (!file.equals(keep)) {
                total -= file.length();
                file.delete();
            }
        }
    }
}
