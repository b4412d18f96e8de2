package com.melbenia.degusta.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * Stands in for the device's media store (the provider behind MediaStore.AUTHORITY): at each query it indexes
 * the pictures in the shared storage's camera and pictures folders, as the media scanner does, and answers the
 * query (columns, selection, order) from that index. pickNewest stands in for the device's gallery app answering
 * an ACTION_GET_CONTENT request with a picture from that store.
 */
public class Gallery extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    /** The user picks the newest picture in the gallery app, which the screen asked for (ACTION_GET_CONTENT). */
    public static void pickNewest(Activity screen) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).getNextStartedActivity();
        try (Cursor newest = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            newest.moveToFirst();
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(new File(newest.getString(0)))));
        }
    }

    private static void scan(SQLiteDatabase index, File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            String name = files[i].getName().toLowerCase();
            if (files[i].isDirectory()) {
                scan(index, files[i]);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                ContentValues row = new ContentValues();
                row.put(MediaStore.Images.Media.DATA, files[i].getAbsolutePath());
                row.put(MediaStore.Images.Media.DATE_TAKEN, files[i].lastModified());
                row.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
                index.insert("images", null, row);
            }
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        SQLiteDatabase index = SQLiteDatabase.create(null);
        try {
            index.execSQL("CREATE TABLE images (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, "
                    + MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                    + MediaStore.Images.Media.MIME_TYPE + " TEXT)");
            scan(index, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            scan(index, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            return copy(index.query("images", projection, selection, args, null, null, order));
        } finally {
            index.close();
        }
    }

    /** The rows of a query as they stand, so the database behind it can close (also used by PhoneContacts). */
    static Cursor copy(Cursor rows) {
        MatrixCursor copy = new MatrixCursor(rows.getColumnNames());
        while (rows.moveToNext()) {
            Object[] row = new Object[rows.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
            }
            copy.addRow(row);
        }
        rows.close();
        return copy;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
