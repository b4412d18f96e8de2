/*
 * Keeps each inserted data row in memory and, on every query, loads the rows into a new in-memory
 * SQLite table, where the contacts view groups them by contact_id and the phones and emails views
 * filter by mimetype. The cursor comes back through Gallery.copy before that database closes.
 */
package com.melbenia.degusta.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's contacts provider (ContactsContract.AUTHORITY), the phone's address book: a contact
 * is a raw contact with data rows (name, phones, emails, photo), added as a contacts app adds them; the contacts,
 * phones, emails and data tables answer queries from those rows under the provider's column names.
 */
public class PhoneContacts extends ContentProvider {
    private final List<ContentValues> data = new ArrayList<>();
    private long rawContacts;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.getPath().startsWith("/raw_contacts")) {
            return ContentUris.withAppendedId(uri, ++rawContacts);
        }
        if (uri.getPath().startsWith("/data")) {
            ContentValues row = new ContentValues();
            row.put(Data._ID, data.size() + 1);
            row.put(Data.CONTACT_ID, values.getAsLong(Data.RAW_CONTACT_ID));
            row.put(Data.MIMETYPE, values.getAsString(Data.MIMETYPE));
            row.put(Data.DATA1, values.getAsString(Data.DATA1));
            data.add(row);
            return ContentUris.withAppendedId(uri, data.size());
        }
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        String table = "(SELECT * FROM data)";
        String[] tableArgs = {};
        if (path.startsWith("/contacts")) {
            table = "(SELECT contact_id AS _id, MAX(CASE WHEN mimetype = ? THEN data1 END) AS display_name, "
                    + "MAX(mimetype = ?) AS has_phone_number FROM data GROUP BY contact_id)";
            tableArgs = new String[]{StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE};
        } else if (path.startsWith("/data/phones") || path.startsWith("/data/emails")) {
            table = "(SELECT * FROM data WHERE mimetype = ?)";
            tableArgs = new String[]{path.startsWith("/data/phones") ? Phone.CONTENT_ITEM_TYPE : Email.CONTENT_ITEM_TYPE};
        }
        String[] all = new String[tableArgs.length + (args == null ? 0 : args.length)];
        System.arraycopy(tableArgs, 0, all, 0, tableArgs.length);
        if (args != null) {
            System.arraycopy(args, 0, all, tableArgs.length, args.length);
        }
        SQLiteDatabase book = SQLiteDatabase.create(null);
        try {
            book.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, mimetype TEXT, data1 TEXT)");
            for (ContentValues row : data) {
                book.insert("data", null, row);
            }
            return Gallery.copy(book.query(table, projection, selection, all, null, null, sort));
        } finally {
            book.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Neither delete nor update below changes any row, and both answer 0, where the device's
     * contacts provider changes the matching rows and returns how many it changed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
