/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), a device part:
 * a table of phone numbers (data/phones) and the lookup of a contact by number (phone_lookup).
 */
package com.android.providers;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends StandInProvider {

    private static final String[] LOOKUP_COLUMNS = {"_id", "display_name", "number", "photo_uri", "photo_thumb_uri"};

    @Override
    protected String createTable() {
        return "CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " display_name TEXT, data1 TEXT, data4 TEXT, photo_uri TEXT, photo_thumb_uri TEXT)";
    }

    @Override
    protected String table() {
        return "phones";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!"phone_lookup".equals(uri.getPathSegments().get(0))) {
            return super.query(uri, projection, selection, selectionArgs,
                    sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", ""));
        }
        MatrixCursor found = new MatrixCursor(projection == null ? LOOKUP_COLUMNS : projection);
        try (Cursor phones = db.query("phones", null, null, null, null, null, null)) {
            while (phones.moveToNext()) {
                if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(phones.getColumnIndex("data1")))) {
                    MatrixCursor.RowBuilder row = found.newRow();
                    row.add("_id", phones.getLong(phones.getColumnIndex("contact_id")));
                    row.add("display_name", phones.getString(phones.getColumnIndex("display_name")));
                    row.add("number", phones.getString(phones.getColumnIndex("data1")));
                    row.add("photo_uri", phones.getString(phones.getColumnIndex("photo_uri")));
                    row.add("photo_thumb_uri", phones.getString(phones.getColumnIndex("photo_thumb_uri")));
                }
            }
        }
        return found;
    }
}
