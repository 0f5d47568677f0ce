/*
 * Stand-in for the phone's own content providers (SMS, call log, contacts), which are the device's
 * and absent on this host. Each is one small SQLite table, and a trailing number in a URI names a
 * row's _id. Only the columns the app calls.
 */
package com.android.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public abstract class StandInProvider extends ContentProvider {

    protected SQLiteDatabase db;

    /** The CREATE TABLE statement of this provider's table. */
    protected abstract String createTable();

    /** The name of that table. */
    protected abstract String table();

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL(createTable());
        return true;
    }

    /** Adds the row named by a trailing id to the selection. */
    protected String where(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            String byId = "_id = " + last;
            return selection == null ? byId : "(" + selection + ") AND " + byId;
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(), where(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(), values, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    protected long count(String sql, String... args) {
        return DatabaseUtils.longForQuery(db, sql, args);
    }
}
